/* 替代 utilcode 的 ToastUtils（Maven Central 只有包名、签名不同的 1.30.7）。 */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
