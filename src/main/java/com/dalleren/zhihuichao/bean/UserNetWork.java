/*
 * Sends form POSTs to paths resolved against a shared base URL and hands the results to RxJava
 * observers on the main thread. post builds a cold Observable: on each subscription it makes a
 * blocking OkHttp call on the io scheduler, with the stored cookie attached. The public methods
 * either parse the body into HttpData or pass the raw bytes through. init must run before any
 * request, because post dereferences baseUrl.
 */
package com.dalleren.zhihuichao.bean;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.rxjava.rxlife.RxLife;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * RxJava方式的网络请求：在io线程用全局OkHttpClient发送(带与OkHttpManager相同的Cookie)，在主线程回调
 */
public class UserNetWork {

    /**
     * Stays null until init is called, and every request path is resolved against it.
     */
    private static HttpUrl baseUrl;

    /**
     * 设置服务器地址，切换服务器后重新调用
     */
    public static void init(String url) {
        baseUrl = HttpUrl.parse(url);
    }

    private static Observable<ResponseBody> post(final String url, final FormBody body) {
        return Observable.fromCallable(() -> {
            HttpUrl target = baseUrl.resolve(url);
            LogUtil.i("UserNetWork/post-->" + target);
            Request request = new Request.Builder()
                    .url(target)
                    .header("Cookie", SharedUtil.getCookie(MainApplication.getInstance().mContext))
                    .post(body)
                    .build();
            Response response = MainApplication.getInstance().okHttpClient.newCall(request).execute();
            // The body is closed when this block exits, so its bytes are copied into a new
            // in-memory body first. A non-2xx code becomes an IOException, which reaches the
            // observer's onError.
            try (ResponseBody responseBody = response.body()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // 在io线程读完，主线程回调里再读不会访问网络
                return ResponseBody.create(responseBody.contentType(), responseBody.bytes());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 返回解析成HttpData，页面销毁时取消
     */
    public void postData(LifecycleOwner owner, String url, FormBody body, Observer<HttpData> observer) {
        // Gson parsing runs in map, before observeOn, so it still happens on the io thread.
        post(url, body)
                .map(responseBody -> MainApplication.getInstance().getGson().fromJson(responseBody.string(), HttpData.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(owner, Lifecycle.Event.ON_DESTROY))
                .subscribe(observer);
    }

    /**
     * 添加节点，返回原始数据，页面销毁时取消
     */
    public void postData_applicationNodeAdd(LifecycleOwner owner, String url, FormBody body, Observer<ResponseBody> observer) {
        post(url, body)
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(owner, Lifecycle.Event.ON_DESTROY))
                .subscribe(observer);
    }

    /**
     * 网关查询，返回原始数据
     */
    public void ApplicationGatewayQuery(String url, FormBody body, Observer<ResponseBody> observer) {
        // This call is not bound to a lifecycle, so the observer is called even after the page is
        // gone.
        post(url, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
