/*
 * Holds one camera row as a plain mutable record. The constructor fills in the stored identity,
 * credentials, status text, event setting, channel and snapshot. The live flags and counters start
 * at their field defaults, and whoever owns the row changes them directly.
 */
package com.solnovan.P2PCam264;

import android.graphics.Bitmap;

/**
 * 摄像头列表一行的信息：本地数据库id、名称、UID、观看账号密码、连接状态和截图
 */
public class DeviceInfo {

    public long DBID;
    public String UUID;
    public String NickName;
    public String UID;
    public String View_Account;
    public String View_Password;
    /** 连接状态的文字 */
    public String Status;
    public boolean Online = false;
    /** 正在连接，列表行显示转圈 */
    public boolean loading = false;
    public int EventNotification;
    public int ChannelIndex;
    public Bitmap Snapshot;
    /**
     * Starts at -1 until a caller sets it; the constructor does not touch it.
     */
    public int Mode = -1;
    public int connect_count = 0;
    public int n_gcm_count = 0;
    public boolean ChangePassword = false;
    public boolean ShowTipsForFormatSDCard = false;

    public DeviceInfo(long dbId, String uuid, String nickName, String uid, String viewAccount, String viewPassword,
                      String status, int eventNotification, int channelIndex, Bitmap snapshot) {
        DBID = dbId;
        UUID = uuid;
        NickName = nickName;
        UID = uid;
        View_Account = viewAccount;
        View_Password = viewPassword;
        Status = status;
        EventNotification = eventNotification;
        ChannelIndex = channelIndex;
        Snapshot = snapshot;
    }

    @Override
    public String toString() {
        // Prints only identity and state, leaving out the view account, the password and the
        // snapshot bitmap.
        return "DeviceInfo{" + "DBID=" + DBID + ", NickName='" + NickName + '\'' + ", UID='" + UID + '\''
                + ", Status='" + Status + '\'' + ", Online=" + Online + '}';
    }
}
