/*
 * Declares six realmGet$ and realmSet$ accessor pairs: long ids and timestamp, int color, x and y,
 * and String name.
 */
package io.realm;

public interface DotRealmProxyInterface {
    public long realmGet$ids();
    public void realmSet$ids(long value);
    public int realmGet$color();
    public void realmSet$color(int value);
    public int realmGet$x();
    public void realmSet$x(int value);
    public int realmGet$y();
    public void realmSet$y(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
