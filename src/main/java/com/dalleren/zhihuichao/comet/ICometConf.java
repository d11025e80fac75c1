/*
 * Settings for ICometClient. host and port are joined into the URL as text, and the callbacks are
 * used without null checks.
 */
package com.dalleren.zhihuichao.comet;

/**
 * 推送连接配置：http://host:port/url?cname=&seq=&token=
 */
public class ICometConf {
    public String host;
    public String port;
    public String url;
    public IConnCallback iConnCallback;
    public ICometCallback iCometCallback;
    public ChannelAllocator channelAllocator;
}
