/*
 * Passes the context and orientation straight to DividerItemDecoration and adds no behaviour of
 * its own.
 */
package com.dalleren.zhihuichao.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * 线性列表的分割线：每一项下面（或右边）都画，最后一项也画，即支持库 DividerItemDecoration 的画法。
 * 与 CommonItemDecoration 不同，后者最后一项不画。
 */
public class CommonItemDecoration1 extends DividerItemDecoration {

    public CommonItemDecoration1(Context context, int orientation) {
        super(context, orientation);
    }
}
