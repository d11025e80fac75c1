/*
 * Shows a full-width drop-down with three items at a fixed distance from the top of a window and
 * reports the tapped item by its index. The ITEMS array links view ids to positions: the
 * constructor wires every id to onClick, and onClick maps the tapped id back to its index after
 * closing the popup.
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
 * 区域编辑页顶部下拉菜单：名称、图标、背景。点任一项后弹窗关闭，再以位置 0、1、2 通知 OnSelectItemListener。
 */
public class TopPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * The order matters, because an item's index here is the pos passed to selectItem; reordering
     * changes what callers receive.
     */
    private static final int[] ITEMS = {R.id.name_item_tv, R.id.icon_item_tv, R.id.background_item_tv};

    private OnSelectItemListener onSelectItemListener;

    public TopPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.top_popup_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点弹窗外面即可关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        for (int id : ITEMS) {
            getContentView().findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        this.onSelectItemListener = onSelectItemListener;
    }

    /**
     * 在 parent 所在窗口顶部往下 top 像素处显示
     */
    public void showPopupWindow(View parent, int top) {
        // x is 0 and the popup spans the full width, so only top decides where it appears.
        showAtLocation(parent, Gravity.TOP, 0, top);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        for (int i = 0; i < ITEMS.length; i++) {
            // With no listener set, a tap only closes the popup.
            if (ITEMS[i] == v.getId() && onSelectItemListener != null) {
                onSelectItemListener.selectItem(i);
            }
        }
    }

    public interface OnSelectItemListener {
        void selectItem(int pos);
    }
}
