/*
 * Tests ForgetPasswordActivity against a fresh test cloud server that is started before each test,
 * typing into its fields and clicking through the UserArea helpers. The reset test asks for a code
 * and reads it from the server's VerifyCode row. It then submits twice: once with the cloud out of
 * reach, when nothing may change, and once after it is back. The rules test feeds invalid input
 * and checks the toast that each case gives, with nothing sent.
 */
package com.dalleren.zhihuichao;

import com.dalleren.zhihuichao.util.DESUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.cloud.CloudServer;
import standin.cloud.Store;

import static com.dalleren.zhihuichao.UserArea.click;
import static com.dalleren.zhihuichao.UserArea.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private CloudServer server;
    private ForgetPasswordActivity activity;

    @Before
    public void setUp() throws IOException {
        server = TestCloud.start();
        activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
    }

    @Test
    public void theCodeSentToThePhoneResetsThePassword() {
        JsonObject user = UserArea.user(server, "13800000001", "小明", "old123");
        type(activity, R.id.et_find_phone, "13800000001");
        click(activity, R.id.btn_obtain_code);
        // The code is requested asynchronously, so the test waits until the server holds the
        // VerifyCode row for this phone.
        TestCloud.await(() -> server.store.first("VerifyCode", "phone", "13800000001") != null);
        // the tester reads the code from the server's output; here from what it stored
        type(activity, R.id.et_validate_code, Store.str(server.store.first("VerifyCode", "phone", "13800000001"), "code"));
        type(activity, R.id.et_new_password, "new456");
        type(activity, R.id.et_again_new_password, "new456");
        // the cloud out of reach: the screen stays and the password isn't taken for set
        TestCloud.cloudOutOfReach();
        click(activity, R.id.bt_submit);
        // Lets the failed request finish before checking that the screen stayed open and the
        // stored MD5 is still that of the old password.
        TestCloud.settle();
        assertFalse(activity.isFinishing());
        assertEquals(DESUtil.getMD5("old123"), Store.str(user, "password"));
        TestCloud.cloudBack();
        click(activity, R.id.bt_submit);

        TestCloud.await(activity::isFinishing);
        assertEquals(DESUtil.getMD5("new456"), Store.str(user, "password"));
        // A successful reset also saves the phone through SharedUtil.
        assertEquals("13800000001", SharedUtil.getPhone(activity));
    }

    @Test
    public void phoneCodeAndPasswordRulesRefuseBeforeAnythingIsSent() {
        // Each row leaves exactly one field wrong, so its message is the first rule it breaks; for
        // example "abc12" is 5 characters, one short of the 6-16 range.
        String[][] cases = {
                // phone, code, password, again, what the screen says
                {"", "123456", "abc123", "abc123", "手机号不能为空"},
                {"12800000001", "123456", "abc123", "abc123", "请输入正确的手机号"},
                {"13800000001", "", "abc123", "abc123", "验证码不能为空"},
                {"13800000001", "1234", "abc123", "abc123", "请输入6位数的验证码"},
                {"13800000001", "12a456", "abc123", "abc123", "验证码输入类型不合法"},
                {"13800000001", "123456", "", "", "密码不能为空"},
                {"13800000001", "123456", "abc12", "abc12", "请输入6-16位数的密码"},
                {"13800000001", "123456", "abc!123", "abc!123", "不支持中文或特殊字符"},
                {"13800000001", "123456", "密码abc123", "密码abc123", "不支持中文或特殊字符"},
                {"13800000001", "123456", "abc123", "abc124", "两次密码不一致"},
        };
        for (String[] c : cases) {
            type(activity, R.id.et_find_phone, c[0]);
            type(activity, R.id.et_validate_code, c[1]);
            type(activity, R.id.et_new_password, c[2]);
            type(activity, R.id.et_again_new_password, c[3]);
            click(activity, R.id.bt_submit);
            // c[2] serves as the assertion message, naming the password of the row that failed.
            assertEquals(c[2], c[4], ShadowToast.getTextOfLatestToast());
        }
        // the code is asked for only for a well-formed phone number
        type(activity, R.id.et_find_phone, "1380000000");
        click(activity, R.id.btn_obtain_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A condition that is true at once, giving any request the click queued its turn before
        // the store is checked.
        TestCloud.await(() -> true);
        assertTrue(server.store.all("VerifyCode").isEmpty());
        assertFalse(activity.isFinishing());
    }
}
