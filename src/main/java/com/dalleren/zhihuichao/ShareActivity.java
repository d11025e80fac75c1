/*
 * Shows a QR code for a fixed link and lets the user either save it as a picture or share it to a
 * few chat apps. onCreate builds the bitmap once into mBitmap, which both the save button and the
 * share radio button read. Sharing writes the bitmap to a new file in the public Pictures
 * directory and turns it into a URI suited to the API level. It then asks the package manager
 * which activities accept an image ACTION_SEND, keeps only activities whose class names are on a
 * fixed list, and offers those through a chooser. Saving writes a JPEG under DCIM, registers it
 * with the media store and asks the media scanner to index it. shareVideo runs the same query,
 * filter and chooser path for a fixed video file.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView qrCodeIV;
    /**
     * QR image made in createQRCode and kept for the activity's lifetime; null until then, and
     * both the save and share paths return without doing anything while it is null.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ImageView backIV = findViewById(R.id.back_share);
        qrCodeIV = findViewById(R.id.qrcode_iv);
        RadioGroup shareRG = findViewById(R.id.share_radiogroup);
        RadioButton qrRB = findViewById(R.id.rb_share_qr);
        // The save button uses the id bt_login_login, and onClick dispatches on that same id.
        Button saveBT = findViewById(R.id.bt_login_login);
        //生产二维码
        createQRCode();

        backIV.setOnClickListener(this);
        saveBT.setOnClickListener(this);

        shareRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int chkId) {
                switch (chkId) {
                    default:
                        break;
                }
            }
        });
        // Sharing hangs off the radio button's click rather than the group's checked-change
        // callback, so tapping the button again while it is already checked still starts a share.
        qrRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareQRCodeHandler();
            }
        });
    }

    private void createQRCode() {
        String content = "http://wap.app.example/index/app.html";
        // The QR image is 160dp square, converted to pixels for this screen, and the launcher icon
        // is passed as the image argument to CodeUtils.createImage.
        mBitmap = CodeUtils.createImage(content,
                ScreenUtil.dip2px(this, 160),
                ScreenUtil.dip2px(this, 160),
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        qrCodeIV.setImageBitmap(mBitmap);
    }

    /**
     * Writes bm to Pictures/<bitName>.jpg and returns a URI that another app can open. Returns
     * null when FileNotFoundException or IOException is thrown, and the caller treats null as a
     * reason to stop.
     */
    private static Uri saveBitmap(Bitmap bm, final String bitName) {
        Uri uri = null;
        try {
            File f = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), bitName + ".jpg");

            LogUtil.i("ShareActivity/saveBitmap-->" + f.getPath());

            // Creates the parent directories and an empty file when the file is missing; an
            // existing file is overwritten, because FileOutputStream truncates it.
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于7.0
                uri = FileProvider.getUriForFile(MainApplication.getInstance().mContext, MainApplication.getInstance().mContext.getPackageName() + ".fileprovider", f);
            } else {//小于7.0
                // Below API 24 the plain file URI is accepted by receiving apps.
                uri = Uri.fromFile(f);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 将bitmap保存在SD卡上
     *
     * @param bitmap  要保存的图片
     * @param bitmap2 文件名
     */
    private void saveBitmapToSD(Bitmap bitmap, final String bitmap2) {
        // bitmap2 is the whole file name, extension included, such as IMG_ followed by a 14-digit
        // timestamp and .jpg. One device brand gets DCIM/Camera and all others get the DCIM root.
        String saveUrl = "";
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            saveUrl = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + bitmap2;
        } else { // Meizu 、Oneplus or other
            saveUrl = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + bitmap2;
        }
        File bitmapFile = new File(saveUrl);
        // A file with the same name is deleted first so the new image replaces it; with
        // second-resolution names this only happens when two saves fall in the same second.
        if (bitmapFile.exists()) {
            bitmapFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
                // insertImage adds the saved file to the media store as an image entry titled with
                // the file name, so galleries that read the store can list it.
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmapFile.getAbsolutePath(),
                        bitmap2, null);
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveUrl)));
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "保存成功");
        } catch (FileNotFoundException e) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "保存失败");
            e.printStackTrace();
        } catch (IOException e) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "保存失败");
            e.printStackTrace();
        }
    }

    /**
     * Each call saves a new file named QR plus the current milliseconds, so repeated shares leave
     * one file each in Pictures.
     */
    private void shareQRCodeHandler() {
        Bitmap bitmap = mBitmap;
        if (bitmap == null) return;
        Uri path = saveBitmap(bitmap, "QR" + System.currentTimeMillis());
        if (path == null) {
            return;
        }

        LogUtil.i("ShareActivity/shareQRCodeHandler-->" + path.getPath());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, path);

        PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY returns only activities that take the implicit intent with the
        // default category, which is what a chooser can launch.
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (activityList.isEmpty()) {
            ToastUtil.showCenterToast(ShareActivity.this, "找不到该分享应用组件");
            return;
        }

        List<Intent> targetedShareIntents = new ArrayList<>();
        // Each match becomes an explicit intent aimed at that exact activity, and only three fixed
        // activity class names are kept. For example, if the query returns five activities and two
        // match, two intents go on.
        for (ResolveInfo resInfo : activityList) {
            //遍历获取选择分享的app信息
            ActivityInfo info = resInfo.activityInfo;

            Intent targetedShareIntent = new Intent();
            targetedShareIntent.setAction(Intent.ACTION_SEND);
            targetedShareIntent.setType("image/*");
            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, path);
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "二维码");
            targetedShareIntent.setPackage(info.packageName);
            targetedShareIntent.setClassName(info.packageName, resInfo.activityInfo.name);
            if (info.name.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                targetedShareIntents.add(targetedShareIntent);
            }
            if (info.name.equals("com.tencent.mm.ui.tools.ShareImgUI") || info.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                targetedShareIntents.add(targetedShareIntent);
            }
        }
        if (targetedShareIntents.size() <= 0) {
            ToastUtil.showCenterToast(ShareActivity.this, "找不到该分享应用组件");
            return;
        }
        // createChooser needs one main target, so the first filtered intent is removed to become
        // it and the rest go in EXTRA_INITIAL_INTENTS. Removing it keeps it from being listed
        // twice. With two matches there is one main target and one extra.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择分享");
        if (chooserIntent == null) {
            ToastUtil.showCenterToast(ShareActivity.this, "找不到该分享应用组件");
            return;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
        try {
            // Request code 1 marks the QR share; onActivityResult only logs it.
            startActivityForResult(chooserIntent, 1);
        } catch (android.content.ActivityNotFoundException ex) {
            ToastUtil.showCenterToast(ShareActivity.this, "找不到该分享应用组件");
            ex.printStackTrace();
        }
    }

    /**
     * Same query, filter and chooser flow as the QR share, but for a fixed file under DCIM/Video,
     * using request code 2. It shows a toast when the file is missing or no activity passes the
     * filter, and returns without a message when the query finds nothing.
     */
    private void shareVideo() {
        File dir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Video/");
        File f = new File(dir, "V90104-155035.mp4");

        LogUtil.i("ShareActivity/shareVideo-->" + f.getPath());

        if (!f.exists()) {
            ToastUtil.showCenterToast(ShareActivity.this, "文件不存在");
            return;
        }

        Uri path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于7.0
            // Same API-level split as saveBitmap, but with the activity itself as the context for
            // the provider lookup.
            path = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", f);
        } else {//小于7.0
            path = Uri.fromFile(f);
        }

        LogUtil.i("ShareActivity/shareVideo-->" + path);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, path);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (activityList.isEmpty()) {
            return;
        }

        List<Intent> targetedShareIntents = new ArrayList<>();
        for (ResolveInfo resInfo : activityList) {
            //遍历获取选择分享的app信息
            ActivityInfo info = resInfo.activityInfo;

            Intent targetedShareIntent = new Intent();
            targetedShareIntent.setAction(Intent.ACTION_SEND);
            targetedShareIntent.setType("audio/*");
            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, path);
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享视频");
            targetedShareIntent.setPackage(info.packageName);
            targetedShareIntent.setClassName(info.packageName, resInfo.activityInfo.name);
            if (info.name.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                targetedShareIntents.add(targetedShareIntent);
            }
            if (info.name.equals("com.tencent.mm.ui.tools.ShareImgUI") ||
                    info.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                targetedShareIntents.add(targetedShareIntent);
            }
        }
        if (targetedShareIntents.size() <= 0) {
            ToastUtil.showCenterToast(ShareActivity.this, "找不到该分享应用组件");
            return;
        }
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择分享");
        if (chooserIntent == null) {
            ToastUtil.showCenterToast(ShareActivity.this, "找不到该分享应用组件");
            return;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
        try {
            startActivityForResult(chooserIntent, 2);
        } catch (android.content.ActivityNotFoundException ex) {
            ToastUtil.showCenterToast(ShareActivity.this, "找不到该分享应用组件");
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code: 1 comes from the QR share and 2 from the video share.
        LogUtil.i("ShareActivity/onActivityResult-->"+requestCode);
    }

    @Override
    public void onClick(View view) {
        // The back icon closes the screen; the save button saves the current QR bitmap under a
        // timestamped name.
        switch (view.getId()) {
            case R.id.back_share:
                finish();
                break;
            case R.id.bt_login_login:

                if (mBitmap != null) {

                    // yyyyMMddHHmmss gives 14 digits, so every name is IMG_ plus those digits plus
                    // .jpg, and saveBitmapToSD uses that name as it is.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    saveBitmapToSD(mBitmap, "IMG_"+df.format(new Date())+".jpg");
                }
                break;
            default:
                break;
        }
    }
}
