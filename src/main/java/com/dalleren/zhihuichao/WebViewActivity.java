/*
 * Shows a titled block of text chosen by the args1 extra: 0, which is also the default when the
 * extra is absent, shows the user_protocol string, and any other value shows secret_statement.
 * SplashActivity passes 1. The back icon closes the screen.
 */
package com.dalleren.zhihuichao;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dalleren.zhihuichao.base.BaseWhiteActivity;

public class WebViewActivity extends BaseWhiteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        int args_type = getIntent().getIntExtra("args1", 0);

        TextView titleTV = findViewById(R.id.tv_title);
        TextView infoTV = findViewById(R.id.tv_content);
        // Lets the TextView scroll its long text by itself, without being wrapped in a ScrollView.
        infoTV.setMovementMethod(ScrollingMovementMethod.getInstance());

        titleTV.setText(args_type == 0 ? "服务协议" : "隐私政策");
        infoTV.setText(getString(args_type == 0 ? R.string.user_protocol : R.string.secret_statement));

        findViewById(R.id.iv_webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
