/*
 * Plain holder of a song entry's name, singer, path, size and duration, with no behaviour.
 */
package com.dalleren.zhihuichao.model;

public class VoiceModel {
    public String song;
    public String singer;
    public String path;

    public long size;
    public int duration;
}
