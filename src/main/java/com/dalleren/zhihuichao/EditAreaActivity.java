/*
 * Lets the user create an area or edit an existing one, set its name, icon and background, and
 * manage which devices belong to it. When launched with a PlaceModel extra "args1" it opens in
 * edit mode: it fills the header from the model, shows the device section and queries the area's
 * devices. Otherwise it opens in add mode. Each request goes through OkHttpManager.post with
 * mHandler and a reply code: 0 add, 1 edit, 2 device query, 3 device move. The handler's cases
 * process those replies on what. An empty placeId means Save posts an add; after a successful add,
 * placeId holds the new Id, so later saves post an edit. Shared state in MainApplication
 * (placeModels, isRefresh, tempAppId/currentAppId) is read and updated here.
 */
package com.dalleren.zhihuichao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.adapter.AreaDeviceAdapter;
import com.dalleren.zhihuichao.adapter.IconAdapter;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.listener.OnItemOperationListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.popupwindow.TopPopupWindow;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.StringUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonItemDecoration;
import com.dalleren.zhihuichao.widget.CommonItemDecoration1;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * The activity is its own click listener: onCreate registers it on the back button, Save, the area
 * header and the add-device icon, and onClick dispatches on the view id.
 */
public class EditAreaActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Header bar whose height, plus the status bar height, sets where the popup menu drops down.
     */
    private RelativeLayout topContainer;
    private TextView saveTV;
    /**
     * Area header: clicking it opens the popup menu, and its background shows the chosen
     * background image.
     */
    private RelativeLayout relativeLayout1;
    private TextView nameTV;
    private ImageView iconIV;
    /**
     * This device section, with separateView and recyclerView, is made visible only once a place
     * exists, either in edit mode or after an add succeeds.
     */
    private RelativeLayout relativeLayout2;
    private View separateView;
    private RecyclerView recyclerView;
    private AreaDeviceAdapter adapter;
    private TopPopupWindow popupWindow;

    /**
     * Rows shown by the adapter; the reply to code 2 replaces the whole list, and its Ids are sent
     * to the device selection screen.
     */
    private List<TerminalModel> terminalModels;
    /**
     * Row index of the device the user chose to remove; set in onDeleteClick and read by the
     * dialog's confirm and by the code 3 reply; -1 until a row is chosen.
     */
    private int mPosition = -1;

    // 编辑的区域ID
    private String placeId;
    /**
     * Set from the extra or the name dialog; an add is skipped while it is empty. picture and
     * backPicture hold decimal indexes into AppConfig.areaIcons1 and AppConfig.areaBGIcons, which
     * onCreate parses with Integer.valueOf.
     */
    private String placeName;
    // 背景图片
    private String backPicture = "0";
    // 区域图片
    private String picture = "11";
    // 区域是否已添加成功
    private boolean placeAdded = false;

    /**
     * Created on the thread that builds the activity, so replies are handled on the main thread;
     * message.obj carries the response body string.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int type = message.what;

            switch (type) {
                // Add (0) and edit (1) replies share the same parsing; a status of 1 means
                // failure, and the server's message is shown as a toast.
                case 0:
                case 1:
                    // 同步更新区域或添加区域
                    String result = (String) message.obj;
                    LogUtil.i("EditAreaActivity/handleMessage1-->" + result);

                    int status = JsonUtil.parseJsonInt(result);
                    // 请求失败
                    if (status == 1) {
                        String errorMsg = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg);
                        return;
                    }

                    // The saved place is read from the "ApplicationPlace" key; if parsing gives
                    // null, neither branch below runs.
                    PlaceModel placeModel = JsonUtil.parseDataObject(result, "ApplicationPlace", new TypeToken<PlaceModel>() {
                    });
                    if (placeModel != null) {
                        LogUtil.i("EditAreaActivity/handleMessage-->" + placeModel);

                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "添加成功");

                        // In edit mode, the matching cached PlaceModel in placeModels gets the
                        // returned name and pictures, so other screens see the change without
                        // reloading; then the screen closes with RESULT_OK.
                        if (!TextUtils.isEmpty(placeId)) {
                            List<PlaceModel> list = MainApplication.getInstance().placeModels;
                            for (PlaceModel model : list) {
                                if (placeId.equals(model.Id)) {
                                    model.PlaceName = placeModel.PlaceName;
                                    model.Picture = placeModel.Picture;
                                    model.BackPicture = placeModel.BackPicture;
                                    break;
                                }
                            }
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // After an add the screen stays open and shows the device section, so
                            // devices can be attached to the new place. placeAdded makes
                            // backHandler report RESULT_OK later.
                            placeAdded = true;
                            // Keeping the new Id turns the next Save into an edit and gives the
                            // device query and device selection an AreaId.
                            placeId = placeModel.Id;

                            relativeLayout2.setVisibility(View.VISIBLE);
                            separateView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);

                            MainApplication.getInstance().placeModels.add(placeModel);
                        }
                    }
                    // Other screens read this flag to know that the place list changed.
                    MainApplication.getInstance().isRefresh = true;
                    break;

                case 2:
                    // 获取区域下的所有设备
                    result = (String) message.obj;
                    LogUtil.i("EditAreaActivity/handleMessage2-->" + result);

                    status = JsonUtil.parseJsonInt(result);
                    // 请求失败
                    if (status == 1) {
                        String errorMsg = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg);
                        return;
                    }

                    // Devices come from the "ApplicationTerminal" key, and entries with Sid 0 are
                    // dropped. For example, devices with Sid 5, 0 and 7 give two rows.
                    List<TerminalModel> list = JsonUtil.parseDataObject(result, "ApplicationTerminal", new TypeToken<List<TerminalModel>>() {
                    });
                    // A fresh list is built on each reply, so mPosition later indexes this list,
                    // not the one the adapter was built with.
                    terminalModels = new ArrayList<>();
                    if (list != null && list.size() > 0) {
                        for (TerminalModel model : list) {
                            if (model.Sid == 0) {
                                continue;
                            }
                            terminalModels.add(model);
                        }
                    }
                    adapter.setTerminalModels(terminalModels);
                    break;

                case 3:
                    // 为设备更换区域
                    result = (String) message.obj;
                    LogUtil.i("EditAreaActivity/handleMessage3-->" + result);

                    status = JsonUtil.parseJsonInt(result);
                    // 请求失败
                    if (status == 1) {
                        String errorMsg = JsonUtil.parseJsonString(result);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, errorMsg);
                        return;
                    }

                    MainApplication.getInstance().isRefresh = true;

                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "删除成功");

                    // mPosition must still point to the same row when this reply arrives; the list
                    // is not reloaded, only this row is removed locally.
                    terminalModels.remove(mPosition);
                    adapter.setTerminalModels(terminalModels);
                    break;

                // Code 4 reports a timeout and code -1 a failed request; neither changes any
                // state.
                case 4:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "网络连接超时");
                    break;

                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
            }
        }
    };

    /**
     * 为设备更换区域
     */
    private void appTerminalPlaceUpdate(String terminalId, String placeId) {
        // Posts the device Id as Tid and the target place as PlaceId, with reply code 3; the
        // placeId parameter hides the field of the same name.
        LogUtil.i("EditAreaActivity/appTerminalPlaceUpdate-->" + terminalId);
        LogUtil.i("EditAreaActivity/appTerminalPlaceUpdate-->" + placeId);

        FormBody formBody = new FormBody.Builder()
                .add("Tid", terminalId)
                .add("PlaceId", placeId)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_AppTerminalPlaceUpdate, mHandler, 3);
    }

    /**
     * 添加区域
     */
    private void applicationPlaceAdd() {
        // 添加区域时，获取选中的应用Id
        String appId = TextUtils.isEmpty(MainApplication.getInstance().tempAppId)
                ? MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId;
        // The selected app comes from tempAppId, or currentAppId when that is empty. If the app,
        // name or either picture index is empty, nothing is sent and no message is shown, e.g.
        // when Save is tapped before a name is entered.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placeName) || TextUtils.isEmpty(backPicture) || TextUtils.isEmpty(picture)) {
            return;
        }
        LogUtil.i("EditAreaActivity/applicationPlaceAdd-->" + placeName);
        LogUtil.i("EditAreaActivity/applicationPlaceAdd-->" + backPicture);
        LogUtil.i("EditAreaActivity/applicationPlaceAdd-->" + picture);

        // FatherId, Grade and Order are sent as fixed values; the reply comes back to mHandler as
        // code 0.
        FormBody formBody = new FormBody.Builder()
                .add("ApplicationId", appId)
                .add("FatherId", "0")
                .add("PlaceName", placeName)
                .add("BackPicture", backPicture)
                .add("Picture", picture)
                .add("Grade", "1")
                .add("Order", "0")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationPlaceAdd, mHandler, 0);
    }

    /**
     * 更新区域
     */
    private void applicationPlaceEdit() {
        // Only the app Id is checked here; the name and pictures come from the loaded model or
        // from later edits.
        String appId = TextUtils.isEmpty(MainApplication.getInstance().tempAppId)
                ? MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId;
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        LogUtil.i("EditAreaActivity/applicationPlaceEdit-->" + appId);
        LogUtil.i("EditAreaActivity/applicationPlaceEdit-->" + placeId);
        LogUtil.i("EditAreaActivity/applicationPlaceEdit-->" + placeName);
        LogUtil.i("EditAreaActivity/applicationPlaceEdit-->" + backPicture);
        LogUtil.i("EditAreaActivity/applicationPlaceEdit-->" + picture);

        // Same fields as an add, plus Id, so the server updates the existing place; the reply is
        // code 1.
        FormBody formBody = new FormBody.Builder()
                .add("Id", placeId)
                .add("ApplicationId", appId)
                .add("FatherId", "0")
                .add("PlaceName", placeName)
                .add("BackPicture", backPicture)
                .add("Picture", picture)
                .add("Grade", "1")
                .add("Order", "0")
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationPlaceEdit, mHandler, 1);
    }

    /**
     * 查询区域下的所有设备
     */
    private void applicationTerminalQuery() {
        // 获取选中的应用Id
        String appId = TextUtils.isEmpty(MainApplication.getInstance().tempAppId)
                ? MainApplication.getInstance().currentAppId : MainApplication.getInstance().tempAppId;
        // Queries devices with placeId as AreaId; the code 2 reply replaces terminalModels.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        FormBody formBody = new FormBody.Builder()
                .add("ApplicationId", appId)
                .add("AreaId", placeId)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_ApplicationTerminalQuery, mHandler, 2);
    }

    /**
     * 处理返回
     */
    private void backHandler() {
        // RESULT_OK only signals a place created on this screen; a successful edit already
        // finishes with RESULT_OK from the handler.
        if (placeAdded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showDeleteDialog() {
        // Not cancelable, so only the two buttons close it; mPosition must already be set by
        // onDeleteClick.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        TextView contentTV = (TextView) dialog.findViewById(R.id.message_tv);
        contentTV.setText("是否在当前区域中移除此设备？");

        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // A device is removed from this area by moving it to the first cached place with
                // First == 1. If no cached place has that flag, no request is sent.
                List<PlaceModel> placeModels = MainApplication.getInstance().placeModels;
                for (PlaceModel model : placeModels) {
                    if (model.First == 1) {
                        appTerminalPlaceUpdate(terminalModels.get(mPosition).Id, model.Id);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Inflates a card with a title and an edit field and shows it in an AlertDialog; the field
     * starts with the current name.
     */
    private void showEditNameDialog() {
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.common_editview_dialog_cv, null);
        TextView titleTV = (TextView) cardView.findViewById(R.id.title_tv);
        final EditText contentET = (EditText) cardView.findViewById(R.id.content_et);

        titleTV.setText("区域名称");
        contentET.setHint("请输入区域名称");

        if (!TextUtils.isEmpty(placeName)) {
            contentET.setText(placeName);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        // builder.show() creates and shows the dialog in one call; the returned dialog is what the
        // buttons dismiss.
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        contentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String content = editable.toString();
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }

                    // The text is cut with StringUtil.getLimitSubstring at limit 16; if the result
                    // differs, it replaces the content and the cursor moves to the end. setText
                    // fires this watcher again, and that call returns once the result equals the
                    // content.
                    String str = StringUtil.getLimitSubstring(content, 16);
                    if (TextUtils.isEmpty(str) || str.equals(content)) {
                        return;
                    }

                    contentET.setText(str);
                    contentET.setSelection(str.length());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cardView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cardView.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed before use; a blank entry leaves the dialog open and the
                // header unchanged.
                placeName = contentET.getText().toString().trim();
                if (TextUtils.isEmpty(placeName)) {
                    return;
                }

                dialog.dismiss();

                nameTV.setText(placeName);
            }
        });
    }

    /**
     * type 0 picks the area icon from a 4-column grid, and type 1 picks the background from a
     * divided vertical list. IconAdapter gets the same type.
     */
    private void showSelectIconDialog(final int type) {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.common_recyclerview_dialog, null);

        RecyclerView iconRecyclerView = (RecyclerView) view.findViewById(R.id.icon_rv);
        IconAdapter iconAdapter = new IconAdapter(type);
        iconRecyclerView.setAdapter(iconAdapter);

        RecyclerView.LayoutManager layoutManager = (type == 1 ? new LinearLayoutManager(this) : new GridLayoutManager(this, 4));
        iconRecyclerView.setLayoutManager(layoutManager);
        
        if (type == 1) {
            CommonItemDecoration itemDecoration = new CommonItemDecoration(this, 1);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape));
            iconRecyclerView.addItemDecoration(itemDecoration);
        }

        //设置RecyclerView的动画,默认使用DefaultItemAnimator()
        iconRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //点击事件
        iconAdapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position is stored as a string index and the preview is updated at
                // once; nothing is sent until Save.
                dialog.dismiss();
                if (type == 0) {
                    picture = String.valueOf(position);

                    iconIV.setImageResource(AppConfig.areaIcons1[position]);
                } else if (type == 1) {
                    backPicture = String.valueOf(position);

                    relativeLayout1.setBackgroundResource(AppConfig.areaBGIcons[position]);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        // The sheet is pinned to the bottom, as wide as the screen and half its height.
        dialog.setContentView(view);
        //获得dialog的window窗口
        Window window = dialog.getWindow();
        //设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = ScreenUtil.getScreenWidth(this);
        //设置窗口高度
        lp.height = ScreenUtil.getScreenHeight(this) / 2;
        //将属性设置给窗口
        window.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 0x1000 is the request code of the device selection screen; after it returns OK, the
            // device list is queried again.
            if (requestCode == 0x1000) {
                applicationTerminalQuery();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_iv:
                backHandler();
                break;

            case R.id.save_tv:
                if (TextUtils.isEmpty(placeId)) {
                    // 添加区域
                    applicationPlaceAdd();
                } else {
                    // 更新区域
                    applicationPlaceEdit();
                }
                break;

            case R.id.area_container_rel:
                // 把背景变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.8f;
                getWindow().setAttributes(lp);

                // The menu drops below the header, offset by the header height plus the status bar
                // height.
                int top = topContainer.getHeight() + ScreenUtil.getStatusHeight(this);
                LogUtil.i("EditAreaActivity/onClick-->" + top + "/" + topContainer.getHeight());
                // 下拉菜单展示位置
                popupWindow.showPopupWindow(topContainer, top);
                break;

            case R.id.iv_device_add:
                // Current device Ids are passed as "args2", together with "args1" = 1 and placeId
                // as "args3", to the selection screen.
                ArrayList<String> deviceIds = new ArrayList<>();
                for (TerminalModel model : terminalModels) {
                    deviceIds.add(model.Id);
                }
                LogUtil.i("EditAreaActivity/onClick-->" + deviceIds.toString());

                // 选择设备界面
                Intent intent = new Intent(this, SelectDeviceActivity.class);
                intent.putExtra("args1", 1);
                intent.putStringArrayListExtra("args2", deviceIds);
                intent.putExtra("args3", placeId);
                startActivityForResult(intent, 0x1000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_area);

        topContainer = (RelativeLayout) findViewById(R.id.edit_area_top_container_rel);
        ImageView backIV = (ImageView) findViewById(R.id.back_iv);
        saveTV = (TextView) findViewById(R.id.save_tv);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.area_container_rel);
        nameTV = (TextView) findViewById(R.id.tv_name);
        iconIV = (ImageView) findViewById(R.id.iv_pic);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.device_container_rel);
        separateView = findViewById(R.id.separate_view);
        ImageView addDeviceIV = (ImageView) findViewById(R.id.iv_device_add);

        // The list is created before the adapter so the adapter starts with an empty list rather
        // than null.
        terminalModels = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.device_rv);
        adapter = new AreaDeviceAdapter(terminalModels);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        CommonItemDecoration1 itemDecoration = new CommonItemDecoration1(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.common_recycleview_divider_shape1));
        recyclerView.addItemDecoration(itemDecoration);

        Intent intent = getIntent();
        // The presence of the extra selects edit mode; without it the fields keep their defaults
        // and the device section is not shown.
        if (intent.hasExtra("args1")) {
            PlaceModel placeModel = (PlaceModel) intent.getSerializableExtra("args1");
            if (placeModel != null) {
                placeId = placeModel.Id;
                placeName = placeModel.PlaceName;
                backPicture = placeModel.BackPicture;
                picture = placeModel.Picture;

                // The stored picture strings are parsed as indexes into the icon and background
                // arrays.
                iconIV.setImageResource(AppConfig.areaIcons1[Integer.valueOf(picture)]);
                nameTV.setText(placeName);
                relativeLayout1.setBackgroundResource(AppConfig.areaBGIcons[Integer.valueOf(backPicture)]);

                relativeLayout2.setVisibility(View.VISIBLE);
                separateView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                applicationTerminalQuery();
            }
        }

        backIV.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        relativeLayout1.setOnClickListener(this);
        addDeviceIV.setOnClickListener(this);

        adapter.setOnItemListener(new OnItemOperationListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onSwitchClick(int position) {

            }

            @Override
            public void onDeleteClick(int position) {
                LogUtil.i("EditAreaActivity/onDeleteClick-->" + position);
                mPosition = position;
                showDeleteDialog();
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        // Menu position 0 edits the name, 1 picks the icon, and any other position picks the
        // background.
        popupWindow = new TopPopupWindow(this);
        popupWindow.setOnSelectItemListener(new TopPopupWindow.OnSelectItemListener() {
            @Override
            public void selectItem(int pos) {
                if (pos == 0) {
                    // 修改区域名称
                    showEditNameDialog();
                } else if (pos == 1) {
                    // 选择图标
                    showSelectIconDialog(0);
                } else {
                    // 选择背景
                    showSelectIconDialog(1);
                }
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                lp1.alpha = 1.0f;
                getWindow().setAttributes(lp1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops reply messages already queued, so they are not handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key goes through backHandler, so a place added here still reports
            // RESULT_OK.
            backHandler();
        }
        return super.onKeyDown(keyCode, event);
    }
}
