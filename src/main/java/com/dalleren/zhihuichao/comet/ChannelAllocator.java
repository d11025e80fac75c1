/*
 * Supplies the channel that ICometClient.prepare subscribes to.
 */
package com.dalleren.zhihuichao.comet;

/**
 * 连接前分配要订阅的通道
 */
public interface ChannelAllocator {
    Channel allocate();
}
