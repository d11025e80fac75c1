/*
 * Checks that CacheService stores a reply under its key in the app's cache manager: AppScene
 * starts empty, then holds exactly the given JSON, while AppLinkage stays unset.
 */
package com.dalleren.zhihuichao;

import com.dalleren.zhihuichao.service.CacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    @Test
    public void aCachedReplyIsWhatALaterFailureFallsBackTo() {
        MainApplication app = MainApplication.getInstance();
        assertNull(app.getCacheManager().getAsString("AppScene"));

        CacheService.startActionCache(RuntimeEnvironment.getApplication(), "AppScene", "{\"status\":0,\"data\":{\"AppScene\":[]}}");
        TestCloud.runCacheService();
        // Polls until the key appears rather than assuming the write has already finished.
        TestCloud.await(() -> app.getCacheManager().getAsString("AppScene") != null);

        assertEquals("{\"status\":0,\"data\":{\"AppScene\":[]}}", app.getCacheManager().getAsString("AppScene"));
        assertNull(app.getCacheManager().getAsString("AppLinkage"));
    }
}
