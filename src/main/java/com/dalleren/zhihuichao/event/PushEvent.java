/*
 * Event holding an int code, a text message and a Message.Content payload, all private and
 * reachable only through the getters and setters below.
 */
package com.dalleren.zhihuichao.event;

import com.dalleren.zhihuichao.comet.message.Message;

public class PushEvent {

    private int code;

    private String message;

    private Message.Content content;

    /**
     * All fields keep their defaults (0, null, null) until setters run.
     */
    public PushEvent(){}

    /**
     * Leaves content null; callers that need a payload must call setContent afterwards.
     */
    public PushEvent(int code, String message){
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public Message.Content getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(Message.Content content) {
        this.content = content;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Content is rendered through its own toString, and a null content prints as null.
        return "PushEvent{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", content=" + content +
                '}';
    }
}
