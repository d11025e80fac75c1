/*
 * Adds a member to the current application by phone number, or edits, deletes or hands super-admin
 * rights to an existing member passed in through the intent. onCreate reads the intent extras,
 * fills the views in edit mode and always requests the grade list. Click handlers and dialogs
 * collect remark, level, setTime and time into shared fields, which the add and edit requests then
 * send. Every request goes through OkHttpManager with mHandler and a what code, and mHandler
 * dispatches each reply by that code. The permission dialog needs the grade reply to have arrived
 * first.
 */
package com.dalleren.zhihuichao;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.GradeModel;
import com.dalleren.zhihuichao.model.MemberModel;
import com.dalleren.zhihuichao.util.DateUtil;
import com.dalleren.zhihuichao.util.DialogSetting;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户
 */
public class EditMemberActivity extends BaseWhiteActivity implements View.OnClickListener {

  /**
   * Phone entry used both for the lookup request and as the Phone field of an add request.
   */
  private EditText phoneET;
  /**
   * linearLayout1 holds the phone entry and linearLayout2 the lookup result; updateView hides the
   * first and shows the second.
   */
  private LinearLayout linearLayout1, linearLayout2;
  private CircleImageView avatarIV; // 用户头像
  private TextView nicknameTV; // 用户昵称
  private TextView remarkTV; // 用户备注
  private TextView permissionTV; // 用户权限
  private TextView explainTV; // 说明
  private TextView timeTV; // 剩余时间
  /**
   * Experience-time row; shown only while the chosen grade is time-limited (setTime 1).
   */
  private RelativeLayout relativeLayout;
  /**
   * Kept as a field so the permission dialog can re-enable or disable it after each selection.
   */
  private Button transferBtn;
  /**
   * Held so the item listener can dismiss it; it is assigned by create() before show(), so it is
   * set before any row can be tapped.
   */
  private AlertDialog alertDialog;
  /**
   * Null means add mode; non-null means edit mode for this member.
   */
  private MemberModel memberModel;

  /**
   * Sent as AdminId in the transfer request and matched against ApplicationUser.Id to drop the
   * admin's application from the app picker.
   */
  private String adminId;
  /**
   * Starts empty so an add request still carries a Remark value when no remark was entered.
   */
  private String remark = "";
  /**
   * level is the grade Id sent to the server, time is the hour count sent as Hour, setTime is 1
   * for a time-limited grade, loginLevel is the viewer's own level, and permission is the selected
   * row of the permission dialog.
   */
  private int level = 1, time = 1, setTime = 0, loginLevel = 1, permission = 0;
  /**
   * Filled by the what 1 reply; list positions 1 to 4 are read by index, so their order decides
   * which grade each dialog row means.
   */
  private List<GradeModel> gradeModels;
  /**
   * Row labels for the permission dialog, rebuilt each time it opens.
   */
  private String[] permissions;
  private Handler countdownHandler;
  private Runnable countdownRunnable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_member);

    ImageView backIV = findViewById(R.id.back_iv); // 返回
    TextView saveTV = findViewById(R.id.save_tv); // 保存
    TextView titleTV = findViewById(R.id.title_tv); // 标题
    phoneET = findViewById(R.id.phone_et); // 手机号码
    linearLayout1 = findViewById(R.id.phone_container_lin);
    linearLayout2 = findViewById(R.id.result_container_lin); // 查询结果容器
    avatarIV = findViewById(R.id.iv_avatar); // 用户头像
    nicknameTV = findViewById(R.id.nickname_tv); // 用户昵称
    remarkTV = findViewById(R.id.remark_tv); // 用户备注
    permissionTV = findViewById(R.id.permission_tv); // 用户权限
    explainTV = findViewById(R.id.explain_tv); // 说明
    timeTV = findViewById(R.id.time_tv); // 剩余时间
    RelativeLayout remarkContainer = findViewById(R.id.remark_container_rel);
    RelativeLayout permissionContainer = findViewById(R.id.permission_container_rel);
    relativeLayout = findViewById(R.id.time_container_rel);
    Button searchBtn = findViewById(R.id.search_btn); // 查询
    Button addBtn = findViewById(R.id.add_btn); // 添加
    transferBtn = findViewById(R.id.transfer_btn); // 转移权限
    Button deleteBtn = findViewById(R.id.delete_btn); // 删除

    // args1 is the member to edit (absent in add mode), args2 the viewer's level (default 1),
    // args3 the admin's application-user Id.
    memberModel = (MemberModel) getIntent().getSerializableExtra("args1");
    loginLevel = getIntent().getIntExtra("args2", 1);
    adminId = getIntent().getStringExtra("args3");
    LogUtil.i("EditMemberActivity/onCreate-->" + memberModel);
    LogUtil.i("EditMemberActivity/onCreate-->" + loginLevel);
    LogUtil.i("EditMemberActivity/onCreate-->" + adminId);
    if (memberModel != null) {
      titleTV.setText("编辑成员");
      saveTV.setVisibility(View.VISIBLE);
      addBtn.setVisibility(View.GONE);
      transferBtn.setVisibility(View.VISIBLE);
      deleteBtn.setVisibility(View.VISIBLE);
      // Transfer stays enabled only for members already at Level 4.
      if (memberModel.Level != 4) {
        transferBtn.setEnabled(false);
      }
      updateView(memberModel.Avatar, memberModel.NickName);
      remark = memberModel.Remark;
      remarkTV.setText(remark);
      permissionTV.setText(memberModel.Gname);
      // The selector below preselects the row of this Level: for a level-5 login, Level 4 is row 0.
      level = memberModel.Level;
      // setTime comes from the member, so the time row opens visible for a time-limited member.
      setTime = memberModel.SetTime;
      if (setTime == 1) {
        relativeLayout.setVisibility(View.VISIBLE);
      }
      time = memberModel.Hour;

      // The current time is formatted with the same pattern that dateDiffStr is given below, so
      // both ends of the comparison share one layout.
      SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String currentTime = sf.format(new Date());
      LogUtil.i("EditMemberActivity/onCreate-->" + currentTime);
      String begin = memberModel.Begin;
      String end = memberModel.End;
      LogUtil.i("EditMemberActivity/onCreate-->" + begin);
      LogUtil.i("EditMemberActivity/onCreate-->" + end);
      // Only end is checked, but both strings are rewritten: a "T" separator becomes a space and a
      // "+08:00" suffix is cut off, so "dateTtime+08:00" becomes "date time".
      if (end.indexOf("T") != -1) {
        begin = begin.replace("T", " ");
        end = end.replace("T", " ");
      }
      if (end.indexOf("+08:00") != -1) {
        begin = begin.replace("+08:00", "");
        end = end.replace("+08:00", "");
      }
      LogUtil.i("EditMemberActivity/onCreate-->" + begin);
      LogUtil.i("EditMemberActivity/onCreate-->" + end);
      begin = DateUtil.formatTimeEight(begin, 1); // 开始时间
      end = DateUtil.formatTimeEight(end, 1); // 过期时间
      LogUtil.i("EditMemberActivity/onCreate-->" + begin);
      LogUtil.i("EditMemberActivity/onCreate-->" + end);
      LogUtil.i("EditMemberActivity/onCreate-->" + level);
      // Remaining time is shown only for Level 3 or Level 1 members; a compareDate result above -1
      // shows the expired label, otherwise the difference string with every "-" removed.
      if (memberModel.Level == 3 || memberModel.Level == 1) {
        if (DateUtil.compareDate(currentTime, end) > -1) {
          timeTV.setText("已过期");
        } else {
          timeTV.setText(DateUtil.dateDiffStr(currentTime, end, "yyyy-MM-dd HH:mm:ss").replace("-", ""));
        }
      }
    }

    // Runs in both modes; its what 1 reply fills gradeModels and the explanation text.
    gradeQuery();

    backIV.setOnClickListener(this);
    saveTV.setOnClickListener(this);
    searchBtn.setOnClickListener(this);
    addBtn.setOnClickListener(this);
    transferBtn.setOnClickListener(this);
    deleteBtn.setOnClickListener(this);
    remarkContainer.setOnClickListener(this);
    permissionContainer.setOnClickListener(this);
    relativeLayout.setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops replies already queued on mHandler so they are not handled after the screen is gone.
    mHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_iv:
        finish();
        break;
      case R.id.save_tv:
        // The save action is visible only in edit mode, and this check keeps add mode from using
        // it.
        if (memberModel != null) {
          applicationUserEdit(memberModel.Id);
        }
        break;
      case R.id.search_btn:
        requestUserInfo();
        break;
      case R.id.add_btn:
        applicationUserAdd();
        break;
      case R.id.transfer_btn: // 转移管理员权限
        // The app picker shown after a transfer drops the admin's own application and lists the
        // rest, so with one application there would be nothing left to choose.
        if (MainApplication.getInstance().applicationUsers.size() == 1) {
          ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"当前登录用户只有一个应用，不能转移权限");
          return;
        }
        showPermissionsDialog(memberModel.Id, memberModel.UserId);
        break;
      case R.id.delete_btn: // 删除用户
        applicationUserDel();
        break;
      case R.id.remark_container_rel: // 编辑备注名称
        showEditRemarkDialog();
        break;
      case R.id.permission_container_rel: // 编辑用户权限
        // Ignored until the grade reply has set gradeModels.
        if (gradeModels == null) {
          return;
        }
        showEditPermissionDialog();
        break;
      case R.id.time_container_rel: // 编辑使用时长
        showEditTimeDialog();
        break;
      default:
        break;
    }
  }

  /**
   * 请求用户信息
   */
  private void requestUserInfo() {
    // An empty phone number sends nothing; the reply arrives as what 0.
    String phone = phoneET.getText().toString().trim();
    if (TextUtils.isEmpty(phone)) {
      return;
    }
    LogUtil.i("EditMemberActivity/requestUserInfo-->" + phone);
    FormBody body = new FormBody.Builder().add("phone", phone).build();
    OkHttpManager.getInstance().post(body, URLSet.url_profile_userinfo, mHandler, 0);
  }

  /**
   * 用户应用添加
   */
  private void applicationUserAdd() {
    // Only the application id is required here; the phone is sent as typed, even when empty.
    String phone = phoneET.getText().toString().trim();
    String currentAppId = MainApplication.getInstance().currentAppId;
    LogUtil.i("EditMemberActivity/applicationUserAdd-->" + currentAppId);
    if (TextUtils.isEmpty(currentAppId)) {
      return;
    }
    LogUtil.i("EditMemberActivity/applicationUserAdd-->" + phone);
    LogUtil.i("EditMemberActivity/applicationUserAdd-->" + remark);
    LogUtil.i("EditMemberActivity/applicationUserAdd-->" + level);
    LogUtil.i("EditMemberActivity/applicationUserAdd-->" + setTime);
    LogUtil.i("EditMemberActivity/applicationUserAdd-->" + time);
    // IsAdmin is 1 only for level 4, and IsCamera is always 1; the reply shares what 2 with edit
    // and delete.
    FormBody body = new FormBody.Builder().add("Phone", phone).
            add("ApplicationId", currentAppId).
            add("Level", String.valueOf(level)).
            add("IsAdmin", level == 4 ? "1" : "0").
            add("SetTime", String.valueOf(setTime)).
            add("Hour", String.valueOf(time)).
            add("IsCamera", "1").
            add("Remark", remark).build();
    OkHttpManager.getInstance().post(body, URLSet.url_right_ApplicationUserAdd, mHandler, 2);
  }

  /**
   * 用户应用编辑
   */
  private void applicationUserEdit(String id) {
    LogUtil.i("EditMemberActivity/applicationUserEdit-->" + id );
    LogUtil.i("EditMemberActivity/applicationUserEdit-->" + remark);
    LogUtil.i("EditMemberActivity/applicationUserEdit-->" + level);
    LogUtil.i("EditMemberActivity/applicationUserEdit-->" + setTime);
    LogUtil.i("EditMemberActivity/applicationUserEdit-->" + time);
    // Same fields as an add, but keyed by the member Id instead of Phone and ApplicationId.
    FormBody body = new FormBody.Builder().add("Id", id).
            add("Level", String.valueOf(level)).
            add("IsAdmin", level == 4 ? "1" : "0").
            add("SetTime", String.valueOf(setTime)).
            add("Hour", String.valueOf(time)).
            add("IsCamera", "1").
            add("Remark", remark).build();
    OkHttpManager.getInstance().post(body, URLSet.url_right_ApplicationUserEdit, mHandler, 2);
  }

  /**
   * 用户应用删除
   */
  private void applicationUserDel() {
    LogUtil.i("EditMemberActivity/applicationUserDel-->" + memberModel.Id);
    // The member Id is appended to the path of a DELETE request; success also ends in what 2 and
    // closes the screen with RESULT_OK.
    OkHttpManager.getInstance().delete(URLSet.url_right_ApplicationUserDel + "/" + memberModel.Id,
            mHandler, 2);
  }

  /**
   * 调用后台当前应用设置
   *
   * @param appId : 应用ID
   */
  private void currentApplication(String appId) {
    LogUtil.i("EditMemberActivity/currentApplication-->" + appId);
    LogUtil.i("EditMemberActivity/currentApplication-->" + MainApplication.getInstance().
            getUserInfo().uid);
    // Tells the server which application is now current for this uid; the reply is handled as what
    // 4.
    FormBody body = new FormBody.Builder().add("AppId", appId)
            .add("Uid", MainApplication.getInstance().getUserInfo().uid)
            .build();
    OkHttpManager.getInstance().post(body, URLSet.url_application_CurrentApplication, mHandler, 4);
  }

  /**
   * 查询用户权限组
   */
  private void gradeQuery() {
    // Posts an empty form; the grade list comes back as what 1.
    FormBody body = new FormBody.Builder().build();
    OkHttpManager.getInstance().post(body, URLSet.url_system_GradeQuery, mHandler, 1);
  }

  /**
   * 更新主界面UI
   *
   * @param avatar   : 头像
   * @param nickname : 用户昵称
   */
  private void updateView(String avatar, String nickname) {
    // Called both for a found phone number and in edit mode, so the entry row is hidden in both
    // cases.
    linearLayout1.setVisibility(View.GONE);
    linearLayout2.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(avatar)) { // 头像
      // Glide shows the default avatar if the load fails; an empty avatar or nickname leaves the
      // view unchanged.
      Glide.with(this).load(avatar).error(R.mipmap.mine_pho_avatar).into(avatarIV);
    }
    if (!TextUtils.isEmpty(nickname)) { // 用户昵称
      nicknameTV.setText(nickname);
    }
  }

  /**
   * 编辑备注名称
   */
  private void showEditRemarkDialog() {
    DialogSetting.showInputDialog(this, "用户备注", "请输入备注名称", new OnInputDialogButtonClickListener() {
      @Override
      public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
        // Returning true after the toast keeps the dialog open; false accepts the text as the new
        // remark.
        if (TextUtils.isEmpty(inputStr)) {
          ToastUtils.showLong("输入不能为空");
          return true;
        }
        remark = inputStr;
        remarkTV.setText(remark);
        return false;
      }
    });
  }

  /**
   * 编辑用户权限
   */
  private void showEditPermissionDialog() {
    LogUtil.i("EditMemberActivity/showEditPermissionDialog-->" + level);
    LogUtil.i("EditMemberActivity/showEditPermissionDialog-->" + permission);
    LogUtil.i("EditMemberActivity/showEditPermissionDialog-->" + loginLevel);
    try {
      // A level-5 viewer gets grades at positions 1 to 4 as rows 0 to 3, and the row for a level
      // is 4 minus the level: level 3 gives row 1, which is gradeModels.get(2).
      if (loginLevel == 5) {
        permissions = new String[gradeModels.size() - 1];
        permissions[0] = gradeModels.get(1).Gname;
        permissions[1] = gradeModels.get(2).Gname;
        permissions[2] = gradeModels.get(3).Gname;
        permissions[3] = gradeModels.get(4).Gname;
        if (level == 4) {
          permission = 0;
        } else if (level == 3) {
          permission = 1;
        } else if (level == 2) {
          permission = 2;
        } else if (level == 1) {
          permission = 3;
        }
      } else if (loginLevel == 4) {
        permissions = new String[gradeModels.size() - 2];
        permissions[0] = gradeModels.get(2).Gname;
        permissions[1] = gradeModels.get(3).Gname;
        permissions[2] = gradeModels.get(4).Gname;
        if (level == 3) {
          permission = 0;
        } else if (level == 2) {
          permission = 1;
        } else if (level == 1) {
          permission = 2;
        }
      } else if (loginLevel == 3 || loginLevel == 2) {
        permissions = new String[gradeModels.size() - 4];
        permissions[0] = gradeModels.get(4).Gname;
        permission = 0;
        level = gradeModels.get(4).Id;
        setTime = 1;
      }
    } catch (NegativeArraySizeException e) {
      e.printStackTrace();
    }
    LogUtil.i("EditMemberActivity/showEditPermissionDialog-->" + level);
    LogUtil.i("EditMemberActivity/showEditPermissionDialog-->" + permission);
    LogUtil.i("EditMemberActivity/showEditPermissionDialog-->" + loginLevel);
    LogUtil.i("EditMemberActivity/showEditPermissionDialog-->" + permission);
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
    // The row in permission is preselected, and the listener maps each tapped row back to the same
    // list position used to build the labels.
    builder.setSingleChoiceItems(permissions, permission, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        alertDialog.dismiss();
        LogUtil.i("EditMemberActivity/onClick-->" + which);
        permission = which;
        // In both branches, positions 2 and 4 are treated as time-limited (time row shown, setTime
        // 1) and positions 1 and 3 are not; level takes the grade's Id, not the row number.
        if (loginLevel == 5) {
          if (permission == 0) {
            relativeLayout.setVisibility(View.GONE);
            permissionTV.setText(gradeModels.get(1).Gname);
            explainTV.setText(gradeModels.get(1).Remark);
            level = gradeModels.get(1).Id;
            setTime = 0;
          } else if (permission == 1) {
            relativeLayout.setVisibility(View.VISIBLE);
            permissionTV.setText(gradeModels.get(2).Gname);
            explainTV.setText(gradeModels.get(2).Remark);
            level = gradeModels.get(2).Id;
            setTime = 1;
          } else if (permission == 2) {
            relativeLayout.setVisibility(View.GONE);
            permissionTV.setText(gradeModels.get(3).Gname);
            explainTV.setText(gradeModels.get(3).Remark);
            level = gradeModels.get(3).Id;
            setTime = 0;
          } else if (permission == 3) {
            relativeLayout.setVisibility(View.VISIBLE);
            permissionTV.setText(gradeModels.get(4).Gname);
            explainTV.setText(gradeModels.get(4).Remark);
            level = gradeModels.get(4).Id;
            setTime = 1;
          }
        } else if (loginLevel == 4) {
          if (permission == 0) {
            relativeLayout.setVisibility(View.VISIBLE);
            permissionTV.setText(gradeModels.get(2).Gname);
            explainTV.setText(gradeModels.get(2).Remark);
            level = gradeModels.get(2).Id;
            setTime = 1;
          } else if (permission == 1) {
            relativeLayout.setVisibility(View.GONE);
            permissionTV.setText(gradeModels.get(3).Gname);
            explainTV.setText(gradeModels.get(3).Remark);
            level = gradeModels.get(3).Id;
            setTime = 0;
          } else if (permission == 2) {
            relativeLayout.setVisibility(View.VISIBLE);
            permissionTV.setText(gradeModels.get(4).Gname);
            explainTV.setText(gradeModels.get(4).Remark);
            level = gradeModels.get(4).Id;
            setTime = 1;
          }
        }
        // Transfer is enabled only when a level-5 viewer picks row 0, which is the grade at
        // position 1.
        transferBtn.setEnabled(loginLevel == 5 && permission == 0);
      }
    });
    alertDialog = builder.create();
    alertDialog.show();
    // The window animation is set after show(), once the dialog has a window.
    alertDialog.getWindow().setWindowAnimations(R.style.dialog_zoom);
  }

  /**
   * 编辑体验时间
   */
  private void showEditTimeDialog() {
    // The entered number is a count of hours, later sent as Hour.
    InputDialog.show(EditMemberActivity.this,
                    "体验时间", "确定", "取消")
            .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
              @Override
              public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                if (TextUtils.isEmpty(inputStr)) {
                  ToastUtils.showLong("输入不能为空");
                  return true;
                }
                // Anything that is not a decimal int is refused with a toast and the dialog
                // stays open.
                int count;
                try {
                  count = Integer.valueOf(inputStr);
                } catch (NumberFormatException e) {
                  ToastUtils.showLong("请输入整数");
                  return true;
                }
                // Zero and negative values are refused with a toast and the dialog stays open.
                if (count < 1) {
                  ToastUtils.showLong("字符需要大于1位");
                  return true;
                } else {
                  time = count;
                  // Hours become milliseconds for formatDuring: 24 hours gives 24 × 3,600,000 =
                  // 86,400,000.
                  timeTV.setText(DateUtil.formatDuring(time * 1000 * 60 * 60).replace("-", ""));
                  return false;
                }
              }
            });
  }

  /**
   * 转移管理员权限
   * @param managerId : 被转移用户ID
   * @param uid : 被转移用户UID
   */
  private void showPermissionsDialog(final String managerId, final String uid) {
    // Fully qualified to tell the project's own dialog apart from the library BaseDialog imported
    // above.
    final com.dalleren.zhihuichao.common.BaseDialog baseDialog =
            new com.dalleren.zhihuichao.common.BaseDialog(this);
    // Not cancelable, so only the two buttons close it, and only confirm starts the transfer.
    baseDialog.setCancelable(false);
    baseDialog.config(R.layout.common_dialog_center, false).show();
    TextView messageTV = (TextView) baseDialog.findViewById(R.id.message_tv);
    messageTV.setText("是否移交超级管理员权限？");
    baseDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        baseDialog.dismiss();
      }
    });
    baseDialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        baseDialog.dismiss();
        adminTransfer(managerId, uid);
      }
    });
  }

  /**
   * 后台管理员身份转移
   * @param managerId : 被转移用户ID
   * @param uid : 被转移用户UID
   */
  private void adminTransfer(String managerId, String uid) {
    // Both the admin Id and the current application are needed; the reply is handled as what 3.
    String currentAppId = MainApplication.getInstance().currentAppId;
    LogUtil.i("EditMemberActivity/adminTransfer-->" + adminId);
    LogUtil.i("EditMemberActivity/adminTransfer-->" + currentAppId);
    if (TextUtils.isEmpty(adminId) || TextUtils.isEmpty(currentAppId)) {
      return;
    }
    LogUtil.i("EditMemberActivity/adminTransfer-->" + managerId);
    LogUtil.i("EditMemberActivity/adminTransfer-->" + uid);
    FormBody body = new FormBody.Builder().add("AdminId", adminId)
            .add("ManagerId", managerId)
            .add("UId", uid)
            .add("AppId", currentAppId)
            .build();
    OkHttpManager.getInstance().post(body, URLSet.url_right_AdminTransfer, mHandler, 3);
  }

  /**
   * 切换应用弹窗
   */
  private void showSetAppDialog() {
    // The array has one slot fewer than the application count and is filled with every application
    // name except the one whose Id equals adminId.
    String[] apps = new String[MainApplication.getInstance().applicationUsers.size() - 1];
    int index = 0;
    // 去除管理员应用
    for (ApplicationUser applicationUser : MainApplication.getInstance().applicationUsers) {
      if (applicationUser.Id.equals(adminId)) {
        continue;
      }
      try {
        apps[index++] = applicationUser.ApplicationId.AppName;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 移除管理员应用
    for (ApplicationUser applicationUser : MainApplication.getInstance().applicationUsers) {
      if (applicationUser.Id.equals(adminId)) {
        MainApplication.getInstance().nameMap.remove(applicationUser.ApplicationId.Id);
        MainApplication.getInstance().applicationUsers.remove(applicationUser);
        // Breaking right after remove ends the loop before its iterator is used again on the
        // changed list.
        break;
      }
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
    // -1 leaves no row preselected.
    builder.setSingleChoiceItems(apps, -1, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        LogUtil.i("EditMemberActivity/onClick-->" + MainApplication.getInstance().
                applicationUsers.get(which));
        dialog.dismiss();
        // 调用后台设置应用
        currentApplication(MainApplication.getInstance().applicationUsers.get(which).ApplicationId.Id);
      }
    });
    TextView titleView = new TextView(EditMemberActivity.this);
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextSize(18);
    titleView.setBackgroundResource(R.drawable.common_textview_bg1);
    titleView.setText("设置当前应用");
    builder.setCustomTitle(titleView);
    AlertDialog appDialog = builder.show();
    // Neither back nor an outside tap closes it, so the user has to pick an application.
    appDialog.setCancelable(false);
    appDialog.setCanceledOnTouchOutside(false);
    getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams params = appDialog.getWindow().getAttributes();
    // The dialog height is fixed at half the screen height.
    params.height = ScreenUtil.getScreenHeight(this) / 2;
    appDialog.getWindow().setAttributes(params);
  }

  /**
   * Dispatches replies by what: 0 is the phone lookup, 1 the grade list, 2 add, edit or delete, 3
   * the admin transfer, 4 setting the current application, and -1 the failure toast.
   */
  private final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          String result = (String) msg.obj;
          LogUtil.i("EditMemberActivity/handleMessage1-->" + result);
          // A value of 1 from JsonUtil.parseJsonInt is handled as an error: the message from
          // parseJsonString is toasted and nothing else happens.
          if (JsonUtil.parseJsonInt(result) == 1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(result));
            return;
          }
          try {
            JSONObject object = new JSONObject(result);
            String data = "";
            // A missing or empty data field stops here, so the keyboard also stays open.
            if (object.has("data")) {
              data = object.getString("data");
            }
            if (TextUtils.isEmpty(data)) {
              return;
            }
            JSONObject json = object.getJSONObject("data");
            // optString gives an empty string for a missing key, and updateView then leaves that
            // view as it was.
            updateView(json.optString("Avatar"), json.optString("Name"));
          } catch (JSONException e) {
            LogUtil.i("EditMemberActivity/JSONException-->" + e.getMessage());
            e.printStackTrace();
          }
          // 隐藏输入法
          hideSoftInput();
          break;
        case 1:
          String result1 = (String) msg.obj;
          LogUtil.i("EditMemberActivity/handleMessage2-->" + result1);
          if (JsonUtil.parseJsonInt(result1) == 1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(result1));
            return;
          }
          gradeModels = JsonUtil.parseDataObject(result1, "Grade",
                  new TypeToken<List<GradeModel>>() {});
          // A null parse becomes an empty list, so the loop and the size check below still run.
          if (gradeModels == null) {
            gradeModels = new ArrayList<>();
          }
          for (GradeModel gradeModel : gradeModels) {
            LogUtil.i("EditMemberActivity/handleMessage-->" + gradeModel.toString());
            // Shows the explanation of the grade whose Id equals the current level. In edit mode
            // that is the member's own Level.
            if (gradeModel.Id == level) {
              explainTV.setText(gradeModel.Remark);
              break;
            }
          }
          // For level 3 and 2 viewers the grade at position 4 replaces level and setTime at once,
          // in edit mode as well.
          if (gradeModels.size() > 0) {
            if (loginLevel == 3 || loginLevel == 2) {
              relativeLayout.setVisibility(View.VISIBLE);
              permissionTV.setText(gradeModels.get(4).Gname);
              explainTV.setText(gradeModels.get(4).Remark);
              level = gradeModels.get(4).Id;
              setTime = 1;
            }
          }
          break;
        case 2:
          String result2 = (String) msg.obj;
          LogUtil.i("EditMemberActivity/handleMessage3-->" + result2);
          if (JsonUtil.parseJsonInt(result2) == 1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(result2));
            return;
          }
          // Shared by add, edit and delete: any success reports RESULT_OK to the caller and
          // closes.
          setResult(RESULT_OK);
          finish();
          break;
        case 3:
          String result3 = (String) msg.obj;
          LogUtil.i("EditMemberActivity/handleMessage4-->" + result3);
          // Here -1 from parseJsonInt is also treated as a failure.
          if (JsonUtil.parseJsonInt(result3) == 1 || JsonUtil.parseJsonInt(result3) == -1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(result3));
            return;
          }
          // Once the transfer succeeds, the user must choose another application to make current.
          showSetAppDialog();
          break;
        case 4:
          String result4 = (String) msg.obj;
          LogUtil.i("EditMemberActivity/handleMessage5-->" + result4);
          if (JsonUtil.parseJsonInt(result4) == 1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,JsonUtil.parseJsonString(result4));
            return;
          }
          ApplicationUser applicationUser = JsonUtil.parseDataObject(result4, "ApplicationUser",
                  new TypeToken<ApplicationUser>() {});
          // If the reply has no ApplicationUser, nothing changes and the screen stays open.
          if (applicationUser != null) {
            // Updates the shared current application and copies the Current flag onto the matching
            // entry of the shared list.
            MainApplication.getInstance().currentAppId = applicationUser.ApplicationId.Id;
            for (ApplicationUser applicationUser1 :
                    MainApplication.getInstance().applicationUsers) {
              if (applicationUser1.Id.equals(applicationUser.Id)) {
                applicationUser1.Current = applicationUser.Current;
                break;
              }
            }
            LocalEvent localEvent = new LocalEvent();
            // A LocalEvent with code 16 is posted through EventBus before the screen closes.
            localEvent.code = 16;
            EventBus.getDefault().post(localEvent);
            finish();
          }
          break;
        case -1:
          // what -1 shows the generic data-acquisition failure text.
          ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                  getString(R.string.data_acquisition_failed));
          break;
        default:
          break;
      }
    }
  };
}
