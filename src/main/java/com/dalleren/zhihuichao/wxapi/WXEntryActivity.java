/*
 * Receives callbacks from the shared iwxapi instance held on MainApplication. Each incoming intent
 * goes to handleIntent with this activity as handler, which calls back onReq or onResp. Responses
 * are stored on the application singleton as baseResp and wxCode for other code to read. The
 * activity then finishes once a known result code arrives.
 */
package com.dalleren.zhihuichao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.util.LogUtil;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result means the intent held nothing to dispatch, so the activity closes at
        // once.
        boolean handled = MainApplication.getInstance().iwxapi.handleIntent(getIntent(), this);
        LogUtil.i("WXEntryActivity/onCreate-->"+handled);
        if (!handled) {
            finish();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the callback now
        // being handled.
        setIntent(intent);
        MainApplication.getInstance().iwxapi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        LogUtil.i("WXEntryActivity/onReq-->" + req);
        finish();
    }


    @Override
    public void onResp(final BaseResp baseResp) {
        LogUtil.i("WXEntryActivity/onResp-->" + baseResp.getType());
        if (baseResp != null) {
            MainApplication.getInstance().baseResp = baseResp;
            // The response is read as an authorization result, and its code field is kept as
            // wxCode.
            MainApplication.getInstance().wxCode = ((SendAuth.Resp)baseResp).code;
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtil.i("WXEntryActivity/onResp-->onResp: 成功");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.i("WXEntryActivity/onResp-->onResp: 用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                LogUtil.i("WXEntryActivity/onResp-->onResp: 发送请求被拒绝");
                finish();
            }
            break;
            default:
                break;
        }

    }
}
