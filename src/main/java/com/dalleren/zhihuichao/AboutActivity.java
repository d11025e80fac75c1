/*
 * Shows the about screen: the app version, links to the user agreement and privacy statement, a
 * hotline dial-out and an update check. Tapping the update row shows a loading dialog, arms a
 * 10-second fallback message and requests update info, whose reply reaches mHandler as what 0; a
 * newer version code opens an update dialog. Confirming the update runs the storage permission
 * check, then DownFileHelper downloads url with mHandler, whose -5, -4 and -3 cases open, advance
 * and finish the progress dialog and install the APK. On API 26+, returning from the
 * unknown-sources settings screen or from the install-permission request retries the install.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.util.AppUtil;
import com.dalleren.zhihuichao.util.DownFileHelper;
import com.dalleren.zhihuichao.util.InstallApk;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.PermissionHelper;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseWhiteActivity implements View.OnClickListener {
    private LinearLayout iv_about;

    /**
     * Both storage permissions are checked together before a download on API 23+, and requested
     * with code 1.
     */
    private static final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    private PermissionHelper helper;
    private AlertDialog progressDialog;
    private NumberProgressBar progressBar;
    /**
     * Download link taken from the latest update reply. The update dialog, the permission
     * callbacks and the downloader all read it, and it stays null until a reply with a newer
     * version has been parsed.
     */
    private String url;
    /**
     * Created lazily on the first update-row tap; the -6 and 0 cases call it directly, so they
     * rely on that tap having happened first.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built without a Looper argument, so it binds to the thread creating the activity, the main
     * thread, and every case can touch views. The what code picks the step.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached from the 10-second timeout posted in onClick or the 1-second delay
                // posted when the server version is not newer. Removing pending -6 messages
                // prevents a second toast, and the dismiss is guarded because case 0 may already
                // have closed the dialog.
                case -6:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "已是最新版本");
                    mHandler.removeMessages(-6);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;

                // The update-check reply arrives as a JSON string. Cancelling the pending -6 keeps
                // the timeout from toasting "latest version" after a real answer.
                case 0:
                    loadingDialog.dismiss();
                    mHandler.removeMessages(-6);
                    String jrSt = (String) msg.obj;
                    LogUtil.i("AboutActivity/handleMessage1-->" + jrSt);
                    int state = JsonUtil.parseJsonInt(jrSt);
                    // A state of 1 is treated as a server-side error, and its message is shown
                    // instead of parsing data.
                    if (state == 1) {
                        String message = JsonUtil.parseJsonString(jrSt);
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, message);
                    } else {
                        try {
                            JSONObject data = new JSONObject(jrSt).getJSONObject("data");
                            JSONObject mobileAppUpdateInfo = data.getJSONObject("mobileAppUpdateInfo");
                            String newestVersion = mobileAppUpdateInfo.getString("newestVersion");
                            // Installed version code against the server's newestVersion: installed
                            // 5 with newest "5" posts -6 after 1 s and stops; newest "6" goes on
                            // to the update dialog.
                            if (AppUtil.getVersionCode(AboutActivity.this) >= Integer.valueOf(newestVersion)) {
                                mHandler.sendEmptyMessageDelayed(-6, 1000);
                                return;
                            }

                            url = mobileAppUpdateInfo.getString("downloadUrl");

                            // Display version is cut from the download URL between the last "v"
                            // and the last dot, e.g. ".../app_v2.3.apk" gives "2.3".
                            String version = url.substring(url.lastIndexOf("v") + 1, url.lastIndexOf("."));
                            String releaseNote = mobileAppUpdateInfo.getString("releaseNote");
                            showUpdateDialog(version, releaseNote);
                        } catch (JSONException e) {
                            LogUtil.i("AboutActivity/JSONException-->" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    break;
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                case -2:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "绑定失败，请重试");
                    break;
                // Download finished: the bar is forced full before closing. The APK is expected in
                // the public Downloads folder under MainApplication's apkName, the same path used
                // by the permission and settings callbacks.
                case -3:
                    LogUtil.i("AboutActivity/handleMessage-->111");
                    progressBar.setProgress(progressBar.getMax());
                    progressDialog.dismiss();

                    File apkFile = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            MainApplication.getInstance().apkName);
                    new InstallApk(AboutActivity.this).installApk(apkFile);

                    break;
                // Progress arrives as a Float in obj and is rounded to int. The null check covers
                // progress arriving before -5 has created the bar.
                case -4:
                    if (progressBar != null) {
                        progressBar.setProgress(Math.round((Float) msg.obj));
                    }
                    break;
                // Opens the progress dialog that cases -4 and -3 update and close.
                case -5:
                    showProgressDialog();
                    break;
            }
        }
    };


    /**
     * If any permission is missing, the request goes out with code 1 and the download resumes in
     * onRequestPermissionsResult; otherwise it starts now.
     */
    private void permissionsCheck() {
        boolean allGranted = helper.checkPermissionAllGranted(permissions);
        if (!allGranted) {
            helper.requestPermissionAllGranted(permissions, 1);
        } else {
            new DownFileHelper(AboutActivity.this, mHandler).downFile(url);
        }
    }

    private void permissionsCheckAndDownload() {
        int sdkVersion = Build.VERSION.SDK_INT;

        // Below API 23 permissions are granted at install time, so the download starts directly.
        if (sdkVersion >= 23) {
            permissionsCheck();
        } else {
            new DownFileHelper(AboutActivity.this, mHandler).downFile(url);
        }
    }

    /**
     * Keeps the bar reference for cases -4 and -3. The dialog cannot be cancelled by back or
     * outside touch, so it stays up until case -3 dismisses it; each call replaces both fields.
     */
    private void showProgressDialog() {
        //加载VIEW
        CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.download_dialog_cv, null);
        progressBar = cardView.findViewById(R.id.number_progressbar);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(cardView);
        progressDialog = builder.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    private void showReminderDialog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();
        final TextView message = dialog.findViewById(R.id.message_tv);
        message.setText("是否拨打电话咨询客服？");
        final TextView confirmTv = dialog.findViewById(R.id.confirm_tv);
        confirmTv.setText("拨号");
        confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:555-0100");
                intent.setData(data);
                startActivity(intent);
            }
        });
    }


    /**
     * Cancel only closes the dialog; update closes it and starts the permission-then-download path
     * using the url field set just before this call.
     */
    private void showUpdateDialog(String version, String releaseNote) {
        LogUtil.i("AboutActivity/handleMessage-->" + version);
        LogUtil.i("AboutActivity/handleMessage-->" + url);

        final BaseDialog dialog = new BaseDialog(this);
        dialog.setCancelable(false);
        dialog.config(R.layout.update_dialog_center, false).show();
        final TextView message = dialog.findViewById(R.id.message_tv);
        final TextView content = dialog.findViewById(R.id.content_tv);
        message.setText("检测到最新版本V" + version);
        content.setText(releaseNote);
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.update_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                permissionsCheckAndDownload();
            }
        });
    }

    /**
     * The reply is delivered to mHandler with what 0, where case 0 parses it.
     */
    private void upversion() {
        OkHttpManager.getInstance().get(URLSet.url_upversion_android, mHandler, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10012 comes from the startActivityForResult in the denied branch of request code 2.
        if (requestCode == 10012) {//判断是否是在安装应用未知来源应用权限的界面返回的
            if (Build.VERSION.SDK_INT >= 26) {
                // If installs are now allowed, the downloaded APK is installed; otherwise a prompt
                // asks for REQUEST_INSTALL_PACKAGES with code 2, whose denial opens this settings
                // screen again.
                if (getPackageManager().canRequestPackageInstalls()) {
                    File apkFile = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            MainApplication.getInstance().apkName);
                    new InstallApk(AboutActivity.this).installApk(apkFile);
                } else {
                    final BaseDialog dialog = new BaseDialog(this);
                    dialog.setCancelable(false);
                    dialog.config(R.layout.common_dialog_center, false).show();
                    final TextView message = dialog.findViewById(R.id.message_tv);
                    final TextView confirmTv = dialog.findViewById(R.id.confirm_tv);
                    message.setText("安装应用需要打开未知来源权限，请去设置中开启权限");
                    confirmTv.setText("去设置");
                    confirmTv.setTextColor(ContextCompat.getColor(this, R.color.c17BE9A));
                    dialog.findViewById(R.id.cancel_tv).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    confirmTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String[] perms = {"android.permission.REQUEST_INSTALL_PACKAGES"};
                            ActivityCompat.requestPermissions(AboutActivity.this, perms, 2);
                        }
                    });

                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // The 10-second -6 is posted before the request, so a reply that never comes still
            // ends with a toast and a closed loading dialog; case 0 cancels it.
            case R.id.update_container_rel:
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, 0);
                }
                loadingDialog.setMessage("正在检查...");
                loadingDialog.show();
                mHandler.sendEmptyMessageDelayed(-6, 10000);
                upversion();
                break;
            case R.id.hotline_container_rel:
                showReminderDialog();
                break;
            case R.id.tv_user_protocol:
                // The agreement link passes 0 under "args1"; the privacy link below passes 1.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("args1", 0);
                startActivity(intent);
                break;
            case R.id.tv_secret_statement:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("args1", 1);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageView backIv = findViewById(R.id.back_iv);
        TextView versionTv = findViewById(R.id.version_tv);
        RelativeLayout updateContainerRel = findViewById(R.id.update_container_rel);
        RelativeLayout hotlineContainerRel = findViewById(R.id.hotline_container_rel);
        TextView userProtocolTv = findViewById(R.id.tv_user_protocol);
        TextView secretStatementTv = findViewById(R.id.tv_secret_statement);

        versionTv.setText("V" + AppUtil.getVersionName(this));

        // The string resources hold HTML markup, rendered here as styled text.
        userProtocolTv.setText(Html.fromHtml(getResources().getString(R.string.user_agreement)));
        secretStatementTv.setText(Html.fromHtml(getResources().getString(R.string.privacy_statement)));

        // Created before the listeners are set, so permissionsCheck always has a helper.
        helper = new PermissionHelper(this);

        backIv.setOnClickListener(this);
        updateContainerRel.setOnClickListener(this);
        hotlineContainerRel.setOnClickListener(this);
        userProtocolTv.setOnClickListener(this);
        secretStatementTv.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked; if storage is denied nothing happens and no
            // download starts.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownFileHelper(this, mHandler).downFile(url);
                }
                break;
            case 2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File apkFile = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                            MainApplication.getInstance().apkName);
                    new InstallApk(AboutActivity.this).installApk(apkFile);
                } else {
                    // On denial the unknown-sources settings screen opens, and its return is
                    // handled in onActivityResult under code 10012.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 10012);
                }
                break;
        }
    }

    /**
     * runOnUiThread runs the task immediately when already on the UI thread, otherwise it posts it
     * there.
     */
    public void runOnMain(final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    public void runOnMainDelayed(final Runnable runnable, long delayMillis) {
        // The new Handler uses the calling thread's Looper, so this must be called from a thread
        // that has one; after the delay the task is forwarded to runOnMain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnMain(runnable);
            }
        }, delayMillis);
    }
}
