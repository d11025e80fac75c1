/*
 * Scans a QR code either from the live camera, through a CaptureFragment, or from an image picked
 * in the gallery, and both paths report to the same analyzeCallback. A successful decode stores
 * the text in qrCode and, one second later, the handler returns it as the "args1" extra with
 * RESULT_OK and finishes the activity. A Timer started in onCreate requests camera autofocus every
 * three seconds and is cancelled in onDestroy.
 */
package com.dalleren.zhihuichao;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uuch.android_zxinglibrary.ImageUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.camera.CameraManager;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code 0 for the gallery pick, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 0;

    private CaptureFragment captureFragment;
    private String qrCode;
    /**
     * True means the flash is off, so the next tap on the light icon turns it on.
     */
    private boolean mFlashing = true;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Handler处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 returns the scan result to the caller, and what 1 logs messages delivered
            // with the autofocus requests.
            switch (msg.what) {
                case 0://返回数据
                    Intent intent = new Intent();
                    intent.putExtra("args1",qrCode);
                    ScanActivity.this.setResult(RESULT_OK,intent);
                    ScanActivity.this.finish();
                    break;
                case 1:
                    LogUtil.i("ScanActivity/handleMessage2-->"+msg.obj);
                    break;
            }
        }
    };

    /**
     * 扫描成功结果监听
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            LogUtil.i("ScanActivity/onAnalyzeSuccess-->"+result);
            // The result is kept in a field because the delayed what-0 message, not this callback,
            // builds the reply intent.
            qrCode = result;
            mHandler.sendEmptyMessageDelayed(0,1000);
        }

        @Override
        public void onAnalyzeFailed() {
            // A decode failure closes the screen immediately after the toast, returning no result.
            LogUtil.i("ScanActivity/onAnalyzeFailed-->");
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"解析二维码失败");
            finish();
        }
    };

    /**
     * 状态栏颜色
     *
     * @param color
     */
    private void setStatusBarColor(String color) {
        // The status bar is made translucent and a placeholder view is sized to its height, so the
        // layout sits below it while showing the given colour.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View statusBarView = findViewById(R.id.status_bar_view);
        statusBarView.setBackgroundColor(Color.parseColor(color));
        statusBarView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusBarView.getLayoutParams();
        statusParams.height = ScreenUtil.getStatusHeight(this);
        statusBarView.setLayoutParams(statusParams);
        // Clears any system UI flags on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 处理二维码扫描结果
         */
        LogUtil.i("ScanActivity/onActivityResult-->"+requestCode);
        // Only gallery picks are handled; other request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            //处理从相册选取的图片
            if (resultCode == RESULT_OK) {
                // A result with no data ends handling without a toast or result.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                LogUtil.i("ScanActivity/onActivityResult-->"+uri.getPath());
                try {
                    // The picked URI is resolved to a file path and decoded with the same callback
                    // the camera uses, so success and failure behave identically.
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), analyzeCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.gallery_tv:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                break;
            case R.id.light_iv:
                // Each tap flips mFlashing and sets the light to the opposite state.
                if (mFlashing) {
                    mFlashing = false;
                    // 开闪光灯
                    CodeUtils.isLightEnable(true);
                } else {
                    mFlashing = true;
                    // 关闪光灯
                    CodeUtils.isLightEnable(false);

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        // Alpha 00 makes the placeholder colour fully transparent.
        setStatusBarColor("#00FFFFFF");
        ImageView backIV = findViewById(R.id.back_iv);
        TextView galleryTV = findViewById(R.id.gallery_tv);
        ImageView lightIV = findViewById(R.id.light_iv);
        backIV.setOnClickListener(this);
        galleryTV.setOnClickListener(this);
        lightIV.setOnClickListener(this);
        /**
         * 执行扫面Fragment的初始化操作
         */
        captureFragment = new CaptureFragment();
        // Gives the scan fragment the custom camera layout, then wires it to analyzeCallback
        // before it is attached.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.i("ScanActivity/run-->");
                CameraManager.get().requestAutoFocus(mHandler,1);
            }
        };
        // The first autofocus request runs after 2000 ms and then repeats every 3000 ms on the
        // Timer's own thread.
        timer.schedule(timerTask,2000,3000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("ScanActivity/onStart-->");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("ScanActivity/onStop-->");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("ScanActivity/onDestroy-->");
        // Both the Timer and its task are cancelled and cleared, so autofocus requests stop once
        // the screen is gone.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }
}
