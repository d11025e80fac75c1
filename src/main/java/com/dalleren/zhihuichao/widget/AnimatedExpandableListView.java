/*
 * Animates group expand and collapse by showing, for the duration, one container that holds all of
 * a group's children and whose measured height grows or shrinks. The two public methods only mark
 * the group in the adapter's pending map. The work happens when the list next asks the adapter for
 * that group's child view: the container is built, moved to the animations map and driven by a
 * ValueAnimator. When the animator ends, the entry is dropped, a collapsing group is really
 * collapsed, and the data set is refreshed so the real children return.
 */
package com.dalleren.zhihuichao.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * 展开、收起分组时带高度动画的 ExpandableListView。
 * 适配器须继承 AnimatedExpandableListAdapter，实现 getRealChildView / getRealChildrenCount；
 * 动画期间该组只显示一个容器，里面放着该组的全部子项，容器高度从 0 到全部高度（收起则相反）。
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Duration in milliseconds, used for both directions.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Set only when the adapter passed to setAdapter is an AnimatedExpandableListAdapter; while it
     * is null, both animated methods fall back to a plain expand or collapse.
     */
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            // The back link lets the animator's end listener call collapseGroup on this list.
            this.adapter.listView = this;
        }
    }

    /**
     * 带动画展开分组；分组不在屏幕上或下面没有空间显示时直接展开
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        // The pending mark must be set before expandGroup, because the relayout that expanding
        // triggers reads it to return the single container instead of the real children.
        if (adapter != null && !isGroupExpanded(groupPos) && canAnimate(groupPos)) {
            adapter.startAnimation(groupPos, true);
        }
        return expandGroup(groupPos);
    }

    /**
     * 带动画收起分组，动画结束后才真正 collapseGroup；分组不在屏幕上时直接收起
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        // An already collapsed group, a group that is off screen and a group that is still
        // animating all skip the animation.
        if (adapter == null || !isGroupExpanded(groupPos) || !canAnimate(groupPos)) {
            return collapseGroup(groupPos);
        }
        // collapseGroup is not called here: the group stays expanded so the container can shrink,
        // and the end listener collapses it afterwards. notifyDataSetChanged makes the list
        // rebuild the group with the container.
        adapter.startAnimation(groupPos, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * 分组在屏幕上，且它下面还有位置显示子项时才做动画
     */
    private boolean canAnimate(int groupPos) {
        // A group whose container is still running is not restarted; the caller then does a plain
        // expand or collapse.
        if (adapter.animations.get(groupPos) != null) {
            return false;
        }
        // flatPos is -1 when the group is not in the flat list, and index is the group row's slot
        // among the attached child views.
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        int index = flatPos - getFirstVisiblePosition();
        if (flatPos < 0 || index < 0 || index >= getChildCount()) {
            return false;
        }
        // For example, in a 600px list with no padding, a group row ending at 600 gets no
        // animation because none of its children could be seen.
        return getChildAt(index).getBottom() < getHeight() - getPaddingBottom();
    }

    /**
     * 动画中的容器：竖直排列该组全部子项，显示的高度按动画进度截取
     */
    private static class AnimationLayout extends LinearLayout {

        final boolean expanding;
        /**
         * Animator progress from 0 to 1, written by the update listener before each requestLayout.
         */
        float fraction;

        AnimationLayout(Context context, boolean expanding) {
            super(context);
            this.expanding = expanding;
            setOrientation(VERTICAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring with an unspecified height yields the full stacked height of every child,
            // which is then scaled: at fraction 0.25 over 400px, expanding shows 100px and
            // collapsing shows 300px.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            float shown = expanding ? fraction : 1 - fraction;
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * shown));
        }
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView listView;
        /** 正在做动画的分组 -> 动画容器 */
        private final SparseArray<AnimationLayout> animations = new SparseArray<>();
        /**
         * Groups asked to animate whose container is not built yet, mapped to true for expand and
         * false for collapse; createAnimation removes the entry.
         */
        private final SparseArray<Boolean> pending = new SparseArray<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        private void startAnimation(int groupPosition, boolean expanding) {
            pending.put(groupPosition, expanding);
        }

        private boolean isAnimating(int groupPosition) {
            // True from startAnimation until the end listener removes the container, covering both
            // the waiting phase and the running phase.
            return pending.get(groupPosition) != null || animations.get(groupPosition) != null;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return isAnimating(groupPosition) ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final int getChildTypeCount() {
            // Type 1 is kept for the container so the list never passes a container as convertView
            // to getRealChildView, or a real child to the container path.
            return 2;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return isAnimating(groupPosition) ? 1 : 0;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (!isAnimating(groupPosition)) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            // The container is built once, on the first request after startAnimation, and is
            // reused by later layout passes until the animation ends.
            AnimationLayout layout = animations.get(groupPosition);
            if (layout == null) {
                layout = createAnimation(groupPosition, pending.get(groupPosition), parent);
            }
            return layout;
        }

        private AnimationLayout createAnimation(final int groupPosition, final boolean expanding, ViewGroup parent) {
            pending.remove(groupPosition);
            final AnimationLayout layout = new AnimationLayout(parent.getContext(), expanding);
            // AbsListView layout params are needed because the container is returned as a row of
            // the list.
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                // convertView is null, so each child is created fresh for the container rather
                // than taken from the list's recycler.
                View child = getRealChildView(groupPosition, i, i == count - 1, null, parent);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Each child fills the width and keeps its own height when it has layout params;
                // otherwise it wraps its content.
                layout.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The container is stored before the animator starts, so a relayout in the first frame
            // finds it instead of building another one.
            animations.put(groupPosition, layout);
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layout.fraction = (Float) animation.getAnimatedValue();
                    // requestLayout makes onMeasure run again with the new fraction.
                    layout.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the entry makes getChildrenCount report the real count again; a
                    // collapsing group is only collapsed now, and notifyDataSetChanged then
                    // rebuilds the rows.
                    animations.remove(groupPosition);
                    if (!expanding && listView != null) {
                        listView.collapseGroup(groupPosition);
                    }
                    notifyDataSetChanged();
                }
            });
            animator.start();
            return layout;
        }
    }
}
