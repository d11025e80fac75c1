/*
 * Describes one camera device bound to a space: its device account, uuid, nickname, uid,
 * passwords, notification and channel settings, and the place outside the structure it belongs to.
 * Fields are public and named after the JSON keys. The space arrives as a nested Application
 * object that carries only its id.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 摄像头
 */
public class CameraModel implements Serializable{

    /**
     * Id : ID
     * ApplicationId : {"Id":"ID"}
     * DevAccount :                     //设备的账号
     * Uuid :
     * DevNickName :
     * DevPwd :
     * DevUid :
     * ViewPwd :
     * EventNotification : 0            //事件通知
     * CameraChannel : 0                //摄像头通道
     * AskFormatSdcard :
     * ApplicationPlaceId :             //结构外场景
     */

    public String Id;
    public Application ApplicationId;
    public String DevAccount;
    public String Uuid;
    public String DevNickName;
    public String DevPwd;
    public String DevUid;
    public String ViewPwd;
    /**
     * Stored as an int, 0 in the sample, while CameraChannel, also 0 in the sample, is kept as a
     * string.
     */
    public int EventNotification;
    public String CameraChannel;
    public String AskFormatSdcard;
    public String ApplicationPlaceId;

    @Override
    public String toString() {
        return "CameraModel{" +
                "Id='" + Id + '\'' +
                ", ApplicationId=" + ApplicationId +
                ", DevAccount='" + DevAccount + '\'' +
                ", Uuid='" + Uuid + '\'' +
                ", DevNickName='" + DevNickName + '\'' +
                ", DevPwd='" + DevPwd + '\'' +
                ", DevUid='" + DevUid + '\'' +
                ", ViewPwd='" + ViewPwd + '\'' +
                ", EventNotification=" + EventNotification +
                ", CameraChannel='" + CameraChannel + '\'' +
                ", AskFormatSdcard='" + AskFormatSdcard + '\'' +
                ", ApplicationPlaceId='" + ApplicationPlaceId + '\'' +
                '}';
    }


    /**
     * Non-static inner class, separate from ApplicationUser.Application and holding only the id;
     * it keeps a reference to its enclosing CameraModel, which serialization also writes.
     */
    public class Application implements Serializable{
        /**
         * Id : ID
         */

        public String Id;

        @Override
        public String toString() {
            return "Application{" +
                    "Id='" + Id + '\'' +
                    '}';
        }
    }
}
