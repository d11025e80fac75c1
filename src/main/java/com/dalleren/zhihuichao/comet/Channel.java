/*
 * Subscription parameters; ICometClient advances seq after each data message.
 */
package com.dalleren.zhihuichao.comet;

/**
 * 推送通道：通道名、签名得到的token、从哪个序号开始接收
 */
public class Channel {
    public String cname;
    public String token;
    public int seq;
}
