/*
 * Collects a camera UID, security code and nickname, checks them locally, and registers the camera
 * with the server through a form POST. onCreate pre-fills the fields from intent extras and picks
 * a default place, which the place picker dialog can replace. A tap on the add button runs
 * addHandler, which validates the input and calls appCameraAdd. The reply comes back through
 * mHandler, which on success posts a CameraEvent on the EventBus, sets RESULT_OK and finishes.
 */
package com.solnovan.P2PCam264;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.adapter.IconAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.CameraEvent;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.CameraModel;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.ViewUtil;

import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

public class AddCameraActivity extends BaseWhiteActivity implements View.OnClickListener {
    private EditText mUIDEdtTxt;
    private EditText mSecurityEdtTxt;
    private EditText mNameEdtTxt;
    private ImageView showIV;
    private TextView areaTV;

    /**
     * These three hold the values submitted by addHandler so that mHandler can copy them into the
     * CameraEvent once the server reply arrives.
     */
    private String view_pwd;
    private String dev_nickname;
    private String dev_uid;

    /**
     * Place sent as PlaceId; it stays empty, and is sent empty, if no place has First == 1 and the
     * user never picks one.
     */
    private String placeId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);
        Intent intent = getIntent();
        // Extras args1, args2 and args3 optionally pre-fill the UID, security code and nickname;
        // any that is missing leaves its field as described below.
        String uid = intent.getStringExtra("args1");
        ImageView backIV = (ImageView) this.findViewById(R.id.back_iv);
        mUIDEdtTxt = (EditText) this.findViewById(R.id.uid_et);
        mSecurityEdtTxt = (EditText) this.findViewById(R.id.password_et);
        mNameEdtTxt = (EditText) this.findViewById(R.id.name_et);
        Button addButton = (Button) this.findViewById(R.id.add_btn);
        showIV = (ImageView) this.findViewById(R.id.iv_eye);
        areaTV = (TextView) this.findViewById(R.id.area_tv);
        // Password input type switches the field to a monospace font, so the typeface is reset to
        // the default right after; the tag starts as false.
        mSecurityEdtTxt.setTag(false);
        mSecurityEdtTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mSecurityEdtTxt.setTypeface(Typeface.DEFAULT);
        if (!TextUtils.isEmpty(uid)) {
            mUIDEdtTxt.setText(uid);
        }
        // Without an args2 extra the security code is pre-filled with the fixed default "admin"
        // rather than left empty.
        if (intent.hasExtra("args2")) {
            String pwd = intent.getStringExtra("args2");
            mSecurityEdtTxt.setText(pwd);
        } else {
            mSecurityEdtTxt.setText("admin");
        }
        if (intent.hasExtra("args3")) {
            String nickName = intent.getStringExtra("args3");
            mNameEdtTxt.setText(nickName);
        }

        // Takes the first place flagged First == 1 as the default; later flagged places are
        // ignored because of the break.
        List<PlaceModel> placeModels = MainApplication.getInstance().placeModels;
        for (PlaceModel placeModel : placeModels) {
            LogUtil.i("AddCameraActivity/handleMessage3-->" + placeModel.toString());
            if (placeModel.First == 1) {
                placeId = placeModel.Id;
                break;
            }
        }

        backIV.setOnClickListener(this);
        showIV.setOnClickListener(this);
        areaTV.setOnClickListener(this);
        addButton.setOnClickListener(this);

        LogUtil.i("AddCameraActivity/onCreate-->" + uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so mHandler never shows a toast or calls finish on a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Case 0 expects the JSON reply string in msg.obj; case -1 reports a failed request.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    LogUtil.i("AddCameraActivity/handleMessage1-->" + result);
                    // A status of 1 means the server refused the add, and its message text is
                    // shown instead of continuing.
                    int cRet = JsonUtil.parseJsonInt(result);
                    if (cRet == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                        return;
                    }

                    // A reply without a parsable Camera object is ignored silently, so the screen
                    // stays open with no toast.
                    CameraModel mCameraModel = JsonUtil.parseDataObject(result, "Camera", new TypeToken<CameraModel>() {
                    });
                    if (null == mCameraModel) {
                        return;
                    }
                    // Type 0 with the submitted UID, nickname and password lets EventBus
                    // subscribers add the camera locally.
                    CameraEvent cameraEvent = new CameraEvent();
                    cameraEvent.type = 0;
                    cameraEvent.dev_nickname = dev_nickname;
                    cameraEvent.dev_uid = dev_uid;
                    cameraEvent.view_pwd = view_pwd;
                    EventBus.getDefault().post(cameraEvent);

                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.tips_add_camera_ok));
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;


                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
            }
        }
    };

    //--------------------addCamera------------------------
    private void addHandler() {
        // UID and password are trimmed but the nickname is not, so a nickname of only spaces
        // passes the empty check.
        dev_uid = mUIDEdtTxt.getText().toString().trim();
        dev_nickname = mNameEdtTxt.getText().toString();
        view_pwd = mSecurityEdtTxt.getText().toString().trim();
        if (TextUtils.isEmpty(dev_uid)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_dev_uid));
            return;
        }

        // The trimmed UID must be exactly 20 characters; for example a 19- or 21-character entry
        // stops here with a toast.
        if (dev_uid.length() != 20) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_dev_uid_character));
            return;
        }

        if (TextUtils.isEmpty(view_pwd)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_dev_security_code));
            return;
        }

        if (TextUtils.isEmpty(dev_nickname)) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_camera_name));
            return;
        }

        boolean repetition = false;
        // Rejects a UID already present in the shared camera list, compared ignoring case, so
        // "abc" and "ABC" count as the same device.
        for (MyCamera camera : MyCameraActivity.CameraList) {
            if (dev_uid.equalsIgnoreCase(camera.getUID())) {
                repetition = true;
                break;
            }
        }
        if (repetition) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,getString(R.string.tips_add_camera_duplicated));
            return;
        }

        LogUtil.i("AddCameraActivity/addHandler-->" + dev_uid);
        LogUtil.i("AddCameraActivity/addHandler-->" + dev_nickname);
        appCameraAdd(dev_uid, dev_nickname, view_pwd);
    }

    private void appCameraAdd(String dev_uid, String dev_nickname, String view_pwd) {
        String currentAppId = MainApplication.getInstance().currentAppId;
        LogUtil.i("AddCameraActivity/appCameraAdd-->" + currentAppId);
        // With no current app id nothing is sent and no message is shown.
        if (TextUtils.isEmpty(currentAppId)) {
            return;
        }
        LogUtil.i("AddCameraActivity/appCameraAdd-->" + dev_uid);
        LogUtil.i("AddCameraActivity/appCameraAdd-->" + dev_nickname);
        LogUtil.i("AddCameraActivity/appCameraAdd-->" + placeId);
        // Both DevPwd and ViewPwd carry the same security code, both accounts are fixed to
        // "admin", and Uuid is a fresh random value on every request.
        FormBody body = new FormBody.Builder()
                .add("AppId", currentAppId)
                .add("PlaceId", placeId)
                .add("DevAccount", "admin")
                .add("Uuid", UUID.randomUUID().toString())
                .add("DevNickName", dev_nickname)
                .add("DevPwd", view_pwd)
                .add("DevUid", dev_uid)
                .add("ViewAccount", "admin")
                .add("ViewPwd", view_pwd)
                .add("EventNotification", "3")
                .add("CameraChannel", "0")
                .add("Snapshot", "")
                .add("AskFormatSdcard", "0")
                .build();
        // The handler and the value 0 passed here match the case in mHandler that parses the
        // reply.
        OkHttpManager.getInstance().post(body, URLSet.url_security_AppCameraAdd, mHandler, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                addHandler();
                break;
            case R.id.iv_eye:
                ViewUtil.changeTextModel(mSecurityEdtTxt, showIV);
                break;
            case R.id.area_tv:
                // The picker is built with view type 5 for IconAdapter.
                showSelectIconDialog(5);
                break;
            case R.id.back_iv:
                // Back returns RESULT_CANCELED with an empty intent and skips any pending
                // validation or request.
                setResult(Activity.RESULT_CANCELED, new Intent());
                this.finish();
                break;
            default:
                break;
        }
    }

    private void showSelectIconDialog(int viewType) {
        Dialog dialog = new Dialog(
                this, R.style.ActionSheetDialogStyle);
        // 填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.common_recyclerview_dialog, null);
        RecyclerView iconRV = (RecyclerView) view.findViewById(R.id.icon_rv);
        IconAdapter iconAdapter = new IconAdapter(viewType);
        iconRV.setAdapter(iconAdapter);
        iconRV.setLayoutManager(new GridLayoutManager(this, 4));
        iconRV.setItemAnimator(new DefaultItemAnimator());
        iconAdapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                // The clicked position is used directly as an index into placeModels, so the
                // adapter's item order must match that list.
                placeId = MainApplication.getInstance().placeModels.get(position).Id;
                List<PlaceModel> placeModels = MainApplication.getInstance().placeModels;
                for (PlaceModel p : placeModels) {
                    // The first place with the chosen Id supplies the label shown in areaTV.
                    if (p.Id.equals(placeId)) {
                        areaTV.setText(p.PlaceName);
                        return;
                    }
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Dialog is pinned to the bottom, full screen width and half the screen height; for
        // example a 1920-pixel-high screen gives a 960-pixel dialog.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获取对话框当前的参数值
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this);
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
}
