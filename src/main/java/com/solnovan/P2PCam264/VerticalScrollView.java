/*
 * Extends ScrollView so that it stops intercepting a gesture once the gesture has moved more
 * sideways than vertically; horizontal swipes then reach child views while vertical drags still
 * scroll.
 */
package com.solnovan.P2PCam264;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

	private float xDistance, yDistance, lastX, lastY;
	
	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Distances add up from ACTION_DOWN; for example, moves of (10,3) then (5,4) give 15
			// against 7, so false is returned.
			xDistance = yDistance = 0f;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			if(xDistance > yDistance){
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
