/*
 * Wraps the application's shared OkHttp client in a single instance that sends asynchronous GET,
 * POST and DELETE requests, each with the stored cookie header. Results come back through an
 * Android Handler. A 200 reply arrives as a Message whose what is the caller's code and whose obj
 * is the body text. A connection failure in get or the four-argument post arrives under the same
 * code, with an error JSON built by onFailureHandler. The four-argument post also stores the
 * cookie that replies from the UUID comparison endpoint carry.
 */
package com.dalleren.zhihuichao.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.SharedUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

//okhttp的封装工具类
public class OkHttpManager {
    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private OkHttpManager() {
    }
    //静态内部类单例模式
    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first loaded, on the first getInstance call; JVM class
         * initialization creates it only once even when several threads call at the same time.
         */
        private final static OkHttpManager instance = new OkHttpManager();
    }

    public static OkHttpManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * @param handler 查询完成后，通过handler更新UI界面
     * @param url     拼接好的具体查询路径
     */
    public void get(String url, final Handler handler, final int what) {
        LogUtil.i("OkHttpManager/get-->" + url);
        Request request = new Request.Builder()
                .url(url)
                .header("Cookie", SharedUtil.getCookie(MainApplication.getInstance().mContext))
                .build();
        // enqueue returns at once and runs the callback on an OkHttp worker thread, which is why
        // results are posted to the Handler instead of being used directly.
        MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("OkHttpManager/onFailure1-->" + e.getMessage());
                onFailureHandler(handler, what, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 counts as success; any other status is logged with its body, and
                // no message reaches the handler.
                if (response.code() == 200) {
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    // An OkHttp body can be read only once, so it is read here into the message
                    // object and nowhere else.
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                } else {
                    LogUtil.d("code==" + response.code() + "----" + response.body().string());
                }
            }
        });
    }

    /**
     *
     * @param handler 查询完成后，通过handler更新UI界面
     * @param url     拼接好的具体查询路径
     */
    public void post(RequestBody requestBody, final String url, final Handler handler) {
        Request request = new Request.Builder()
                .url(url)
                .header("Cookie", SharedUtil.getCookie(MainApplication.getInstance().mContext))
                .post(requestBody)
                .build();
        // This overload has no message code: a failure sends an empty message with what -1, and a
        // response is only logged and its body closed.
        MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("OkHttpManager/onFailure2-->" + e.getMessage());
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.i("OkHttpManager/onResponse2-->" + response.protocol() + "/" + response.code() + "/" + response.message());
                response.body().close();
            }
        });
    }

    /**
     *
     * @param requestBody 上传给服务器的参数
     * @param handler     查询完成后，通过handler更新UI界面
     * @param url         查询路径
     */
    public void post(RequestBody requestBody, final String url, final Handler handler, final int what) {
        Request request = new Request.Builder()
                .url(url)
                .header("Cookie", SharedUtil.getCookie(MainApplication.getInstance().mContext))
                .post(requestBody)
                .build();
        MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("OkHttpManager/onFailure3-->" + e.getMessage());
                onFailureHandler(handler, what, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    // Only replies from the UUID comparison endpoint update the stored cookie.
                    if (url.equals(URLSet.url_profile_CompareUuid)) {
                        Headers headers = response.headers();
                        // Headers are scanned in order and the first value containing the marker
                        // text is stored; the break keeps a later match from overwriting it, and
                        // if nothing matches no cookie is written.
                        for (int i = 0; i < headers.size(); i++) {
                            LogUtil.i("存储coock" + headers.name(i));
                            if (headers.value(i).contains("zhihuichao_powerful")) {
                                SharedUtil.putCookie(MainApplication.getInstance().mContext, headers.value(i));
                                break;
                            }
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * @param handler 查询完成后，通过handler更新UI界面
     * @param url     拼接好的具体查询路径
     */
    public void delete(String url, final Handler handler, final int what) {
        LogUtil.i("OkHttpManager/delete-->" + url);
        Request request = new Request.Builder()
                .url(url)
                .header("Cookie", SharedUtil.getCookie(MainApplication.getInstance().mContext))
                .delete()
                .build();
        MainApplication.getInstance().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("OkHttpManager/onFailure4-->" + e.getMessage());
                // A failure here sends an empty message with what -1, not the caller's code with
                // an error JSON; non-200 replies send nothing.
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 根据异常信息生成错误JSON并通过handler发送
     *
     * @param handler 接收结果的handler
     * @param what    消息标识
     * @param msg     异常信息
     */
    private void onFailureHandler(Handler handler, int what, String msg) {
        // Every branch puts a JSON string of the same shape into obj, with status -1 and error
        // code 3 and only the user-facing text differing, so handlers can parse failures like
        // normal replies.
        Message msg1 = handler.obtainMessage();
        msg1.what = what;
        if (TextUtils.isEmpty(msg)) {
            msg1.obj = "{\"error\": {\"code\": 3,\"msg\":\"数据获取失败，请稍后再试！\"},\"status\": -1}";
        } else {
            // The exception text chooses the wording: text containing the unresolved-host phrase
            // maps to the check-network message and never reaches the connect test below.
            int indexHost = msg.lastIndexOf("No address associated with hostname");
            if (indexHost != -1) {
                msg1.obj = "{\"error\": {\"code\": 3,\"msg\":\"网络连接异常，请检查网络！\"},\"status\": -1}";
            } else {
                int indexConnect = msg.indexOf("Failed to connect to");
                if (indexConnect != -1) {
                    // For text such as Failed to connect to followed by a host, the application's
                    // isAvailable flag decides: true gives the server-error message, false the
                    // check-network message; text matching neither phrase gets the generic retry
                    // message.
                    if (MainApplication.getInstance().isAvailable) {
                        msg1.obj = "{\"error\": {\"code\": 3,\"msg\":\"服务器异常，请稍后再试！\"},\"status\": -1}";
                    } else {
                        msg1.obj = "{\"error\": {\"code\": 3,\"msg\":\"网络连接异常，请检查网络！\"},\"status\": -1}";
                    }
                } else {
                    msg1.obj = "{\"error\": {\"code\": 3,\"msg\":\"数据获取失败，请稍后再试！\"},\"status\": -1}";
                }
            }
        }
        handler.sendMessage(msg1);
    }
}
