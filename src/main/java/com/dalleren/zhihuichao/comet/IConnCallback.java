/*
 * Connection-state callbacks from ICometClient.
 */
package com.dalleren.zhihuichao.comet;

/**
 * 推送连接状态回调，在主线程调用
 */
public interface IConnCallback {

    void onSuccess();

    void onFail(String errmsg);

    void onStop();

    /**
     * 连接断开后每次重连前调用，返回true则不再重连
     */
    boolean onReconnect(int sequence);

    void onReconnectSuccess(int sequence);

    /**
     * Called when the stream ends while receiving; reconnect attempts follow.
     */
    void onDisconnect();
}
