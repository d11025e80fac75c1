/*
 * Holds one door-lock opening record as public fields: user id and name, key type and key id as
 * ints, the time as a string, and batvol as an int.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 门锁开门记录
 */
public class DoorRecordModel implements Serializable{
    public String Id;
    public int UserId;
    public String user_name;
    public int key_type;
    public int key_id;
    public String time;
    public int batvol;

    @Override
    public String toString() {
        return "DoorRecordModel{" +
                "Id='" + Id + '\'' +
                ", UserId=" + UserId +
                ", user_name='" + user_name + '\'' +
                ", key_type=" + key_type +
                ", key_id=" + key_id +
                ", time='" + time + '\'' +
                ", batvol=" + batvol +
                '}';
    }
}
