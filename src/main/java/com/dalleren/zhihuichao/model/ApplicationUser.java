/*
 * Holds one member entry of a space as public fields named after the JSON keys listed below. The
 * space, the member, the role level and the adding administrator are nested objects rather than
 * plain ids. Every class here is Serializable, so a whole entry can go through Java serialization.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 成员列表
 */
public class ApplicationUser implements Serializable {

    /**
     * Id : ID
     * ApplicationId : {"Id":"","AppName":"","Flag":2,"Default":1}         结构内成员
     * Uid : {"Id":"","NickName":""}          //UID
     * Frist//开始时间
     * Level : {"Id":1,"Gcode":"","Gname":"","Level":2,"Remark":"注释"}   //小孩子模板
     * IsAdmin//成员等级
     * SetTime//年、月、日、小时、周、周时（值大于零才显示）
     * Current//有效期标识
     * Begin//生效时间
     * End//失效时间
     * CreateUser//添加管理员
     */

    public String Id;
    /**
     * An object, not an id string: the sample payload nests Id, AppName, Flag and Default here.
     */
    public Application ApplicationId;
    /**
     * The field has the same name as its type; CreateUser reuses the same type for the
     * administrator who added the member.
     */
    public Uid Uid;
    public int Frist;
    public Level Level;
    public int IsAdmin;
    public int SetTime;
    public int Current;
    public String Begin;
    public String End;
    public Uid CreateUser;

    @Override
    public String toString() {
        return "ApplicationUser{" +
                "Id='" + Id + '\'' +
                ", ApplicationId=" + ApplicationId +
                ", Uid=" + Uid +
                ", Frist=" + Frist +
                ", Level=" + Level +
                ", IsAdmin=" + IsAdmin +
                ", SetTime=" + SetTime +
                ", Current=" + Current +
                ", Begin='" + Begin + '\'' +
                ", End='" + End + '\'' +
                ", CreateUser='" + CreateUser + '\'' +
                '}';
    }

    /**
     * Non-static inner class: each instance keeps a reference to an enclosing ApplicationUser,
     * needs one to be created, and drags it along when serialized; Uid and Level behave the same
     * way.
     */
    public class Application implements Serializable{
        /**
         * Id : ID
         * AppName : 空间名称
         * Flag : 2//区分固定场景
         * Default : 1//默认场景
         */

        public String Id;
        public String AppName;
        public int Flag;
        public int Default;

        @Override
        public String toString() {
            return "Application{" +
                    "Id='" + Id + '\'' +
                    ", AppName='" + AppName + '\'' +
                    ", Flag=" + Flag +
                    ", Default=" + Default +
                    '}';
        }
    }

    public class Uid implements Serializable{
        /**
         * Id : ID
         * NickName : 昵称
         */

        public String Id;
        public String NickName;

        @Override
        public String toString() {
            return "Uid{" +
                    "Id='" + Id + '\'' +
                    "NickName='" + NickName + '\'' +
                    '}';
        }
    }

    /**
     * Has the same five fields as GradeModel; its int Level field is separate from the outer field
     * of the same name.
     */
    public class Level implements Serializable{
        /**
         * Id : 1
         * Gcode :
         * Gname :
         * Level : 2
         * Remark : 注释
         */

        public int Id;
        public String Gcode;
        public String Gname;
        public int Level;
        public String Remark;

        @Override
        public String toString() {
            return "Level{" +
                    "Id=" + Id +
                    ", Gcode='" + Gcode + '\'' +
                    ", Gname='" + Gname + '\'' +
                    ", Level=" + Level +
                    ", Remark='" + Remark + '\'' +
                    '}';
        }
    }
}
