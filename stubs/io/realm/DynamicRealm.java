/*
 * Stand-in for Realm (io.realm): the untyped view of a store that a RealmMigration gets.
 */
package io.realm;

public class DynamicRealm {
}
