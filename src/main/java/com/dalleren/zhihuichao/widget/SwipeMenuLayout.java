/*
 * A list row that reveals menus by scrolling itself: the first child is the content and later
 * children sit to its right, so a scroll offset between 0 and the menus' total width shows that
 * much menu. dispatchTouchEvent closes any other open row, onInterceptTouchEvent takes horizontal
 * drags from the children, and onTouchEvent scrolls and settles open or closed on release. A
 * static field holds the single open row, and every movement ends in scrollTo, so getScrollX() is
 * the only record of how far a menu is shown.
 */
package com.dalleren.zhihuichao.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑删除的列表行。
 * 第一个子控件是内容（宽度一般 match_parent），后面的子控件是菜单（如删除按钮），
 * 依次排在内容右边；向左滑动露出菜单，松手时过半或快速左滑则展开，否则收起。
 * 同一时间只有一个展开的菜单，由 getViewCache() 取得。
 * ios 模式（默认）下，有菜单展开时按到别的行只会收起那个菜单，这次触摸不再往下传；
 * 非 ios 模式下收起的同时，这次触摸照常交给被按到的行。
 */
public class SwipeMenuLayout extends ViewGroup {

    private static final int ANIMATION_DURATION = 200;

    /** 当前展开（或正在展开）的菜单 */
    private static SwipeMenuLayout sViewCache;

    /**
     * Platform thresholds in pixels: the slop a finger must travel before a drag starts, and the
     * fling speed range per second used on release.
     */
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private boolean isSwipeEnable = true;
    private boolean isIos = true;

    /**
     * Total width plus horizontal margins of the visible menus, recomputed on each measure; it
     * caps the scroll offset.
     */
    private int mMenuWidth;
    /**
     * The down point decides whether movement counts as a horizontal drag; mLastX is the previous
     * x used for incremental scrolling.
     */
    private float mDownX, mDownY, mLastX;
    private boolean isDragging;
    /**
     * Set on each down when this touch only closes another row's menu in ios mode; the rest of
     * that gesture is then swallowed.
     */
    private boolean isBlocked;
    private boolean isTapToClose;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public static SwipeMenuLayout getViewCache() {
        return sViewCache;
    }

    public void setIos(boolean ios) {
        isIos = ios;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        isSwipeEnable = swipeEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        int contentWidth = 0, contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // All visible children are measured, but only the content child's size plus margins
            // sets this view's size, so menus never widen the row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child == content) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                contentWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                contentHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // 菜单与内容等高
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Menus with match_parent height are remeasured exactly at the inner height, keeping their
        // width; e.g. a 120 px row with 10 px top and bottom padding gives 100 px tall menus.
        mMenuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            if (lp.height == LayoutParams.MATCH_PARENT) {
                menu.measure(MeasureSpec.makeMeasureSpec(menu.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
            }
            mMenuWidth += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed end to end from the left padding, so the menus start past the
        // content's right edge and show only once the view scrolls.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            child.layout(childLeft, top + lp.topMargin, childLeft + child.getMeasuredWidth(),
                    top + lp.topMargin + child.getMeasuredHeight());
            left = childLeft + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            isBlocked = false;
            if (sViewCache != null && sViewCache != this) {
                sViewCache.smoothClose();
                isBlocked = isIos;
            }
        }
        if (isBlocked) {
            // ios 模式：这次触摸只用来收起别的菜单
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                isDragging = false;
                // 菜单展开时点到内容部分：收起菜单，不把点击交给内容
                isTapToClose = getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
                // Event x is in the unscrolled frame, so with the menu open by scrollX the content
                // shows for x below width - scrollX; e.g. width 1000 and scroll 200 make any down
                // under 800 close the row instead of clicking the content.
                return isTapToClose;
            case MotionEvent.ACTION_MOVE:
                // Past the slop and more horizontal than vertical, the gesture is taken from the
                // child, which gets a cancel while later events arrive in onTouchEvent.
                if (isSwipeEnable && isHorizontalDrag(ev)) {
                    startDrag(ev);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSwipeEnable && !isTapToClose && getScrollX() == 0) {
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag can also start here when no child took the down, so the gesture reaches
                // this view without interception.
                if (!isDragging && isSwipeEnable && isHorizontalDrag(ev)) {
                    startDrag(ev);
                }
                if (isDragging) {
                    // Moving left raises the offset; e.g. scrollX 50, last x 300 and new x 280
                    // give 70, which is then clamped to 0..mMenuWidth.
                    int target = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(mMenuWidth, target)), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocityX = mVelocityTracker.getXVelocity();
                    // A fast enough fling decides by direction, in px per second with negative
                    // meaning left; otherwise a release more than half open, e.g. past 100 px of a
                    // 200 px menu, expands.
                    if (velocityX < -mMinFlingVelocity) {
                        smoothExpand();
                    } else if (velocityX > mMinFlingVelocity) {
                        smoothClose();
                    } else if (getScrollX() > mMenuWidth / 2) {
                        smoothExpand();
                    } else {
                        smoothClose();
                    }
                } else if (isTapToClose) {
                    smoothClose();
                }
                isDragging = false;
                isTapToClose = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // Needs travel beyond the slop and more x than y from the down point, so 20 px right and
        // 25 px down is not a swipe.
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    private void startDrag(MotionEvent ev) {
        isDragging = true;
        mLastX = ev.getX();
        cancelAnimation();
        // 横向拖动时不让列表拦截
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 平滑展开菜单
     */
    private void smoothExpand() {
        sViewCache = this;
        animateTo(mMenuWidth);
    }

    /**
     * 平滑收起菜单
     */
    public void smoothClose() {
        // Clears the shared record only when it points at this row, so closing this row never
        // forgets another open row.
        if (sViewCache == this) {
            sViewCache = null;
        }
        animateTo(0);
    }

    /**
     * 立即收起菜单，没有动画
     */
    public void quickClose() {
        if (sViewCache == this) {
            sViewCache = null;
        }
        cancelAnimation();
        scrollTo(0, 0);
    }

    private void animateTo(int scrollX) {
        cancelAnimation();
        // Starts from the current offset, so a half-dragged menu covers only the remaining
        // distance, in the same fixed time.
        mAnimator = ValueAnimator.ofInt(getScrollX(), scrollX);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 列表回收这一行时收起，免得复用时还是展开的
        quickClose();
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Measure and layout cast every child's params to MarginLayoutParams, so all the factory
        // methods produce that type and checkLayoutParams rejects any other.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
