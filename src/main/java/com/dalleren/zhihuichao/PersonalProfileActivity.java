/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, password and sign-out.
 * Each action posts a form through OkHttpManager with mHandler and a what code. The handler toasts
 * a failure or a non-zero server status; for codes 0 to 3 it rewrites the shared UserInfo from the
 * reply's data and redraws the screen. onCreate first shows the cached UserInfo and then fetches a
 * fresh profile with code 0. Avatar changes go through the system image picker and
 * onActivityResult, which shrinks the image before uploading it.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LogoutEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.DialogSetting;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.StringUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：头像、昵称、性别、手机号，修改密码与退出登录。
 * 每项修改先提交服务器，回复中的个人资料再写回 MainApplication 的 UserInfo（setUserInfo 同时保存）。
 */
public class PersonalProfileActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Choices for the gender dialog. The selected string is sent as is, and it is also matched
     * against genderTV to preselect the current value.
     */
    private static final String[] GENDERS = {"男", "女"};

    private CircleImageView avatarIV;
    private TextView nicknameTV;
    private TextView genderTV;
    private TextView phoneTV;

    /**
     * 0 个人资料，1 昵称，2 性别，3 头像（这四项的回复都是个人资料），4 修改密码，5 退出登录，-1 请求失败
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A -1 carries no body and stops here. For every other code msg.obj is the reply text,
            // and any status other than 0 shows the server's message and skips the switch.
            super.handleMessage(msg);
            if (msg.what == -1) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                return;
            }
            String result = (String) msg.obj;
            LogUtil.i("PersonalProfileActivity/handleMessage" + msg.what + "-->" + result);
            if (JsonUtil.parseJsonInt(result) != 0) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                return;
            }
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                case 3:
                    updateUserInfo(result);
                    // The initial profile load, code 0, updates silently; only changes made by the
                    // user confirm with a toast.
                    if (msg.what != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "修改成功");
                    }
                    break;
                // The password-change reply does not touch UserInfo.
                case 4:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "密码修改成功");
                    break;
                case 5:
                    // 由 MainActivity 清除会话并打开登录页
                    EventBus.getDefault().post(new LogoutEvent());
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        avatarIV = findViewById(R.id.avatar_iv);
        nicknameTV = findViewById(R.id.nickname_tv);
        genderTV = findViewById(R.id.gender_tv);
        phoneTV = findViewById(R.id.phone_tv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.avatar_container_rel).setOnClickListener(this);
        findViewById(R.id.nickname_container_rel).setOnClickListener(this);
        findViewById(R.id.gender_container_rel).setOnClickListener(this);
        findViewById(R.id.password_container_rel).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);

        // The cached UserInfo is shown at once, so the screen is filled before the code 0 reply
        // replaces it.
        showUserInfo(MainApplication.getInstance().getUserInfo());
        OkHttpManager.getInstance().post(new FormBody.Builder().build(), URLSet.url_profile, mHandler, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending replies so the handler does not update views or post LogoutEvent after
        // the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.avatar_container_rel:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // 0x1000 is the request code that onActivityResult checks for the picked image.
                startActivityForResult(intent, 0x1000);
                break;
            case R.id.nickname_container_rel:
                showNicknameDialog();
                break;
            case R.id.gender_container_rel:
                showGenderDialog();
                break;
            case R.id.password_container_rel:
                showPasswordDialog();
                break;
            case R.id.logout_btn:
                showLogoutDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no Uri, is ignored without a message.
        if (requestCode == 0x1000 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Two streams are opened on the same Uri because the bounds pass consumes one; in is
            // kept for the real decode.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // 先只读取尺寸，再按比例降采样解码，避免整图解码占用过多内存
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                try (InputStream boundsIn = getContentResolver().openInputStream(data.getData())) {
                    BitmapFactory.decodeStream(boundsIn, null, opts);
                }
                opts.inSampleSize = 1;
                // Doubles the sample size while half the long side would still be at least 200
                // pixels. For a 4000x3000 image, the values 2000, 1000, 500 and 250 raise the size
                // to 2, 4, 8 and 16; then 125 stops the loop, so the image decodes at 16 to about
                // 250x187. If the bounds could not be read, the sizes are negative, the loop never
                // runs and the sample size stays 1.
                while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= 200) {
                    opts.inSampleSize *= 2;
                }
                opts.inJustDecodeBounds = false;
                Bitmap picked = BitmapFactory.decodeStream(in, null, opts);
                if (picked == null) {
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "无法读取该图片");
                    return;
                }
                // 头像缩到边长不超过 200 像素再上传
                float scale = Math.min(1f, 200f / Math.max(picked.getWidth(), picked.getHeight()));
                // Continuing the example, 250x187 gives a scale of 0.8 and a 200x150 avatar.
                // Images already within 200 pixels keep scale 1, and each side is kept at least 1
                // pixel.
                Bitmap avatar = Bitmap.createScaledBitmap(picked, Math.max(1, Math.round(picked.getWidth() * scale)),
                        Math.max(1, Math.round(picked.getHeight() * scale)), true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The avatar is sent as JPEG at quality 85, Base64-encoded without line breaks, in
                // the avatar form field with code 3.
                avatar.compress(Bitmap.CompressFormat.JPEG, 85, out);
                FormBody body = new FormBody.Builder()
                        .add("avatar", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
                        .build();
                OkHttpManager.getInstance().post(body, URLSet.url_profile_setavatar, mHandler, 3);
            } catch (Exception e) {
                LogUtil.i("PersonalProfileActivity/onActivityResult-->" + e.getMessage());
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "无法读取该图片");
            }
        }
    }

    /**
     * 回复中的个人资料写回 UserInfo 并显示
     */
    private void updateUserInfo(String result) {
        // The shared UserInfo object from MainApplication is changed in place, and only these five
        // fields are overwritten, so qq, wb, wx and otherAvatar keep their earlier values. A reply
        // without data is only logged.
        try {
            JSONObject data = new JSONObject(result).getJSONObject("data");
            UserInfo userInfo = MainApplication.getInstance().getUserInfo();
            userInfo.uid = data.optString("uid");
            userInfo.phonenum = data.optString("phonenum");
            userInfo.nick = data.optString("nick");
            userInfo.gender = data.optString("gender");
            userInfo.avatar = data.optString("avatar");
            MainApplication.getInstance().setUserInfo(userInfo);
            showUserInfo(userInfo);
        } catch (JSONException e) {
            LogUtil.i("PersonalProfileActivity/JSONException-->" + e.getMessage());
        }
    }

    private void showUserInfo(UserInfo userInfo) {
        nicknameTV.setText(userInfo.nick);
        genderTV.setText(userInfo.gender);
        phoneTV.setText(userInfo.phonenum);
        // 没有头像时用第三方头像，都没有或加载失败时显示默认头像
        String avatar = TextUtils.isEmpty(userInfo.avatar) ? userInfo.otherAvatar : userInfo.avatar;
        if (TextUtils.isEmpty(avatar)) {
            avatarIV.setImageResource(R.mipmap.mine_pho_avatar);
        } else {
            // Glide is bound to this activity, so a load still running when the activity is
            // destroyed is dropped.
            Glide.with(this).load(avatar).error(R.mipmap.mine_pho_avatar).into(avatarIV);
        }
    }

    /**
     * 修改昵称
     */
    private void showNicknameDialog() {
        DialogSetting.showInputDialog(this, "修改昵称", "请输入新的昵称", new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                // Whitespace-only input counts as empty and sends nothing; otherwise the trimmed
                // nickname is posted with code 1, and the reply updates UserInfo through mHandler.
                if (TextUtils.isEmpty(inputStr.trim())) {
                    ToastUtils.showLong("输入不能为空");
                    return true;
                }
                FormBody body = new FormBody.Builder().add("nickname", inputStr.trim()).build();
                OkHttpManager.getInstance().post(body, URLSet.url_profile_updateNickName, mHandler, 1);
                return false;
            }
        });
    }

    /**
     * 修改性别
     */
    private void showGenderDialog() {
        // checked stays -1 when the shown gender matches neither choice, which leaves no item
        // selected.
        int checked = -1;
        for (int i = 0; i < GENDERS.length; i++) {
            if (GENDERS[i].equals(genderTV.getText().toString())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this, R.style.MyDialogStyle)
                .setTitle("性别")
                .setSingleChoiceItems(GENDERS, checked, (dialog, which) -> {
                    // Picking an item closes the dialog at once and posts the choice with code 2;
                    // the shown gender changes only when the reply arrives.
                    dialog.dismiss();
                    FormBody body = new FormBody.Builder().add("gender", GENDERS[which]).build();
                    OkHttpManager.getInstance().post(body, URLSet.url_profile_updateGender, mHandler, 2);
                })
                .show();
    }

    /**
     * 修改密码：新密码的规则与找回密码相同（6-16位，不含中文或特殊字符，两次一致）
     */
    private void showPasswordDialog() {
        final com.dalleren.zhihuichao.common.BaseDialog dialog = new com.dalleren.zhihuichao.common.BaseDialog(this);
        dialog.config(R.layout.update_pwd_dialog_lin, true).show();
        final EditText oldET = dialog.findViewById(R.id.old_pwd_et);
        final EditText newET = dialog.findViewById(R.id.new_pwd_et);
        final EditText againET = dialog.findViewById(R.id.again_pwd_et);
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(v -> {
            // Only the new password gets the length and character checks; the old one is only
            // checked for being empty. The checks stop at the first failure and leave the dialog
            // open, and both values are trimmed before they are passed through DESUtil.getMD5.
            String oldPwd = oldET.getText().toString().trim();
            String password = newET.getText().toString().trim();
            if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(password)) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "密码不能为空");
            } else if (password.length() < 6 || password.length() > 16) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "请输入6-16位数的密码");
            } else if (StringUtil.isConSpeCharacters(password) || StringUtil.isChinese(password)) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "不支持中文或特殊字符");
            } else if (!password.equals(againET.getText().toString().trim())) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "两次密码不一致");
            } else {
                // The dialog closes before the request, so a server rejection shows only as a
                // toast from mHandler.
                dialog.dismiss();
                FormBody body = new FormBody.Builder()
                        .add("oldpwd", DESUtil.getMD5(oldPwd))
                        .add("newpwd", DESUtil.getMD5(password))
                        .build();
                OkHttpManager.getInstance().post(body, URLSet.url_profile_updatepwd, mHandler, 4);
            }
        });
    }

    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        final com.dalleren.zhihuichao.common.BaseDialog dialog = new com.dalleren.zhihuichao.common.BaseDialog(this);
        dialog.config(R.layout.common_dialog_center, false).show();
        ((TextView) dialog.findViewById(R.id.message_tv)).setText("确定退出登录？");
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.confirm_tv).setOnClickListener(v -> {
            dialog.dismiss();
            // Sign-out waits for the server: only a status 0 reply posts LogoutEvent and closes
            // this screen, and a failed request keeps the screen open.
            OkHttpManager.getInstance().post(new FormBody.Builder().build(), URLSet.url_user_logout, mHandler, 5);
        });
    }
}
