/*
 * Plain data holder with four public mutable fields and no constructor, so each field stays 0 or
 * null until a caller assigns it.
 */
package com.dalleren.zhihuichao.event;

public class CameraEvent {

    public int type;

    public String dev_uid;

    public String dev_nickname;

    public String view_pwd;

    @Override
    public String toString() {
        return "CameraEvent{" +
                "type=" + type +
                ", dev_uid='" + dev_uid + '\'' +
                ", dev_nickname='" + dev_nickname + '\'' +
                ", view_pwd='" + view_pwd + '\'' +
                '}';
    }
}
