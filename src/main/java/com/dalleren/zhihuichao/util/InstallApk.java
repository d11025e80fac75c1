/*
 * Starts the system package installer for a downloaded APK file and picks how to hand the file
 * over by Android release. From API 24 the file is shared through a FileProvider content URI with
 * read permission; below that a plain file URI is used. On API 26 and above, if the app may not
 * yet request package installs, a dialog explains this. Its confirm button then asks for the
 * install permission instead of installing.
 */
package com.dalleren.zhihuichao.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.common.BaseDialog;

import java.io.File;

public class InstallApk {
    private Context context;
    public InstallApk(Context context) {
        this.context = context;
    }

    public void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls reports whether the user has allowed this app to install
            // unknown apps. When it is false, no install is attempted on this call.
            if (context.getPackageManager().canRequestPackageInstalls()) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider", and it must match the
                // provider declared in the manifest or getUriForFile fails.
                Uri uri = FileProvider.getUriForFile(context.getApplicationContext(),
                        MainApplication.getInstance().mContext.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                final BaseDialog mDialog = new BaseDialog(context);
                // The dialog is not cancelable, so it closes only through its cancel or confirm
                // view.
                mDialog.setCancelable(false);
                mDialog.config(R.layout.common_dialog_center, false).show();
                TextView mTips = (TextView) mDialog.findViewById(R.id.message_tv);
                TextView mBtn = (TextView) mDialog.findViewById(R.id.confirm_tv);
                String tips = "安装应用需要打开未知来源权限，请去设置中开启权限";
                mTips.setText(tips);
                mBtn.setText("去设置");
                mBtn.setTextColor(ContextCompat.getColor(context, R.color.c17BE9A));
                View noTv = mDialog.findViewById(R.id.cancel_tv);
                noTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
                mBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        String[] permissionsList = new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};
                        // The cast requires the context given to the constructor to be an
                        // Activity. Request code 2 identifies this request in the activity's
                        // permission result callback.
                        ActivityCompat.requestPermissions((Activity) context, permissionsList, 2);
                    }
                });
            }
        } else if (sdkVersion >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    MainApplication.getInstance().mContext.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
