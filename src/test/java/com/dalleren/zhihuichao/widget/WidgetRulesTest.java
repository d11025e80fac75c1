package com.dalleren.zhihuichao.widget;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * 区域列表的分组动画和侧滑删除行：动画结束后列表回到真实的子项，菜单展开、收起与 getViewCache 一致。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }

    private static void settle(View view) {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            layout(view);
        }
    }

    @Test
    public void groupAnimationsEndOnTheRealChildren() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimatedExpandableListView listView = new AnimatedExpandableListView(activity);
        final int[] counts = {3, 2};
        listView.setAdapter(new AnimatedExpandableListView.AnimatedExpandableListAdapter() {
            @Override
            public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                view.setText(groupPosition + "-" + childPosition);
                return view;
            }

            @Override
            public int getRealChildrenCount(int groupPosition) {
                return counts[groupPosition];
            }

            @Override
            public int getGroupCount() {
                return 2;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return null;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return null;
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                return view;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        });
        activity.setContentView(listView);
        layout(listView);

        listView.expandGroupWithAnimation(0);
        layout(listView);
        // 动画中第 0 组只有一个装着全部子项的容器
        assertEquals(3, listView.getCount());
        settle(listView);
        assertTrue(listView.isGroupExpanded(0));
        assertEquals(5, listView.getCount());

        listView.collapseGroupWithAnimation(0);
        layout(listView);
        assertTrue(listView.isGroupExpanded(0));
        settle(listView);
        assertFalse(listView.isGroupExpanded(0));
        assertEquals(2, listView.getCount());
    }

    private static void touch(View view, int action, float x, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipeOpensTheMenuAndATapOnTheContentClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuLayout row = new SwipeMenuLayout(activity);
        final boolean[] clicked = {false};
        View content = new View(activity);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        row.addView(content, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        row.addView(new Button(activity), new ViewGroup.MarginLayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout root = new FrameLayout(activity);
        root.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        layout(root);

        long t = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, 300, t);
        touch(row, MotionEvent.ACTION_MOVE, 260, t + 100);
        touch(row, MotionEvent.ACTION_MOVE, 180, t + 200);
        touch(row, MotionEvent.ACTION_MOVE, 120, t + 300);
        touch(row, MotionEvent.ACTION_UP, 120, t + 600);
        settle(root);
        assertEquals(100, row.getScrollX());
        assertSame(row, SwipeMenuLayout.getViewCache());

        // 展开时点内容只收起，不触发内容的点击
        touch(row, MotionEvent.ACTION_DOWN, 100, t + 1000);
        touch(row, MotionEvent.ACTION_UP, 100, t + 1050);
        settle(root);
        assertEquals(0, row.getScrollX());
        assertNull(SwipeMenuLayout.getViewCache());
        assertFalse(clicked[0]);

        // 关闭后不能滑动的行不展开
        row.setSwipeEnable(false);
        touch(row, MotionEvent.ACTION_DOWN, 300, t + 2000);
        touch(row, MotionEvent.ACTION_MOVE, 150, t + 2100);
        touch(row, MotionEvent.ACTION_UP, 150, t + 2200);
        settle(root);
        assertEquals(0, row.getScrollX());
    }
}
