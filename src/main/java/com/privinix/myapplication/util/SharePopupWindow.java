/*
 * Bottom share sheet: inflates the share layout, sends clicks on its five platform icons to one
 * listener, and spans the screen width at the height of its content.
 */
package com.privinix.myapplication.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.privinix.myapplication.R;

/**
 * 底部分享弹窗：五个分享平台
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_share, null);
        // One listener serves all five icons, so it must tell them apart by view id.
        int[] ids = {R.id.weixin_iv, R.id.circles_iv, R.id.qq_iv, R.id.weibo_iv, R.id.share_to_qq_circles_iv};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window receives key input such as back.
        setFocusable(true);
        // 点击弹窗以外的区域关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
