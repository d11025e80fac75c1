/*
 * Describes one user of a door lock: the lock it belongs to, name and numeric id, key count, role,
 * ban values, expiry and the list of keys. Each key is a nested Password with a type and content.
 * Avatar and selected are not among the listed keys; they start as an empty string and false.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 门锁成员信息
 */
public class LockUserModel implements Serializable {

    /**
     * Id : ID
     * LockMainInfoId :
     * user_name : 1号
     * user_id : 1
     * key_num : 2
     * userrole : 0
     * user_ban : 0
     * weekday_ban : 0
     * expire_time : 39
     * pass_word_list : [{"Id":"ID","KeyType":0,"Content":""}]
     */

    public String Id;
    public String LockMainInfoId;
    public String user_name;
    public int user_id;
    public int key_num;
    public int userrole;
    public int user_ban;
    public int weekday_ban;
    public int expire_time;
    /**
     * Stays null until assigned, so code that walks the keys must handle a missing list.
     */
    public List<Password> pass_word_list;
    /**
     * Starts as an empty string rather than null, so an instance that never sets it still holds a
     * non-null value.
     */
    public String Avatar="";
    public boolean selected;

    @Override
    public String toString() {
        return "LockUserModel{" +
                "Id='" + Id + '\'' +
                ", LockMainInfoId='" + LockMainInfoId + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_id=" + user_id +
                ", key_num=" + key_num +
                ", userrole=" + userrole +
                ", user_ban=" + user_ban +
                ", weekday_ban=" + weekday_ban +
                ", expire_time=" + expire_time +
                ", pass_word_list=" + pass_word_list +
                ", Avatar='" + Avatar + '\'' +
                ", selected=" + selected +
                '}';
    }

    /**
     * Non-static inner class: each Password refers to its enclosing LockUserModel, which Java
     * serialization therefore writes along with it.
     */
    public class Password implements Serializable{
        /**
         * Id : ID
         * KeyType : 0
         * Content : 密码内容
         */

        public String Id;
        public int KeyType;
        public String Content;

        @Override
        public String toString() {
            return "Password{" +
                    "Id='" + Id + '\'' +
                    ", KeyType=" + KeyType +
                    ", Content='" + Content + '\'' +
                    '}';
        }
    }
}
