/* 应用商店更新服务的替身（服务不重建）：总是回答没有发布更新的版本。 */
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.widget.Toast;

public class UpdateHelper {
    private static final UpdateHelper INSTANCE = new UpdateHelper();
    private Context context;

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int themeColor) {
        this.context = context.getApplicationContext();
    }

    public void autoUpdate(String packageName, boolean showTip, long interval) {
    }

    public void manualUpdate(String packageName) {
        // Always reports no update. The real store SDK checks its server.
        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
