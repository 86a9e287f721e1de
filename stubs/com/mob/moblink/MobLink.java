/* 深度链接服务的替身（服务不重建）：在主线程回答由场景生成的 id。 */
package com.mob.moblink;

import android.os.Handler;
import android.os.Looper;

public class MobLink {
    public static void getMobID(Scene scene, final ActionListener<String> listener) {
        // Hashes the scene locally, never calling onError. Real MobLink asks its server.
        final String id = Integer.toHexString((scene.path + scene.source + scene.params).hashCode());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(id);
            }
        });
    }
}
