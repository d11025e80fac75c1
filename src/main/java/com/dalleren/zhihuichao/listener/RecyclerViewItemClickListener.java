/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. Each intercepted
 * event goes to a GestureDetector, and the listener remembers which child view lies under the
 * finger and which RecyclerView it belongs to. The gesture callbacks then report that child and
 * its adapter position to an OnItemClickListener. The position can be RecyclerView.NO_POSITION
 * when the adapter position is unknown.
 */
package com.dalleren.zhihuichao.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 解决RecyclerView上的项点击事件和事件冲突
 *
 */
public class RecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * Created once in the constructor, it receives every event passed to onInterceptTouchEvent,
     * and its callbacks read childView and recyclerView.
     */
    private GestureDetector mGestureDetector;
    private View childView;
    private RecyclerView recyclerView;

    public RecyclerViewItemClickListener(Context context, final
                                         OnItemClickListener itemClickListener) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (childView != null && itemClickListener != null) {
                    // 调用的onItemLongClick(…)方法
                    itemClickListener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (childView != null && itemClickListener != null) {
                    // 调用的onItemClick(…)方法
                    itemClickListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector runs before childView is updated, so a tap that ends on this event reports
        // the child found at the earlier event, such as the press that began it.
        mGestureDetector.onTouchEvent(e);
        childView = rv.findChildViewUnder(e.getX(), e.getY());
        recyclerView = rv;
        // Returning false leaves the events to RecyclerView and its children, so scrolling still
        // works and onTouchEvent below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * 包含接口回调的项目的点击事件
     * 当子成员点击时回调接口，事件详情解决冲突通过RecyclerView直接获取
     */
    public interface OnItemClickListener {
        //当子成员点击时回调接口
        void onItemClick(View view, int position);
        //当子成员长按时回调接口
        void onItemLongClick(View childView, int childAdapterPosition);
    }
}
