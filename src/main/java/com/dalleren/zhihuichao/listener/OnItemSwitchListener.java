package com.dalleren.zhihuichao.listener;

/**
 * 自定义一个侦听器接口用于设置切换
 *
 */
public  interface OnItemSwitchListener extends OnItemListener {
    /**
     * 启用/停用，只有更改时调用它
     * @param position
     * @param isChecked
     */
    void onSwitchClick( int position, boolean isChecked);
}
