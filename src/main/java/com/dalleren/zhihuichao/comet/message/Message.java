/*
 * Gson target for one pushed line. For data messages, the content string holds a second JSON
 * document, which is parsed into Content.
 */
package com.dalleren.zhihuichao.comet.message;

/**
 * 推送通道收到的消息；Content 是消息里的数据，由 PushEvent 带给各界面。
 */
public class Message {

    /** data、noop，其它为服务器的错误 */
    public String type;
    public String cname;
    /**
     * The data message's sequence number; the client resumes from seq + 1.
     */
    public int seq;
    /** type为data时，Content的json */
    public String content;

    @Override
    public String toString() {
        return "Message{type='" + type + "', cname='" + cname + "', seq=" + seq + ", content='" + content + "'}";
    }

    /**
     * 推送数据：字段名与推送 JSON 的键相同，值都按字符串收
     */
    public static class Content {
        /** 消息类型，决定 PushEvent 的 code */
        public String protocol;
        public String cmd;
        public String state;
        public String percent;
        public String gateway;
        public String node;
        public String sn;
        public String text;
        public String key;
    }
}
