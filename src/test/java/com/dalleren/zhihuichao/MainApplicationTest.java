/*
 * Checks, under Robolectric, that the application publishes itself as the singleton with its realm
 * and cache manager set up, and that a later onCreate reads the server addresses stored through
 * SharedUtil into URLSet's static fields.
 */
package com.dalleren.zhihuichao;

import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startReadsTheStoredServerAddress() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // onCreate ran to its end: the last steps after the instance is published are done too
        assertSame(app, MainApplication.getInstance());
        assertNotNull(app.realm);
        assertNotNull(app.getCacheManager());

        // The addresses are stored before onCreate runs again, so the assertions below pass only
        // if that start reads them back.
        SharedUtil.updateURL("http://127.0.0.1:18781/api/");
        SharedUtil.updatepushURL("127.0.0.1");
        app.onCreate(); // the next start

        assertEquals("http://127.0.0.1:18781/api/", URLSet.URL_BASE);
        // The login URL must be the new base followed by user/login after this start.
        assertEquals("http://127.0.0.1:18781/api/user/login", URLSet.url_login);
        assertEquals("127.0.0.1", URLSet.HOST);
    }
}
