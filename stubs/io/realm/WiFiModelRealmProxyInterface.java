/*
 * Stand-in for Realm's generated accessor interface of model.WiFiModel.
 */
package io.realm;

public interface WiFiModelRealmProxyInterface {
    public String realmGet$uid();
    public void realmSet$uid(String value);
    public String realmGet$ssid();
    public void realmSet$ssid(String value);
    public String realmGet$password();
    public void realmSet$password(String value);
}
