/*
 * Shows a small menu of three actions beside an anchor view and turns a tap on one of them into a
 * call on OnItemListener. The constructor inflates the layout and wires each item to this class's
 * onClick. showOnAnchor measures that content so it can be placed above or below the anchor and
 * aligned to its left or right edge. onClick closes the popup first and then dispatches by view
 * id. Set the listener before the menu can be tapped, or taps only close it.
 */
package com.dalleren.zhihuichao.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalleren.zhihuichao.R;

/**
 * 应用的操作弹窗：设为当前、编辑、删除。点任一项后弹窗关闭，再通知 OnItemListener。
 */
public class OperatePopupWindow extends PopupWindow implements View.OnClickListener {

    /** showOnAnchor 的纵向位置：在锚点上方、下方 */
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    /** showOnAnchor 的横向位置：左边或右边与锚点对齐 */
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    private OnItemListener onItemListener;

    public OperatePopupWindow(Context context) {
        // Inflated with no parent, sized to its content, and focusable so that it takes touches
        // and the back key while shown.
        super(LayoutInflater.from(context).inflate(R.layout.operate_popup_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点弹窗外面即可关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.switch_tv).setOnClickListener(this);
        getContentView().findViewById(R.id.edit_tv).setOnClickListener(this);
        getContentView().findViewById(R.id.delete_tv).setOnClickListener(this);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * 在锚点旁显示
     *
     * @param vertPos     ABOVE 或 BELOW
     * @param horizPos    ALIGN_LEFT 或 ALIGN_RIGHT
     * @param fitInScreen 为 true 时弹窗不超出屏幕
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos, boolean fitInScreen) {
        View content = getContentView();
        // The content has not been laid out before the first show, so it is measured here to know
        // its size for the offsets below.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown lines the popup's left edge up with the anchor's left edge; for
        // ALIGN_RIGHT it moves left by the width difference, e.g. anchor 100 px and content 200 px
        // give xoff -100.
        int xoff = horizPos == ALIGN_RIGHT ? anchor.getWidth() - content.getMeasuredWidth() : 0;
        // By default the popup sits under the anchor; ABOVE lifts it by both heights, e.g. anchor
        // 40 px and content 150 px give yoff -190, so its bottom meets the anchor's top.
        int yoff = vertPos == ABOVE ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        // With clipping on, the popup is kept within the screen; with it off, it may be placed
        // partly off screen.
        setClippingEnabled(fitInScreen);
        showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means the listener already sees the menu closed, even if
        // it opens a dialog or another popup.
        dismiss();
        if (onItemListener == null) {
            return;
        }
        // Ids other than the three items fall through with no call.
        switch (v.getId()) {
            case R.id.switch_tv:
                onItemListener.onSwitchItemClick();
                break;
            case R.id.edit_tv:
                onItemListener.onEditItemClick();
                break;
            case R.id.delete_tv:
                onItemListener.onDeleteItemClick();
                break;
        }
    }

    public interface OnItemListener {
        void onSwitchItemClick();

        void onEditItemClick();

        void onDeleteItemClick();
    }
}
