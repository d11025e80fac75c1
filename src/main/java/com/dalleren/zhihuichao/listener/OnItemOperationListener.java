package com.dalleren.zhihuichao.listener;

/**
 * 自定义开启删除功能的一个侦听器接口
 *
 */
public interface OnItemOperationListener extends OnItemListener {
    /**
     * 启用/停用，只有更改时调用它
     *
     * @param position
     */
    void onSwitchClick( int position);

    /**
     * 删除
     *
     * @param position
     */
    void onDeleteClick( int position);
}
