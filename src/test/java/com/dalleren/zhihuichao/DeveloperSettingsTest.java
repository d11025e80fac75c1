/*
 * Opens DeveloperSettings with the formal base selected and checks that each test and formal
 * address appears under its own label. It then checks the formal, custom http and custom push
 * boxes together, enters the local server's address and a push host, and confirms. The result must
 * be stored through SharedUtil and already applied to URLSet, both its derived feedback URL and
 * HOST.
 */
package com.dalleren.zhihuichao;

import android.widget.CheckBox;
import android.widget.TextView;

import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

import static com.dalleren.zhihuichao.UserArea.click;
import static com.dalleren.zhihuichao.UserArea.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeveloperSettingsTest {

    @Test
    public void theCustomAddressAndPushHostAreStoredAndUsedAtOnce() throws Exception {
        CloudServer server = TestCloud.start();
        // URLSet holds static state shared across tests; resetting URL_BASE and running init()
        // again starts from the formal addresses.
        URLSet.URL_BASE = URLSet.URL_BASE_FORMAL;
        URLSet.init();
        DeveloperSettings activity = Robolectric.buildActivity(DeveloperSettings.class).setup().get();
        // each address under its own label
        assertEquals(URLSet.URL_BASE_TEST, text(activity, R.id.tv_test_url));
        assertEquals(URLSet.HOST_TEST, text(activity, R.id.tv_test_push));
        assertEquals(URLSet.URL_BASE_FORMAL, text(activity, R.id.dialog_url));
        assertEquals(URLSet.HOST_FORMAL, text(activity, R.id.dialog_pushurl));

        // formal http checked too: the custom one is applied after it and wins
        ((CheckBox) activity.findViewById(R.id.dialog_checbox_url)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.dialog_checbox_urlcustom)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.dialog_checbox_pushcustom)).setChecked(true);
        type(activity, R.id.dialog_custom_url, server.apiBase());
        type(activity, R.id.dialog_custom_push, "127.0.0.1");
        click(activity, R.id.dialogurl_sure);

        // Both checked http boxes are applied in turn, the custom one last, so its address is what
        // gets stored.
        assertEquals(server.apiBase(), SharedUtil.getURL());
        assertEquals("127.0.0.1", SharedUtil.getPushURL());
        // The feedback URL is the new base plus its endpoint path, which shows the URLs were
        // rebuilt when the user confirmed.
        assertEquals(server.apiBase() + "feedback/AddFeedback", URLSet.url_feedback_add);
        assertEquals("127.0.0.1", URLSet.HOST);
    }

    private static String text(DeveloperSettings activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
