/*
 * Stores a user id, an SSID and a password as a Realm object. The public getters and setters never
 * touch the fields directly but call the realmGet$/realmSet$ methods. A Realm proxy subclass that
 * overrides those methods can then read and write the database, while a plain instance just uses
 * the fields.
 */
package com.dalleren.zhihuichao.model;

import io.realm.RealmObject;
import io.realm.WiFiModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class WiFiModel extends RealmObject implements WiFiModelRealmProxyInterface {
    private String uid;
    private String ssid;
    private String password;

    /**
     * Only a RealmObjectProxy instance injects its object context; an instance made with new
     * WiFiModel() skips this step and stays unmanaged.
     */
    public WiFiModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getPassword() {
        return realmGet$password();
    }

    public String getSsid() {
        return realmGet$ssid();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setPassword(String password) {
        realmSet$password(password);
    }

    public void setSsid(String ssid) {
        realmSet$ssid(ssid);
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    @Override
    public String toString() {
        // Reads through realmGet$ for the same reason as the getters, so a managed object prints
        // its stored values rather than empty fields.
        return "WiFiModel{" +
                "uid='" + realmGet$uid() + '\'' +
                ", ssid='" + realmGet$ssid() + '\'' +
                ", password='" + realmGet$password() + '\'' +
                '}';
    }

    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public String realmGet$ssid() {
        return ssid;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$ssid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }
}
