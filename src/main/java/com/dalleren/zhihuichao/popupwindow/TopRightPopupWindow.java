package com.dalleren.zhihuichao.popupwindow;

import android.widget.PopupWindow;

/**
 * 标题栏右上角弹出的菜单窗口（遥控器页面只以字段持有它）
 */
public class TopRightPopupWindow extends PopupWindow {
}
