/*
 * Lazily builds one shared OkHttp client per instance, with 30-second timeouts and connection
 * retries. Its interceptor rewrites every outgoing request by stripping User-Agent and setting the
 * Cookie header. The cookie is read from the instance field when each request is sent.
 */
package com.dalleren.zhihuichao.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp3Utils {

    private OkHttpClient mOkHttpClient;

    private String Cookie;

    public OkHttpClient getOkHttpClient(String Cookie) {
        // Each call's cookie is the one the built client sends from then on.
        this.Cookie = Cookie;
        // Later calls reuse the first client, so only the Cookie field changes after that.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new MyIntercepter())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * An inner class, not a static one, so it reads the enclosing instance's current Cookie field.
     */
    private class MyIntercepter implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = null;
            Request originalRequest = chain.request();
            // header replaces any Cookie header the caller set rather than adding a second one.
            Request request = originalRequest.newBuilder()
                    .removeHeader("User-Agent")
                    .header("Cookie", Cookie)
                    .build();
            int code;
            response = chain.proceed(request);
            code = response.code();
            return response;
        }
    }
}
