/*
 * Message callbacks that ICometClient posts to the main looper.
 */
package com.dalleren.zhihuichao.comet;

import com.dalleren.zhihuichao.comet.message.Message;

/**
 * 推送消息回调，在主线程调用
 */
public interface ICometCallback {

    /**
     * 每条消息
     */
    void onMsgArrived(Message msg);

    /**
     * 服务器返回的错误消息(type不是data/noop)
     */
    void onErrorMsgArrived(Message msg);

    /**
     * data消息里的数据
     */
    void onDataMsgArrived(Message.Content msg);

    /**
     * Called when a line or its content isn't valid JSON, or has no type.
     */
    void onMsgFormatError();
}
