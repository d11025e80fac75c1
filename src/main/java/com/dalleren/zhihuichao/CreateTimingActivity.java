/*
 * Builds or edits one scene timer on a form screen, then saves it to the server in a chain of form
 * posts whose replies all come back through one Handler. Two wheels set the hour and minute, a
 * repeat switch and three choice boxes set the repeat kind, a week dialog sets the days, and a
 * name dialog sets the name; these all write shared fields that the save and edit posts read. A
 * new timer is created first and then its week rows are added. An edit saves the timer, deletes
 * its old week rows and adds the new ones. A delete removes the timer. Each path that succeeds
 * returns a result Intent and finishes.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.contrarywind.adapter.NumericWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.SceneTimer;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.StringUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;

/**
 * Screen mode comes from the "args1" extra read in onCreate: 3 loads an existing timer from
 * "args3" for editing, 2 shows the start and end time rows, and any other value starts a new
 * timer. Whether save creates or edits depends only on whether sceneTimer is null.
 */
public class CreateTimingActivity extends BaseWhiteActivity implements View.OnClickListener {
    /**
     * Sent as "Isflag" when a timer is created; nothing in this class assigns it after this.
     */
    private int isFlag = 0;
    private int hour, minute;
    /**
     * 1 means every day, 2 workdays, 3 custom days; it is sent as "Genre" and picks which choice
     * box is checked.
     */
    private int repeatType = 1; // 默认每天
    private String sceneId;
    /**
     * Labels for Monday through Sunday; index i matches week id i + 1, so index 0 is id "1".
     */
    private static final String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final String[] weekIds = {"1", "2", "3", "4", "5", "6", "7"};
    /**
     * Selected days, indexed Monday = 0 to Sunday = 6; it is filled from weekId in onCreate and
     * replaced by the dialog's array when custom days are confirmed.
     */
    private boolean[] bools = new boolean[]{false, false, false, false, false, false, false};
    /**
     * True for a repeating timer, sent as Repeat "2"; false is a single run, sent as "1".
     */
    private boolean repeat = false;
    private String name = "";
    private String week = "";
    /**
     * Comma-joined week ids, sent as "WeekId" when week rows are added; everyday and workday
     * overwrite it, and the custom dialog sets it only on confirm.
     */
    private String weekId = "1,2,3,4,5,6,7";
    /**
     * Null while creating; set from the intent in edit mode and replaced by each server reply that
     * carries a timer.
     */
    private SceneTimer sceneTimer;
    /**
     * Week rows of the loaded timer, kept so they can be put back on the timer object parsed after
     * an edit, since appTimerListDelete needs their ids.
     */
    private List<SceneTimer.TimeList> mTimeList;

    private TextView nameTV;
    private TextView repeatTV;
    private TextView weekTV;
    private CheckBox repeatCB;
    private CheckBox workdayCB;
    private CheckBox everydayCB;
    private CheckBox customCB;
    private RelativeLayout everydayRel, workdayRel, customRel;
    private View separateView3, separateView4, separateView5;

    /**
     * The second argument of each OkHttpManager call is the msg.what value its reply arrives with
     * here, and the reply body arrives as a String in msg.obj. The values used in this class are 0
     * for the week query, 1 for timer add, 2 for week-row add, 3 for timer edit, 4 for timer
     * delete and 5 for week-row delete.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data;
            switch (msg.what) {
                // Shows the failure toast; no further request is made.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                // Week query reply; a code of 1 shows its message, and any other code is only
                // logged.
                case 0:
                    data = (String) msg.obj;
                    LogUtil.i("CreateTimingActivity/handleMessage1-->" + data);
                    // In every reply branch a parsed code of 1 is treated as an error whose
                    // message is shown as a toast, and the chain stops there.
                    if (JsonUtil.parseJsonInt(data) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data));
                    }
                    break;
                // Timer created; the new timer's Id is needed before its week rows can be
                // attached.
                case 1:
                    data = (String) msg.obj;
                    LogUtil.i("CreateTimingActivity/handleMessage2-->" + data);
                    if (JsonUtil.parseJsonInt(data) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data));
                    } else {
                        // Reads the "AppSceneTimer" object from the reply into sceneTimer, which
                        // makes later saves on this screen take the edit path.
                        sceneTimer = JsonUtil.parseDataObject(data, "AppSceneTimer",
                                new TypeToken<SceneTimer>() {
                                });
                        if (sceneTimer != null) {
                            LogUtil.i("CreateTimingActivity/handleMessage-->" + sceneTimer.toString());
                            appTimerListAdd(sceneTimer.Id);
                        }
                    }
                    break;
                // Last step of both the create and edit chains: the week rows are stored on the
                // timer and the timer goes back to the caller with args1 = 1.
                case 2:
                    data = (String) msg.obj;
                    LogUtil.i("CreateTimingActivity/handleMessage3-->" + data);
                    if (JsonUtil.parseJsonInt(data) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data));
                    } else {
                        // Dereferences sceneTimer, which case 1 or case 3 has already set before
                        // this request was sent.
                        sceneTimer.TimeList = JsonUtil.parseDataObject(data, "AppTimerList",
                                new TypeToken<List<SceneTimer.TimeList>>() {
                                });
                        Intent intent = new Intent();
                        intent.putExtra("args1", 1);
                        intent.putExtra("args2", sceneTimer);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                // Timer edited; the reply object has no week rows, so the rows kept from the
                // loaded timer and the current weekId are copied onto it before the old rows are
                // deleted.
                case 3:
                    data = (String) msg.obj;
                    LogUtil.i("CreateTimingActivity/handleMessage4-->" + data);
                    if (JsonUtil.parseJsonInt(data) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data));
                    } else {
                        sceneTimer = JsonUtil.parseDataObject(data, "AppSceneTimer",
                                new TypeToken<SceneTimer>() {
                                });
                        if (sceneTimer != null) {
                            LogUtil.i("CreateTimingActivity/handleMessage-->" + sceneTimer.toString());
                            sceneTimer.TimeList = mTimeList;
                            sceneTimer.weekId = weekId;
                            LogUtil.i("CreateTimingActivity/handleMessage-->" + sceneTimer.toString());
                            // Old rows are removed first, and case 5 then adds rows for the
                            // current weekId.
                            appTimerListDelete();
                        }
                    }
                    break;

                // Timer deleted; the caller gets args1 = 2 and only the deleted Id.
                case 4:
                    data = (String) msg.obj;
                    LogUtil.i("CreateTimingActivity/handleMessage5-->" + data);
                    if (JsonUtil.parseJsonInt(data) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("args1", 2);
                        intent.putExtra("args2", sceneTimer.Id);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                // Old week rows deleted; adding the new rows uses the same Id, and their reply
                // lands in case 2.
                case 5:
                    data = (String) msg.obj;
                    LogUtil.i("CreateTimingActivity/handleMessage6-->" + data);
                    if (JsonUtil.parseJsonInt(data) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(data));
                    } else {
                        appTimerListAdd(sceneTimer.Id);
                    }
                    break;
                // Shows a network timeout toast; no further request is made.
                case 6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;
            }
        }
    };

    /**
     * 添加定时
     */
    private void appSceneTimerAdd() {
        String mAppId = MainApplication.getInstance().currentAppId;
        LogUtil.i("MemberManagerActivity/appSceneTimerAdd-->" + mAppId);
        // Without a current app id nothing is sent and no message is shown.
        if (TextUtils.isEmpty(mAppId)) return;
        LogUtil.i("CreateTimingActivity/appSceneTimerAdd-->" + sceneId);
        LogUtil.i("CreateTimingActivity/appSceneTimerAdd-->" + repeatType);
        LogUtil.i("CreateTimingActivity/appSceneTimerAdd-->" + repeat);
        LogUtil.i("CreateTimingActivity/appSceneTimerAdd-->" + isFlag);
        // A name is required; it can only be set through the name dialog.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入定时名称");
            return;
        }
        // Pads single digits so the time always has two-digit parts, e.g. hour 7 and minute 5 give
        // "07:05:00".
        String mHour = hour < 10 ? "0" + hour : hour + "";
        String mMinute = minute < 10 ? "0" + minute : minute + "";
        // Reply comes back as what 1; State is always "1" for a new timer.
        FormBody mFormBody = new FormBody.Builder()
                .add("AppId", mAppId)
                .add("SceneId", sceneId)
                .add("Genre", String.valueOf(repeatType))
                .add("Name", name)
                .add("Repeat", repeat ? "2" : "1")
                .add("Time", mHour + ":" + mMinute + ":00")
                .add("Isflag", String.valueOf(isFlag))
                .add("State", "1")
                .build();
        OkHttpManager.getInstance().post(mFormBody, URLSet.url_appscene_AppSceneTimerAdd, mHandler, 1);
    }

    /**
     * 删除定时
     */
    private void appSceneTimerDel() {
        LogUtil.i("CreateTimingActivity/appSceneTimerDel-->" + sceneTimer.Id);
        // The timer Id is appended as a path segment to the delete URL; the reply comes back as
        // what 4.
        String url = URLSet.url_appscene_AppSceneTimerDel + "/" + sceneTimer.Id;
        OkHttpManager.getInstance().delete(url, mHandler, 4);
    }

    /**
     * 修改定时
     */
    private void appSceneTimerEdit() {
        LogUtil.i("CreateTimingActivity/appSceneTimerEdit-->" + sceneTimer);
        // An empty name returns silently, with no toast as there is on the create path.
        if (TextUtils.isEmpty(name)) return;
        String mHour = hour < 10 ? "0" + hour : hour + "";
        String mMinute = minute < 10 ? "0" + minute : minute + "";
        // AppId and SceneId are sent empty, and Isflag and State are kept from the loaded timer
        // rather than taken from this screen; the reply comes back as what 3.
        FormBody mFormBody = new FormBody.Builder()
                .add("Id", sceneTimer.Id)
                .add("AppId", "")
                .add("SceneId", "")
                .add("Genre", String.valueOf(repeatType))
                .add("Name", name)
                .add("Repeat", repeat ? "2" : "1")
                .add("Time", mHour + ":" + mMinute + ":00")
                .add("Isflag", String.valueOf(sceneTimer.Isflag))
                .add("State", String.valueOf(sceneTimer.State))
                .build();
        OkHttpManager.getInstance().post(mFormBody, URLSet.url_appscene_AppSceneTimerEdit, mHandler, 3);
    }

    /**
     * 获取周id
     */
    private void weekQuery() {
        // Sends empty filter fields; the reply (what 0) is only logged or toasted and changes no
        // state.
        FormBody mFormBody = new FormBody.Builder()
                .add("Cname", "")
                .add("Aename", "")
                .add("Ename", "")
                .build();
        OkHttpManager.getInstance().post(mFormBody, URLSet.url_system_WeekQuery, mHandler, 0);
    }

    /**
     * 添加定时内容
     */
    private void appTimerListAdd(String sceneTimerId) {
        LogUtil.i("CreateTimingActivity/appTimerListAdd-->" + sceneTimerId);
        LogUtil.i("CreateTimingActivity/appTimerListAdd-->" + weekId);
        // Sends the current weekId, e.g. "1,3,5" for Monday, Wednesday and Friday; the reply comes
        // back as what 2.
        FormBody mFormBody = new FormBody.Builder()
                .add("SceneTimerId", sceneTimerId)
                .add("WeekId", weekId)
                .build();
        OkHttpManager.getInstance().post(mFormBody, URLSet.url_appscene_AppTimerListAdd, mHandler, 2);
    }

    /**
     * 删除定时内容
     */
    private void appTimerListDelete() {
        LogUtil.i("CreateTimingActivity/appTimerListDelete-->" + sceneTimer.Id);
        List<SceneTimer.TimeList> list = sceneTimer.TimeList;
        // Collects the Id of every old week row; a null list gives an empty list.
        List<String> mList = new ArrayList<>();
        if (list != null) {
            for (SceneTimer.TimeList mTimeList : list) {
                mList.add(mTimeList.Id);
            }
        }
        // The ids are joined into one string by StringUtil.listToString.
        String atlid = StringUtil.listToString(mList);
        LogUtil.i("CreateTimingActivity/appTimerListDelete1-->" + atlid);
        // When there are no old rows to delete, this goes straight to adding the new ones and
        // skips the delete request.
        if (TextUtils.isEmpty(atlid)) {
            appTimerListAdd(sceneTimer.Id);
            return;
        }
        LogUtil.i("CreateTimingActivity/appTimerListDelete2-->" + atlid);
        // The reply comes back as what 5, which then adds the new rows.
        FormBody mFormBody = new FormBody.Builder()
                .add("atlid", atlid)
                .build();
        OkHttpManager.getInstance().post(mFormBody, URLSet.url_appscene_AppTimerListDelete, mHandler, 5);
    }

    /**
     * Shows the every-day, workday and custom rows with their separators only while repeat is on,
     * and sets the label to match; the choice boxes keep their checked state while hidden.
     */
    private void updateView() {
        repeatCB.setChecked(repeat);
        if (repeat) {
            repeatTV.setText("重复");

            everydayRel.setVisibility(View.VISIBLE);
            workdayRel.setVisibility(View.VISIBLE);
            customRel.setVisibility(View.VISIBLE);

            separateView3.setVisibility(View.VISIBLE);
            separateView4.setVisibility(View.VISIBLE);
            separateView5.setVisibility(View.VISIBLE);
        } else {
            repeatTV.setText("单次");

            everydayRel.setVisibility(View.GONE);
            workdayRel.setVisibility(View.GONE);
            customRel.setVisibility(View.GONE);

            separateView3.setVisibility(View.GONE);
            separateView4.setVisibility(View.GONE);
            separateView5.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog cannot be dismissed from outside; only cancel or confirm closes it.
     */
    private void showDeleteDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);

        dialog.config(R.layout.common_dialog_center, false).show();

        final TextView messageTV = dialog.findViewById(R.id.message_tv);
        messageTV.setText("是否删除此定时？");

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog before the delete is sent; the screen finishes only when the
                // reply reaches case 4.
                dialog.dismiss();
                appSceneTimerDel();
            }
        });
    }

    /**
     * 修改定时名称
     */
    private void showEditNameDialog() {
        CardView cardView = (CardView) LayoutInflater.from(this)
                .inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTV = cardView.findViewById(R.id.title_tv);
        final EditText contentET = cardView.findViewById(R.id.content_et);
        titleTV.setText("定时名称");
        contentET.setHint("请输入定时名称");
        // Pre-fills the current name so that confirming without a change keeps it.
        if (!TextUtils.isEmpty(name)) contentET.setText(name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cardView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentET.getText().toString().trim();
                // A blank or whitespace-only entry leaves the dialog open and the name unchanged.
                if (TextUtils.isEmpty(content)) return;
                dialog.dismiss();
                name = content;
                nameTV.setText(name);
            }
        });
    }

    /**
     * 选择自定义周
     */
    private void showCustomDialog() {
        // Bottom sheet with one row per weekday; changes go to a copy of bools and are applied
        // only on confirm.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_week_dialog_lin,
                null);

        final CheckBox mondayCB = view.findViewById(R.id.monday_cb);
        final CheckBox tuesdayCB = view.findViewById(R.id.tuesday_cb);
        final CheckBox wednesdayCB = view.findViewById(R.id.wednesday_cb);
        final CheckBox thursdayCB = view.findViewById(R.id.thursday_cb);
        final CheckBox fridayCB = view.findViewById(R.id.friday_cb);
        final CheckBox saturdayCB = view.findViewById(R.id.saturday_cb);
        final CheckBox sundayCB = view.findViewById(R.id.sunday_cb);
        // Works on a clone so that cancelling leaves bools untouched.
        final boolean[] checked = bools.clone();

        mondayCB.setChecked(checked[0]);
        tuesdayCB.setChecked(checked[1]);
        wednesdayCB.setChecked(checked[2]);
        thursdayCB.setChecked(checked[3]);
        fridayCB.setChecked(checked[4]);
        saturdayCB.setChecked(checked[5]);
        sundayCB.setChecked(checked[6]);

        // Each row toggles its own box and records the new state at the same index in checked; the
        // next six rows do the same for Tuesday to Sunday.
        view.findViewById(R.id.monday_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mondayCB.setChecked(!mondayCB.isChecked());
                checked[0] = mondayCB.isChecked();
            }
        });

        view.findViewById(R.id.tuesday_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuesdayCB.setChecked(!tuesdayCB.isChecked());
                checked[1] = tuesdayCB.isChecked();
            }
        });

        view.findViewById(R.id.wednesday_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wednesdayCB.setChecked(!wednesdayCB.isChecked());
                checked[2] = wednesdayCB.isChecked();
            }
        });

        view.findViewById(R.id.thursday_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thursdayCB.setChecked(!thursdayCB.isChecked());
                checked[3] = thursdayCB.isChecked();
            }
        });

        view.findViewById(R.id.friday_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fridayCB.setChecked(!fridayCB.isChecked());
                checked[4] = fridayCB.isChecked();
            }
        });

        view.findViewById(R.id.saturday_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saturdayCB.setChecked(!saturdayCB.isChecked());
                checked[5] = saturdayCB.isChecked();
            }
        });

        view.findViewById(R.id.sunday_container_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sundayCB.setChecked(!sundayCB.isChecked());
                checked[6] = sundayCB.isChecked();
            }
        });

        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the label and the id list together, e.g. Monday and Wednesday checked
                // give ids "1,3," and a label of those two names each followed by a space.
                String weeksStr = "";
                String weekIdsStr = "";
                for (int ii = 0; ii < checked.length; ii++) {
                    if (checked[ii]) {
                        weeksStr += weeks[ii];
                        weeksStr += " ";
                        weekIdsStr += ii + 1;
                        weekIdsStr += ",";
                    }
                }
                // With no day checked, the dialog stays open and nothing changes.
                if (TextUtils.isEmpty(weeksStr.trim())) {
                    return;
                }
                dialog.dismiss();
                LogUtil.i("CreateTimingActivity/onClick-->" + weekIdsStr);
                // Drops the trailing comma, so "1,3," becomes "1,3"; this is safe because at least
                // one day is checked here.
                weekId = weekIdsStr.substring(0, weekIdsStr.length() - 1);
                // From here the dialog's array is the screen's selection; the next dialog clones
                // it again.
                bools = checked;
                week = weeksStr.trim();
                weekTV.setText(week);
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchors the sheet to the bottom of the screen and stretches it to the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = ScreenUtil.getScreenWidth(this); // 宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_timing);

        // Defaults to 1 when no mode is passed; "args2" is the scene id sent when creating a
        // timer.
        int type = getIntent().getIntExtra("args1", 1);
        sceneId = getIntent().getStringExtra("args2");

        ImageView backIV = findViewById(R.id.back_iv);
        TextView saveTV = findViewById(R.id.save_tv);

        // The wheels start at the current hour and minute unless edit mode overwrites them;
        // seconds are only logged.
        Calendar mCalendar = Calendar.getInstance();
        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        minute = mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        // 小时
        final WheelView hourWheel = findViewById(R.id.hour_wheel);
        // The wheels start at 0, so a wheel index is the value itself, which is why the selection
        // listeners store the index directly.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCyclic(true);

        // 分钟
        final WheelView minuteWheel = findViewById(R.id.min_wheel);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minuteWheel.setCyclic(true);

        View separateView1 = findViewById(R.id.separate_view1);
        View separateView2 = findViewById(R.id.separate_view2);
        RelativeLayout startTimeRel = findViewById(R.id.start_time_container_rel);
        RelativeLayout endTimeRel = findViewById(R.id.end_time_container_rel);
        RelativeLayout nameRel = findViewById(R.id.name_container_rel);
        everydayRel = findViewById(R.id.everyday_container_rel);
        workdayRel = findViewById(R.id.workday_container_rel);
        customRel = findViewById(R.id.custom_container_rel);
        separateView3 = findViewById(R.id.separate_view3);
        separateView4 = findViewById(R.id.separate_view4);
        separateView5 = findViewById(R.id.separate_view5);
        nameTV = findViewById(R.id.name_tv);
        repeatTV = findViewById(R.id.repeat_tv);
        repeatCB = findViewById(R.id.repeat_cb);
        everydayCB = findViewById(R.id.everyday_cb);
        workdayCB = findViewById(R.id.workday_cb);
        customCB = findViewById(R.id.custom_cb);
        weekTV = findViewById(R.id.week_tv);
        TextView deleteTV = findViewById(R.id.delete_tv);
        if (type == 2) {
            separateView1.setVisibility(View.VISIBLE);
            separateView2.setVisibility(View.VISIBLE);
            startTimeRel.setVisibility(View.VISIBLE);
            endTimeRel.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            deleteTV.setVisibility(View.VISIBLE);
            sceneTimer = (SceneTimer) getIntent().getSerializableExtra("args3");
            mTimeList = sceneTimer.TimeList;
            // BeginTime is expected as "HH:mm..." text, e.g. "08:30:00" gives hour 8 and minute
            // 30.
            String[] mTime = sceneTimer.BeginTime.split(":");
            hour = Integer.valueOf(mTime[0]);
            minute = Integer.valueOf(mTime[1]);
            name = sceneTimer.TimerName;
            // Repeat code 2 means repeating, the same code the save posts send.
            repeat = sceneTimer.Repeat == 2;
            repeatType = sceneTimer.Genre;
            weekId = sceneTimer.weekId;
        }
        // Marks each listed id at index id - 1, e.g. "1,3" sets bools[0] and bools[2]. Inside this
        // loop weekIds and weekId are the local split array and its items, not the fields.
        if (!TextUtils.isEmpty(weekId)) {
            String[] weekIds = weekId.split(",");
            for (String weekId : weekIds) {
                bools[Integer.valueOf(weekId) - 1] = true;
            }
        } else {
            // An empty weekId selects Saturday and Sunday.
            bools = new boolean[]{false, false, false, false, false, true, true};
        }
        // Builds the space-separated day label from bools, e.g. Monday and Wednesday give those
        // two names with a space after each.
        for (int ii = 0; ii < bools.length; ii++) {
            if (bools[ii]) {
                week += weeks[ii];
                week += " ";
            }
        }
        // The day label is shown only when the repeat kind is custom.
        if (repeatType == 3) weekTV.setText(week.trim());
        LogUtil.i("CreateTimingActivity/onCreate-->" + sceneId);
        LogUtil.i("CreateTimingActivity/onCreate-->" + hour + ":" + minute + ":" + second);
        LogUtil.i("CreateTimingActivity/onCreate-->" + weekId);
        LogUtil.i("CreateTimingActivity/onCreate-->" + StringUtil.BoolToBinstr16(bools));
        // Moves the wheels to the loaded or current time, using the index equals value rule.
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
        nameTV.setText(name);
        updateView();
        // Checks the one box that matches the repeat kind; any kind other than 1 to 3 leaves all
        // three unchanged.
        if (repeatType == 1) {
            everydayCB.setChecked(true);
            workdayCB.setChecked(false);
            customCB.setChecked(false);
        } else if (repeatType == 2) {
            everydayCB.setChecked(false);
            workdayCB.setChecked(true);
            customCB.setChecked(false);
        } else if (repeatType == 3) {
            everydayCB.setChecked(false);
            workdayCB.setChecked(false);
            customCB.setChecked(true);
        }

        // The wheel listeners keep hour and minute current, and the save posts read them.
        hourWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                LogUtil.i("CreateTimingActivity/onItemSelected-->" + index);
                hour = index;
            }
        });
        minuteWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                LogUtil.i("CreateTimingActivity/onItemSelected-->" + index);
                minute = index;
            }
        });

        // Sent on every open, before any user action.
        weekQuery();
        backIV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        startTimeRel.setOnClickListener(this);
        endTimeRel.setOnClickListener(this);
        nameRel.setOnClickListener(this);
        repeatCB.setOnClickListener(this);
        workdayCB.setOnClickListener(this);
        everydayCB.setOnClickListener(this);
        customCB.setOnClickListener(this);
        deleteTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.delete_tv:
                showDeleteDialog();
                break;
            case R.id.save_tv:
                LogUtil.i("CreateTimingActivity/onClick-->" + hour + ":" + minute);
                String mHour = hour < 10 ? "0" + hour : hour + "";
                String mMinute = minute < 10 ? "0" + minute : minute + "";
                LogUtil.i("CreateTimingActivity/onClick-->" + mHour + ":" + mMinute);
                LogUtil.i("CreateTimingActivity/onClick-->" + StringUtil.BoolToBinstr16(bools));
                LogUtil.i("CreateTimingActivity/onClick-->" + repeat);
                LogUtil.i("CreateTimingActivity/onClick-->" + week);
                LogUtil.i("CreateTimingActivity/onClick-->" + repeatType);
                LogUtil.i("CreateTimingActivity/onClick-->" + name);
                LogUtil.i("CreateTimingActivity/onClick-->" + weekId);
                LogUtil.i("CreateTimingActivity/onClick-->" + isFlag);
                // A timer object here means either edit mode or a timer that an earlier save on
                // this screen already created.
                if (sceneTimer == null) {
                    appSceneTimerAdd();
                } else {
                    appSceneTimerEdit();
                }
                break;
            case R.id.repeat_cb:
                // Flips the field rather than reading the box, so the two stay the same only
                // because updateView sets the box again.
                repeat = !repeat;
                updateView();
                break;
            case R.id.everyday_cb:
                repeatType = 1;
                // Choosing every day or workday sets weekId directly and does not change bools or
                // the day label.
                weekId = "1,2,3,4,5,6,7";
                everydayCB.setChecked(true);
                workdayCB.setChecked(false);
                customCB.setChecked(false);
                break;
            case R.id.workday_cb:
                repeatType = 2;
                weekId = "1,2,3,4,5";
                everydayCB.setChecked(false);
                workdayCB.setChecked(true);
                customCB.setChecked(false);
                break;
            case R.id.custom_cb:
                // Custom only switches the kind; weekId changes only if the dialog is confirmed,
                // so on cancel it keeps its last value.
                repeatType = 3;
                everydayCB.setChecked(false);
                workdayCB.setChecked(false);
                customCB.setChecked(true);
                showCustomDialog();
                break;
            case R.id.name_container_rel:
                showEditNameDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies so no toast, request or finish runs after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
