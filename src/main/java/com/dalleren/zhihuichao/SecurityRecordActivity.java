/*
 * Lists security alarm log entries for the current app id, fetched from a server, and lets the
 * user pick a date range to re-query or select entries to delete. Requests go out through
 * OkHttpManager with a message code, and every response comes back to mHandler, which switches on
 * that code to rebuild logModelList, drop deleted entries, or toast an error. A long press puts
 * the header into selection mode; checkAll and each model's selected flag hold the selection
 * across clicks, reloads and deletes. The start/end fields hold the range the bottom date dialog
 * shows, reset to today and tomorrow on create and after each successful load.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.contrarywind.adapter.NumericWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.google.gson.reflect.TypeToken;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.sample.DividerDecoration;
import com.dalleren.zhihuichao.adapter.SecurityRecordAdapter;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.SecurityAlarmLogModel;
import com.dalleren.zhihuichao.util.DateUtil;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.StringUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

public class SecurityRecordActivity extends BaseActivity implements View.OnClickListener {

    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    private static final int currentYear = 2018;

    /**
     * True when every entry counts as selected; newly loaded entries copy it, and the check-all
     * label is derived from it wherever it changes.
     */
    private boolean checkAll = false;
    private ImageView backIV;
    private ImageView dateIV;
    private TextView titleTV;
    private TextView cancelTV;
    private TextView deleteTV;
    private TextView checkAllTV;
    private SecurityRecordAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Range shown by the date dialog: months are 0-based like Calendar.MONTH, days are 1-based
     * day-of-month.
     */
    private int startYear;
    private int endYear;
    private int startMonth;
    private int endMonth;
    private int startDay;
    private int endDay;

    /**
     * The list the adapter displays; it is replaced by a new instance on each successful query, so
     * any replacement must also be handed to the adapter.
     */
    private List<SecurityAlarmLogModel> logModelList;

    /**
     * mHandler is declared after this field but is only read when a refresh fires, by which time
     * every field has been set.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("SecurityRecordActivity/onRefresh-->");
            // Empty bounds query without a date range, which also resets the title to its default
            // text.
            appQuerySecurityLog("", "");
            // No case handles -2, so this message only stops the spinner, since handleMessage does
            // that for every message; it ends the refresh after 7 seconds even when no response
            // arrives.
            mHandler.sendEmptyMessageDelayed(-2, 7000);
        }
    };

    /**
     * True shows the selection controls (cancel, delete, check-all) and hides back and date; false
     * restores the normal header.
     */
    private void updateView(boolean refresh) {
        if (refresh) {
            backIV.setVisibility(View.GONE);
            dateIV.setVisibility(View.GONE);
            cancelTV.setVisibility(View.VISIBLE);
            deleteTV.setVisibility(View.VISIBLE);
            checkAllTV.setVisibility(View.VISIBLE);
        } else {
            backIV.setVisibility(View.VISIBLE);
            dateIV.setVisibility(View.VISIBLE);
            cancelTV.setVisibility(View.GONE);
            deleteTV.setVisibility(View.GONE);
            checkAllTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_record);
        changeStatusBarTextColor(false);

        titleTV = findViewById(R.id.title_tv);
        backIV = findViewById(R.id.back_iv);
        dateIV = findViewById(R.id.date_iv);
        cancelTV = findViewById(R.id.cancel_tv);
        deleteTV = findViewById(R.id.delete_tv);
        checkAllTV = findViewById(R.id.check_all_tv);
        mSwipeRefreshLayout = findViewById(R.id.deployment_srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        logModelList = new ArrayList<>();

        RecyclerView monitorRecordRV;
        monitorRecordRV = findViewById(R.id.deployment_rv);
        // The adapter starts with this same list instance; later reloads pass their new list
        // through setDataList.
        adapter = new SecurityRecordAdapter(logModelList);
        monitorRecordRV.setAdapter(adapter);
        monitorRecordRV.setLayoutManager(new LinearLayoutManager(this));
        monitorRecordRV.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        monitorRecordRV.addItemDecoration(new DividerDecoration(this));

        backIV.setOnClickListener(this);
        dateIV.setOnClickListener(this);
        cancelTV.setOnClickListener(this);
        deleteTV.setOnClickListener(this);
        checkAllTV.setOnClickListener(this);

        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(int positionItem) {
                // Recomputes checkAll as "no entry is unselected", so the label shows the
                // select-none text only when every row is checked; with an empty list it ends up
                // true.
                checkAll = true;
                for (SecurityAlarmLogModel model : logModelList) {
                    LogUtil.i("SecurityRecordActivity/onItemClick-->" + model.selected);
                    if (!model.selected) {
                        checkAll = false;
                    }
                }
                checkAllTV.setText(checkAll ? "全不选" : "全选");
            }

            @Override
            public void onSwitchClick(int positionData) {
            }

            @Override
            public void onDeleteClick(int position) {
            }

            @Override
            public void onLongClick(int position) {
                LogUtil.i("SecurityRecordActivity/onLongClick-->" + position);
                updateView(true);
                // Marks the pressed row before handing its position to the adapter, so the first
                // row of a selection is already checked.
                logModelList.get(position).selected = true;
                adapter.setPosition(position);
            }
        });

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);// 当前年
        int currentMonth = calendar.get(Calendar.MONTH);// 当前月
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);// 当前日

        // Default range runs from today to the next day; the two checks below roll that next day
        // over month and year ends.
        startYear = endYear = currentYear;
        startMonth = endMonth = currentMonth;
        startDay = currentDay;
        endDay = startDay + 1;
        int days = DateUtil.getDaysByYearMonth(startYear, startMonth + 1);
        LogUtil.i("SecurityRecordActivity/onCreate-->" + days);
        // On the last day of a month the end moves to day 1 of the next month index; for a 30-day
        // month with index 3 on the 30th, the end becomes index 4, day 1.
        if (startDay == days) {
            endMonth = startMonth + 1;
            endDay = 1;
        }
        // Must follow the check above: on the 31st of month index 11 that check leaves endMonth at
        // 12, which this one overwrites with index 0 of the next year.
        if ((startMonth + 1) == 12 && startDay == 31) {
            endYear = startYear + 1;
            endMonth = 0;
            endDay = 1;
        }
        LogUtil.i("SecurityRecordActivity/onCreate-->" + startYear + "-" + startMonth + "-" + startDay);
        LogUtil.i("SecurityRecordActivity/onCreate-->" + endYear + "-" + endMonth + "-" + endDay);
        String startMD = (startMonth + 1) < 10 ? "0" + (startMonth + 1) : (startMonth + 1) + "";
        String startDD = startDay < 10 ? "0" + startDay : startDay + "";
        // Initial load asks for the unbounded log, the same as a pull-to-refresh.
        appQuerySecurityLog("", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every message still queued on mHandler, such as the delayed -2, so no queued
        // message touches the views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Message codes: -1 request failure, 0 query response, 1 delete response, 6 timeout; any other
     * code only stops the spinner.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so any message, including the delayed -2 from a refresh,
            // ends the spinner.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case 0:
                    String result = (String) msg.obj;
                    LogUtil.i("SecurityRecordActivity/handleMessage1-->" + result);
                    // A code of 1 is treated as a server error: its message is toasted and the
                    // current list is left as it was.
                    int code = JsonUtil.parseJsonInt(result);
                    if (code == 1) {
                        String message = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message);
                        return;
                    }
                    // Entries are read from the "AppSecurityAlarmLog" data array; a missing array
                    // becomes an empty list, so the screen is cleared.
                    List<SecurityAlarmLogModel> list = JsonUtil.parseDataObject(result, "AppSecurityAlarmLog", new TypeToken<List<SecurityAlarmLogModel>>() {
                    });
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // New entries copy the current check-all state, so a reload while everything
                    // is checked keeps everything checked.
                    for (SecurityAlarmLogModel model : list) {
                        model.selected = checkAll;
                    }
                    List<String> orderList = new ArrayList<>();
                    for (SecurityAlarmLogModel model : list) {
                        // Only timestamps shaped like "yyyy-MM-ddThh:mm:ss+08:00" give a day key,
                        // the part before "T"; an entry without both markers is kept only if its
                        // timestamp contains a key taken from another entry.
                        if (model.OccurDate.indexOf("T") == -1 || model.OccurDate.indexOf("+08:00") == -1) {
                            continue;
                        }
                        String m = model.OccurDate.substring(0, model.OccurDate.indexOf("T"));
                        if (!orderList.contains(m)) {
                            orderList.add(m);
                        }
                    }
                    // The distinct day keys, collected in response order, are reordered by
                    // DateUtil.invertOrderList; that order decides the order of the groups in the
                    // list.
                    orderList = DateUtil.invertOrderList(orderList);
                    // Entries are appended group by group in day-key order; an Id already added is
                    // skipped, so an entry that matches more than one key appears once.
                    logModelList = new ArrayList<>();
                    for (String date : orderList) {
                        LogUtil.i("SecurityRecordActivity/handleMessage-->" + date);
                        for (SecurityAlarmLogModel model : list) {
                            if (model.OccurDate.indexOf(date) == -1) {
                                continue;
                            }
                            boolean able = true;
                            for (SecurityAlarmLogModel registerModel : logModelList) {
                                if (registerModel.Id.equals(model.Id)) {
                                    able = false;
                                    break;
                                }
                            }
                            if (able) {
                                logModelList.add(model);
                            }
                        }
                    }
                    // Hands the new list instance to the adapter; without this the adapter would
                    // keep showing the previous list.
                    adapter.setDataList(logModelList);

                    Calendar calendar = Calendar.getInstance();
                    int currentYear = calendar.get(Calendar.YEAR);// 当前年
                    int currentMonth = calendar.get(Calendar.MONTH);// 当前月
                    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);// 当前日

                    // After each successful load the dialog range goes back to today and the next
                    // day, with the same month and year roll-over as in onCreate.
                    startYear = endYear = currentYear;
                    startMonth = endMonth = currentMonth;
                    startDay = currentDay;
                    endDay = startDay + 1;
                    int days = DateUtil.getDaysByYearMonth(startYear, startMonth + 1);
                    LogUtil.i("SecurityRecordActivity/handleMessage-->" + days);
                    if (startDay == days) {
                        endMonth = startMonth + 1;
                        endDay = 1;
                    }
                    if ((startMonth + 1) == 12 && startDay == 31) {
                        endYear = startYear + 1;
                        endMonth = 0;
                        endDay = 1;
                    }
                    LogUtil.i("SecurityRecordActivity/handleMessage-->" + startYear + "-" + startMonth + "-" + startDay);
                    LogUtil.i("SecurityRecordActivity/handleMessage-->" + endYear + "-" + endMonth + "-" + endDay);
                    break;
                case 1:
                    String result1 = (String) msg.obj;
                    LogUtil.i("SecurityRecordActivity/handleMessage2-->" + result1);
                    int code1 = JsonUtil.parseJsonInt(result1);
                    if (code1 == 1) {
                        String message = JsonUtil.parseJsonString(result1);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message);
                        return;
                    }
                    // Walks backwards so removing an index never shifts an entry that has not yet
                    // been checked.
                    for (int i = logModelList.size() - 1; i >= 0; i--) {
                        if (logModelList.get(i).selected) {
                            logModelList.remove(i);
                        }
                    }
                    // Once nothing is left, selection mode ends exactly as the cancel button ends
                    // it; otherwise the shortened list is pushed to the adapter.
                    if (logModelList.size() == 0) {
                        checkAll = false;
                        checkAllTV.setText(checkAll ? "全不选" : "全选");
                        updateView(false);
                        adapter.setPosition(-1);
                    } else {
                        adapter.setDataList(logModelList);
                    }
                    break;
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.cancel_tv:
                // Leaves selection mode; -1 is the same position the delete path passes when it
                // empties the list.
                checkAll = false;
                checkAllTV.setText(checkAll ? "全不选" : "全选");
                updateView(false);
                adapter.setPosition(-1);
                break;
            case R.id.delete_tv:
                // Collects the Ids of checked entries; StringUtil.listToString joins them into the
                // single Id form value sent by appLogDelete.
                List<String> deleteList = new ArrayList<>();
                for (SecurityAlarmLogModel model : logModelList) {
                    if (model.selected) {
                        deleteList.add(model.Id);
                    }
                }
                LogUtil.i("SecurityRecordActivity/onClick-->" + deleteList.toString());
                String ids = StringUtil.listToString(deleteList);
                LogUtil.i("SecurityRecordActivity/onClick-->" + ids);
                // With nothing checked the joined string is empty, so no dialog opens and no
                // request is sent.
                if (TextUtils.isEmpty(ids)) {
                    ToastUtil.showCenterToast(SecurityRecordActivity.this, "请选择要删除的记录");
                    return;
                }
                showDeleteDialog(ids);
                break;
            case R.id.check_all_tv:
                // Toggles every entry at once and pushes the same list back so the rows redraw
                // their check state.
                checkAll = !checkAll;
                checkAllTV.setText(checkAll ? "全不选" : "全选");
                for (SecurityAlarmLogModel model : logModelList) {
                    model.selected = checkAll;
                }
                adapter.setDataList(logModelList);
                break;
            case R.id.date_iv:
                showSelectDateDialog();
                break;
        }
    }

    private void showDeleteDialog(final String ids) {
        final BaseDialog dialog = new BaseDialog(this);
        // Not cancelable, so only its two buttons close it.
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        TextView messageTV = dialog.findViewById(R.id.message_tv);
        messageTV.setText("是否删选中的记录？");
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first; the list changes only when the delete response
                // arrives as message 1.
                appLogDelete(ids, "");
            }
        });
    }

    private void appQuerySecurityLog(String startTime, String endTime) {
        // Only an unbounded query resets the title; a ranged query has its title set by the date
        // dialog.
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
            titleTV.setText("安防日志");
        }
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("SecurityRecordActivity/appQuerySecurityLog-->" + appId);
        LogUtil.i("SecurityRecordActivity/appQuerySecurityLog-->" + startTime);
        LogUtil.i("SecurityRecordActivity/appQuerySecurityLog-->" + endTime);
        // Without an app id nothing is sent, so after a pull-to-refresh only the delayed -2 stops
        // the spinner.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        FormBody requestBody = new FormBody.Builder()
                .add("AppId", appId)
                .add("Time1", startTime)
                .add("Time2", endTime)
                .build();
        // Code 0 routes the response to the query branch of handleMessage.
        OkHttpManager.getInstance().post(requestBody, URLSet.url_security_AppQuerySecurityLog, mHandler, 0);
    }

    private void appLogDelete(String ids, String PassWord) {
        String appId = MainApplication.getInstance().currentAppId;
        LogUtil.i("SecurityRecordActivity/appLogDelete-->" + ids);
        LogUtil.i("SecurityRecordActivity/appLogDelete-->" + PassWord);
        LogUtil.i("SecurityRecordActivity/appLogDelete-->" + appId);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // The Time field carries the PassWord argument, which showDeleteDialog always passes as an
        // empty string.
        FormBody requestBody = new FormBody.Builder()
                .add("AppId", appId)
                .add("Time", PassWord)
                .add("Id", ids)
                .build();
        // Code 1 routes the response to the delete branch, which removes the checked entries
        // locally.
        OkHttpManager.getInstance().post(requestBody, URLSet.url_security_AppLogDelete, mHandler, 1);
    }

    /**
     * Gives the day wheel the days of that month (0-based) and returns the day, moved back onto
     * the month's last day, with the wheel, when the month is shorter.
     */
    private static int fitDayWheel(WheelView dayWheel, int year, int month, int day) {
        // month is 0-based, so it is shifted to 1-based for DateUtil; for month 1 in a non-leap
        // year a day of 31 comes back as 28 with the wheel on item 27.
        int days = DateUtil.getDaysByYearMonth(year, month + 1);
        dayWheel.setAdapter(new NumericWheelAdapter(1, days));
        // The wheel is moved only when the day is clamped; otherwise it keeps its own index.
        if (day > days) {
            day = days;
            dayWheel.setCurrentItem(day - 1);
        }
        return day;
    }

    // 底部弹出对话框
    private void showSelectDateDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.select_date_dialog_lin, null);
        WheelView startYearWheel = v.findViewById(R.id.start_year_wheel);
        // Year wheels span 2018 to 2068, so item index = year - 2018.
        startYearWheel.setAdapter(new NumericWheelAdapter(2018, 2068));
        startYearWheel.setCyclic(true);
        startYearWheel.setCurrentItem(startYear - 2018);

        WheelView startMonthWheel = v.findViewById(R.id.start_month_wheel);
        startMonthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        startMonthWheel.setCyclic(true);
        // Month wheels list 1 to 12, so the 0-based month field is used directly as the item
        // index.
        startMonthWheel.setCurrentItem(startMonth);

        final WheelView startDayWheel = v.findViewById(R.id.start_day_wheel);
        startDayWheel.setAdapter(new NumericWheelAdapter(1, DateUtil.getDaysByYearMonth(startYear, startMonth + 1)));
        startDayWheel.setCyclic(true);
        // Day wheels are 1-based, so the item index is day - 1 and the range comes from the month
        // on show.
        startDayWheel.setCurrentItem(startDay - 1);

        WheelView endYearWheel = v.findViewById(R.id.end_year_wheel);
        endYearWheel.setAdapter(new NumericWheelAdapter(2018, 2068));
        endYearWheel.setCyclic(true);
        endYearWheel.setCurrentItem(endYear - 2018);

        WheelView endMonthWheel = v.findViewById(R.id.end_month_wheel);
        endMonthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        endMonthWheel.setCyclic(true);
        endMonthWheel.setCurrentItem(endMonth);

        final WheelView endDayWheel = v.findViewById(R.id.end_day_wheel);
        endDayWheel.setAdapter(new NumericWheelAdapter(1, DateUtil.getDaysByYearMonth(endYear, endMonth + 1)));
        endDayWheel.setCyclic(true);
        endDayWheel.setCurrentItem(endDay - 1);

        // Each listener writes the field straight away, so picks stay in the fields even when the
        // dialog is cancelled, and the next opening shows them.
        startYearWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                startYear = index + 2018;
                // A new year can shorten the month (a leap-year February), so the day wheel is
                // refitted and the day clamped.
                startDay = fitDayWheel(startDayWheel, startYear, startMonth, startDay);
            }
        });
        startMonthWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                startMonth = index;
                // The wheel index is already 0-based, matching the month field.
                startDay = fitDayWheel(startDayWheel, startYear, startMonth, startDay);
            }
        });
        startDayWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                startDay = index + 1;
            }
        });

        endYearWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                endYear = index + 2018;
                endDay = fitDayWheel(endDayWheel, endYear, endMonth, endDay);
            }
        });
        endMonthWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                endMonth = index;
                endDay = fitDayWheel(endDayWheel, endYear, endMonth, endDay);
            }
        });
        endDayWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                endDay = index + 1;
            }
        });

        // Only closes the dialog; the picks already written to the fields are not rolled back.
        v.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-pads month and day to build yyyy-MM-dd strings: month index 2 with day 7
                // gives "03" and "07".
                String startMD = (startMonth + 1) < 10 ? "0" + (startMonth + 1) : (startMonth + 1) + "";
                String startDD = startDay < 10 ? "0" + startDay : startDay + "";
                String endMD = (endMonth + 1) < 10 ? "0" + (endMonth + 1) : (endMonth + 1) + "";
                String endDD = endDay < 10 ? "0" + endDay : endDay + "";

                String startTime = startYear + "-" + startMD + "-" + startDD;
                String endTime = endYear + "-" + endMD + "-" + endDD;
                String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                // A negative result from compareDate1 of start against today rejects the range
                // with the start-after-today message.
                int firstDiff = DateUtil.compareDate1(startTime, currentTime);
                LogUtil.i("SecurityRecordActivity/onClick1-->" + firstDiff);
                if (firstDiff < 0) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "开始时间不能大于当前时间");
                    return;
                }
                // Rejects the range when dateDiff from today to the end date is more than 1.
                int secondDiff = (int) DateUtil.dateDiff(currentTime, endTime, "yyyy-MM-dd");
                LogUtil.i("SecurityRecordActivity/onClick2-->" + secondDiff);
                if (secondDiff > 1) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "结束时间超过可查询范围");
                    return;
                }
                // Only a positive compareDate1 of start against end passes: 0 gives the
                // equal-dates message, a negative value the start-after-end message.
                int thirdDiff = DateUtil.compareDate1(startTime, endTime);
                LogUtil.i("SecurityRecordActivity/onClick3-->" + thirdDiff);
                if (thirdDiff < 1) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, thirdDiff == 0 ? "开始时间不能等于结束时间" : "开始时间不能大于结束时间");
                    return;
                }
                dialog.dismiss();
                // The title shows the chosen range with slashes, while the query below sends the
                // dash form.
                titleTV.setText(startYear + "/" + startMD + "/" + startDD + " - " + endYear + "/" + endMD + "/" + endDD);
                List<String> checkList = new ArrayList<>();
                for (SecurityAlarmLogModel model : logModelList) {
                    if (model.selected) {
                        checkList.add(model.Id);
                    }
                }
                LogUtil.i("SecurityRecordActivity/onClick-->" + checkList.toString());
                appQuerySecurityLog(startYear + "-" + startMD + "-" + startDD, endYear + "-" + endMD + "-" + endDD);
            }
        });

        dialog.setContentView(v);
        // Bottom gravity and full screen width are set on the window's attributes before show, so
        // the wheels open as a full-width sheet at the bottom.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(layoutParams);
        dialog.show();
    }
}
