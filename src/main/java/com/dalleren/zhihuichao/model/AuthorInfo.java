/*
 * Carries the profile that a third-party login returns, as private fields with one getter and one
 * setter each. toString prints every field under the label OtherBeen. Unlike the other models, it
 * is not Serializable.
 */
package com.dalleren.zhihuichao.model;

/**
 * 第三方登录相关信息载体
 */
public class AuthorInfo {
    /**
     * typelogin : qq
     * otheraccount : 第三方账号
     * othername : 第三方昵称
     * othercity : 城市
     * othergender : male
     * url_pic : 头像地址
     */

    private String typelogin;
    /**
     * Account id on the third-party platform; othername, othercity and othergender hold the
     * profile details, and the sample gives gender as male.
     */
    private String otheraccount;
    private String othername;
    private String othercity;
    private String othergender;
    /**
     * Address of the profile picture; typelogin above names the platform, qq in the sample.
     */
    private String url_pic;

    public String getOtheraccount() {
        return otheraccount;
    }

    public String getOthercity() {
        return othercity;
    }

    public String getOthergender() {
        return othergender;
    }

    public String getOthername() {
        return othername;
    }

    public String getTypelogin() {
        return typelogin;
    }

    public String getUrl_pic() {
        return url_pic;
    }

    public void setOtheraccount(String otheraccount) {
        this.otheraccount = otheraccount;
    }

    public void setOthercity(String othercity) {
        this.othercity = othercity;
    }

    public void setOthergender(String othergender) {
        this.othergender = othergender;
    }

    public void setOthername(String othername) {
        this.othername = othername;
    }

    public void setTypelogin(String typelogin) {
        this.typelogin = typelogin;
    }

    public void setUrl_pic(String url_pic) {
        this.url_pic = url_pic;
    }

    @Override
    public String toString() {
        return "OtherBeen{" +
                "typelogin='" + typelogin + '\'' +
                ", otheraccount='" + otheraccount + '\'' +
                ", othername='" + othername + '\'' +
                ", othercity='" + othercity + '\'' +
                ", othergender='" + othergender + '\'' +
                ", url_pic='" + url_pic + '\'' +
                '}';
    }
}
