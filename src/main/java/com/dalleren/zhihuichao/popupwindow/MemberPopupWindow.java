/*
 * Popup with one action. A tap dismisses the popup and then reports position 0 to the listener, if
 * one is set.
 */
package com.dalleren.zhihuichao.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalleren.zhihuichao.R;

/**
 * 成员管理右上角的弹窗，目前只有“添加成员”一项（位置 0）。
 */
public class MemberPopupWindow extends PopupWindow {

    private OnSelectItemListener onSelectItemListener;

    public MemberPopupWindow(Context context) {
        // Inflated without a parent, sized to wrap its content, and focusable.
        super(LayoutInflater.from(context).inflate(R.layout.member_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background and outside touchability lets a tap outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.add_member_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectItemListener != null) {
                    onSelectItemListener.selectItem(0);
                }
            }
        });
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    /**
     * 显示在锚点下方，靠右
     */
    public void showPopupWindow(View anchor) {
        // Gravity.END aligns the popup's end edge with the anchor's end edge, with no offset.
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    public interface OnSelectItemListener {
        void selectItem(int pos);
    }
}
