/*
 * Builds the intent WeChat would deliver after an authorization and launches WXEntryActivity with
 * it under Robolectric. It then checks three things: the reply's code landed on the
 * MainApplication singleton, the stored response is the SendAuth.Resp type, and the activity
 * finished itself.
 */
package com.dalleren.zhihuichao;

import android.content.Intent;
import android.os.Bundle;

import com.dalleren.zhihuichao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatsAuthorizationReplyIsKeptForTheLogIn() {
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.code = "0a1b2c";
        reply.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        // The SendAuth reply is written into the bundle first, so the extras carry its code and
        // errCode alongside the message fields added below.
        reply.toBundle(extras);
        // the intent WeChat sends back, signed with the SDK's checksum
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(MainApplication.getInstance(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"));

        // setup() runs create, start and resume, so the reply has been handled before the
        // assertions run.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        assertEquals("0a1b2c", MainApplication.getInstance().wxCode);
        assertSame(SendAuth.Resp.class, MainApplication.getInstance().baseResp.getClass());
        // isFinishing shows the activity closed itself after handling the reply rather than
        // staying on screen.
        assertTrue(entry.isFinishing());
    }
}
