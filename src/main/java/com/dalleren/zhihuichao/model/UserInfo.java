/*
 * Keeps one user's account fields in public members and prints them all in toString.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    //用户账号
    public String uid = "";
    public String phonenum = "";
    public String nick = "";
    public String gender = "";
    public String avatar = "";

    //第三方账号绑定
    public int qq;
    /**
     * qq, wb and wx are ints starting at 0; this class gives no meaning to particular values.
     */
    public int wb;
    public int wx;
    //第三方头像
    public String otherAvatar = "";

    //门禁语音
    public String doorvoice = "";

    //密码
    public String password = "";

    @Override
    public String toString() {
        // Because the String fields start as empty text, an untouched instance prints '' rather
        // than null; password is included in the output as stored.
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", phonenum='" + phonenum + '\'' +
                ", nick='" + nick + '\'' +
                ", gender='" + gender + '\'' +
                ", avatar='" + avatar + '\'' +
                ", qq=" + qq +
                ", wb=" + wb +
                ", wx=" + wx +
                ", otherAvatar='" + otherAvatar + '\'' +
                ", doorvoice='" + doorvoice + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
