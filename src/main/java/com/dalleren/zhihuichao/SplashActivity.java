/*
 * Entry screen that either routes straight to login or main, or first shows guide pages. A stored
 * guide flag decides which. When the flag is set, after 100 ms it checks the first-login flag, the
 * stored login time and the stored user's uid, then opens LoginActivity or MainActivity. When the
 * flag is not set, a three-page pager shows guide images and the last page reveals an open button
 * that brings up an authorization dialog. Agreeing stores the guide flag, so the next launch takes
 * the fast path. loginSuccess and loginSuccessHandler turn a server response into the shared
 * UserInfo, store the login time and open the main screen.
 */
package com.dalleren.zhihuichao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.dalleren.zhihuichao.base.BaseWhiteActivity;
import com.dalleren.zhihuichao.model.AuthorInfo;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseWhiteActivity {

    /**
     * Source of the fallback avatar, name and gender in loginSuccessHandler; no code in this class
     * assigns it.
     */
    private AuthorInfo authorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar.
        fullScreen(SplashActivity.this);
        setContentView(R.layout.activity_splash);
        ViewPager vpPager = findViewById(R.id.guide_pager);

        // True only after the user has agreed in the authorization dialog, which is where the flag
        // is stored.
        boolean isGuide = SharedUtil.getGuide(MainApplication.getInstance().mContext);

        LogUtil.i("SplashActivity/onCreate-->"+isGuide);
        // Read once here and captured by the delayed runnable, so the routing uses the user as it
        // was when the screen was created.
        UserInfo userInfo = MainApplication.getInstance().getUserInfo();
        if (isGuide) {
            vpPager.setVisibility(View.GONE);
            // Posting through the pager queues the routing on the UI thread; the pager is hidden,
            // not removed, so it still carries the callback.
            vpPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A stored login time of zero is treated as no login on record.
                    Long loginTime = SharedUtil.getLoginTimeParam(MainApplication.getInstance().mContext);
                    Boolean firstLogin = SharedUtil.getFirstLogin(MainApplication.getInstance().mContext);
                    String uid = "";
                    if (userInfo != null) {
                        uid = userInfo.uid;
                    }
                    // 登录超过7天后需要重新登录
                    Long loginFailTime = System.currentTimeMillis() - loginTime - 1000 * 60 * 60 * 24 * 7;

                    LogUtil.i("SplashActivity/onCreate-->" + loginTime + "/" + loginFailTime + "/" + uid);

                    // Any one of these conditions leads to login; only a non-first login within 7
                    // days with a stored, non-empty uid reaches the main screen.
                    if (firstLogin || loginTime == 0L || loginFailTime > 0 || userInfo == null
                            || TextUtils.isEmpty(uid)) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    }

                    // Finishing removes the splash screen from the back stack, so pressing back on
                    // the next screen does not return here.
                    SplashActivity.this.finish();
                }
            }, 100);
        } else {
            // The array length sets both the page count and which page counts as last.
            final int[] guideImages = new int[] {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

            final TextView openTV = findViewById(R.id.open_tv);

            vpPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return guideImages.length;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // Each page's key object is its ImageView itself, so identity comparison is
                    // enough.
                    return view == o;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView guideIV = new ImageView(SplashActivity.this);
                    guideIV.setImageResource(guideImages[position]);
                    guideIV.setScaleType(ImageView.ScaleType.FIT_XY);
                    container.addView(guideIV);
                    return guideIV;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object view) {
                    container.removeView((View) view);
                }
            });
            vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // The open button shows only on the last page (index 2 of 3) and hides again
                    // if the user swipes back.
                    if (i == guideImages.length - 1) {
                        openTV.setVisibility(View.VISIBLE);
                    } else {
                        openTV.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            openTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showAuthorizationDialog();
                }
            });
        }
    }

    private void showAuthorizationDialog() {
        MessageDialog.show(SplashActivity.this, "提示", getString(R.string.authorization), "同意", "不同意")
                .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // The cancel button opens WebViewActivity with args1 of 1, which makes it
                        // show the privacy text; the splash screen stays underneath.
                        Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                        intent.putExtra("args1", 1);
                        startActivity(intent);
                        return false;
                    }
                })
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Storing the guide flag makes later launches skip the pages and the
                        // dialog.
                        SharedUtil.putGuide(MainApplication.getInstance().mContext, true);
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        SplashActivity.this.finish();
                        return false;
                    }
                });
    }

    private void fullScreen(Activity activity) {
        // API 21 and later use layout flags with a transparent status bar colour; API 19 and 20
        // use the translucent-status window flag; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    private void loginSuccess(String str) {
        LogUtil.i("handleMessage1-->" + str);
        // The integer JsonUtil reads from the response decides the branch: 1 shows the returned
        // message, 0 is treated as success, and any other value shows a generic error.
        if (JsonUtil.parseJsonInt(str) == 1) {
            ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(str));
        } else if (JsonUtil.parseJsonInt(str) == 0) {
            loginSuccessHandler(str, false);
        } else {
            ToastUtil.showCenterToast(SplashActivity.this, "未知错误");
        }
    }

    private void loginSuccessHandler(String str, boolean isAvatarNeed) {
        LogUtil.i("LoginActivity/loginSuccessHandler-->"+isAvatarNeed);
        try {
            // A missing data object throws JSONException, which is only logged, so no navigation
            // happens. Missing fields read as empty strings or 0 because of optString and optInt.
            JSONObject jsonObject = new JSONObject(str).getJSONObject("data");
            // Fills in the shared UserInfo instance and stores it back with setUserInfo below.
            UserInfo userInfo = MainApplication.getInstance().getUserInfo();
            userInfo.avatar = jsonObject.optString("avatar");
            if (authorInfo != null) {
                userInfo.otherAvatar = authorInfo.getUrl_pic();
            }
            userInfo.nick = jsonObject.optString("nick");
            userInfo.gender = jsonObject.optString("gender");
            userInfo.phonenum = jsonObject.optString("phonenum");
            userInfo.uid = jsonObject.optString("uid");
            userInfo.qq = jsonObject.optInt("qq");
            userInfo.wb = jsonObject.optInt("wb");
            userInfo.wx = jsonObject.optInt("wx");
            // Only when isAvatarNeed is true are empty fields filled from authorInfo.
            if (isAvatarNeed) {
                if (TextUtils.isEmpty(userInfo.gender)) {
                    userInfo.gender = authorInfo.getOthergender();
                }
                if (TextUtils.isEmpty(userInfo.nick)) {
                    userInfo.nick = authorInfo.getOthername();
                }
                if (TextUtils.isEmpty(userInfo.gender)) {
                    userInfo.gender = authorInfo.getOthergender();
                }
            }

            // Sets the first-login flag to false and records the login time, which the splash
            // routing reads on the next launch for its 7-day check.
            SharedUtil.putFirstLogin(false);
            SharedUtil.putLoginTimeParam(MainApplication.getInstance().mContext, System.currentTimeMillis());
            MainApplication.getInstance().setUserInfo(userInfo);
            LogUtil.i("LoginActivity/loginSuccessHandler-->"+userInfo.toString());

            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            LogUtil.i("LoginActivity/JSONException-->" + e.getMessage());
            e.printStackTrace();
        }
    }
}
