/*
 * Holds one door-lock alarm record: lock name, user name, key type as an int and creation date as
 * a string. selected is a plain boolean that starts as false.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 门锁报警记录
 */
public class DoorAlarmModel implements Serializable {
    public String Id;
    public String LockName;
    public String UserName;
    public int KeyType;
    public String CreatedDate;
    public boolean selected;

    @Override
    public String toString() {
        return "DoorAlarmModel{" +
                "Id='" + Id + '\'' +
                ", LockName='" + LockName + '\'' +
                ", UserName='" + UserName + '\'' +
                ", KeyType=" + KeyType +
                ", CreatedDate='" + CreatedDate + '\'' +
                ", selected=" + selected +
                '}';
    }
}
