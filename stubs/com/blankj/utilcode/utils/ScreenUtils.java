/* 替代 utilcode 的 ScreenUtils（Maven Central 只有包名、签名不同的 1.30.7）：屏幕宽高取自显示参数。 */
package com.blankj.utilcode.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
