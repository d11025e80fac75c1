package com.dalleren.zhihuichao.listener;

/**
 * 自定义一个侦听器接口
 *
 */
public interface OnItemListener {
    /**
     * 当有局部被点击时
     *
     * @param position
     */
    void onItemClick(int position);

    /**
     * 当有局部被长按
     *
     * @param position
     */
    void onLongClick(int position);
}
