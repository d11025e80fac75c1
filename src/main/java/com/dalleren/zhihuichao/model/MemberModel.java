package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 空间成员模型类
 */
public class MemberModel implements Serializable{

    /**
     * Id : ID
     * ApplicationId : ID
     * UserId : ID
     * Avatar : 头像
     * NickName : 昵称/手机号码
     * IsAdmin : 是否超级管理员（0非管理，1管理员）
     * Gname : 角色名称
     * Level : 角色等级	5 20次 4 式样系数1 3 天、可用时期
     * SetTime : 单次
     * Current : 当前次数（平板形态可有）
     * Hour : 设置时间（选择具体时刻）
     * Remark : 角色说明
     * Begin : 开始时间
     * End : 结束时间
     */

    public String Id;
    public String ApplicationId;
    public String UserId;
    public String Avatar;
    public String NickName;
    /**
     * IsAdmin is 0 for a non-admin and 1 for an admin, per the field notes.
     */
    public int IsAdmin;
    public String Gname;
    public int Level;
    /**
     * SetTime, Current and Hour are ints and default to 0 when not set.
     */
    public int SetTime;
    public int Current;
    public int Hour;
    public String Remark;
    public String Begin;
    public String End;
    /**
     * selected is not among the documented member fields and starts false.
     */
    public boolean selected;
    /**
     * ishare is left out of toString, so logs do not show whether the member has been shared.
     */
    public boolean ishare=false;//是否已被分享

    @Override
    public String toString() {
        return "MemberModel{" +
                "Id='" + Id + '\'' +
                ", ApplicationId='" + ApplicationId + '\'' +
                ", UserId='" + UserId + '\'' +
                ", Avatar='" + Avatar + '\'' +
                ", NickName='" + NickName + '\'' +
                ", IsAdmin=" + IsAdmin +
                ", Gname='" + Gname + '\'' +
                ", Level=" + Level +
                ", SetTime=" + SetTime +
                ", Current=" + Current +
                ", Hour=" + Hour +
                ", Remark='" + Remark + '\'' +
                ", Begin='" + Begin + '\'' +
                ", End='" + End + '\'' +
                ", selected=" + selected +
                '}';
    }
}
