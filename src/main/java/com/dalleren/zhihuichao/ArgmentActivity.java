/*
 * Shows a fixed agreement page in a WebView with a progress bar and a back button that finishes
 * the activity. initView binds the views and installs both clients, so it must run before the page
 * is loaded. Every link stays inside this WebView and JavaScript stays off. The chrome client
 * hides the bar once progress reaches 100 and otherwise shows the current value.
 */
package com.dalleren.zhihuichao;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalleren.zhihuichao.base.BaseWhiteActivity;

public class ArgmentActivity extends BaseWhiteActivity {
    private ImageView mBack;
    private WebView mWb;
    private ProgressBar pg1;

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_argment_back);
        mWb = (WebView) findViewById(R.id.wb);
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        mWb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps link navigation inside
                // this WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // 不启用javascript
        mWb.getSettings().setJavaScriptEnabled(false);
        mWb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    pg1.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pg1.setProgress(newProgress);//设置进度值
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_argment);
        initView();
        // Runs after initView so the clients and settings are in place before the first load.
        mWb.loadUrl("http://www.vendor.example:8781/api/views/protocol/agreement.html");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArgmentActivity.this.finish();
            }
        });
    }
}
