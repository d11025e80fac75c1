/*
 * Exercises the security-alarm record screen end to end. The test seeds AppSecurityAlarmLog rows
 * on the server through log() and opens the camera list with the CameraTests helpers. It then
 * follows the log button's intent into SecurityRecordActivity and drives its adapter, date-range
 * dialog and deletion, checking both the list and the server store. Those helpers need start()
 * first, which setUp runs before every test.
 */
package com.dalleren.zhihuichao.camera;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.SecurityRecordActivity;
import com.dalleren.zhihuichao.adapter.SecurityRecordAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.dalleren.zhihuichao.camera.CameraTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityRecordTest {

    /**
     * One day in milliseconds; the L on the last factor makes the product a long, 86,400,000,
     * which is subtracted from now to reach yesterday.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        start();
    }

    /**
     * Locale.US keeps the digits Western, so the string matches the header text asserted later;
     * the JVM default time zone decides which calendar day a millisecond value falls on.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * Stores one alarm log for APP; OccurDate is the date, a "T", the time and a +08:00 offset, so
     * a day plus "10:00:00" becomes that day followed by T10:00:00+08:00.
     */
    private static void log(String date, String time, String remark) {
        JsonObject log = new JsonObject();
        log.addProperty("AppId", APP);
        log.addProperty("OccurDate", date + "T" + time + "+08:00");
        log.addProperty("Remark", remark);
        server.store.add("AppSecurityAlarmLog", log);
    }

    /** Drags a wheel of the date dialog by whole items (positive: to later values). */
    private static void turn(Dialog dialog, int wheelId, int items) {
        View wheel = dialog.findViewById(wheelId);
        // Each wheel item is taken as 36 pixels: the touch goes down at y 100 and moves by 36 ×
        // items, so items -1 ends at y 136. Down, move and up are sent in that order with rising
        // event times so the wheel sees one complete drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 - 36 * items, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 - 36 * items, 0));
    }

    @Test
    public void daysUnderHeadersARangeAndDeletingSelectedRecords() {
        long now = System.currentTimeMillis();
        String today = day(now);
        // Four records: two today at different hours, one yesterday, and one on a fixed old date
        // that the year range chosen below leaves out.
        log(today, "10:00:00", "门磁报警");
        log(today, "08:00:00", "红外报警");
        log(day(now - DAY), "21:00:00", "烟雾报警");
        log("2019-05-01", "10:00:00", "旧记录");
        camera(LIVING, "客厅", "admin");
        ActivityController<MyCameraActivity> list = openList();
        // Row 0 can only be clicked once the list has loaded the LIVING device.
        await(() -> device(LIVING) != null);
        row(list.get(), 0).findViewById(R.id.log_tv).performClick();
        // The log button starts the record screen; replaying its intent into a new activity gives
        // that screen the same extras.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        SecurityRecordActivity records = Robolectric.buildActivity(SecurityRecordActivity.class, intent).setup().get();
        RecyclerView rows = records.findViewById(R.id.deployment_rv);
        SecurityRecordAdapter adapter = (SecurityRecordAdapter) rows.getAdapter();
        // Records arrive asynchronously, and all four show before any range is set.
        await(() -> adapter.getItemCount() == 4);
        // Rows 0 and 1 are both today and share one header id, while row 2 is yesterday and gets
        // another, so rows are grouped by day, newest first.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // Creating and binding a header by hand reads its label without depending on where the
        // sticky header is drawn.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(rows);
        adapter.onBindHeaderViewHolder(header, 0);
        assertEquals(today, ((TextView) header.itemView).getText().toString());

        // a start after the end is refused; a year back to tomorrow leaves out the old record
        records.findViewById(R.id.date_iv).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // Moving the end year back one puts the end before the start, so confirm only shows a
        // toast and the dialog stays open.
        turn(dates, R.id.end_year_wheel, -1);
        dates.findViewById(R.id.confirm_tv).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dates.isShowing());
        turn(dates, R.id.end_year_wheel, 1);
        turn(dates, R.id.start_year_wheel, -1);
        dates.findViewById(R.id.confirm_tv).performClick();
        // Once the range is applied, the old record drops out and three rows remain.
        await(() -> adapter.getItemCount() == 3);
        assertTrue(((TextView) records.findViewById(R.id.title_tv)).getText().toString().contains(" - "));

        // select two records and delete them
        await(() -> rows.getChildCount() == 3);
        // A long click starts selection with row 0 (the 10:00 record) selected and shows
        // delete_tv; the plain click on row 2 adds yesterday's record.
        rows.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, records.findViewById(R.id.delete_tv).getVisibility());
        rows.getChildAt(2).performClick();
        records.findViewById(R.id.delete_tv).performClick();
        // The delete reaches the server only after the confirmation dialog's confirm_tv is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        await(() -> adapter.getItemCount() == 1);
        // The store keeps the two rows that were not selected: today's 08:00 record and the old
        // one.
        assertEquals(2, server.store.all("AppSecurityAlarmLog").size());
        assertTrue(server.store.where("AppSecurityAlarmLog", "Remark", "门磁报警").isEmpty());
        assertTrue(server.store.where("AppSecurityAlarmLog", "Remark", "烟雾报警").isEmpty());
        close(list);
    }
}
