/*
 * Stand-in for Realm (io.realm), whose native library can't load here and whose generated
 * sources this tree only half holds: the base class of the stored models.
 */
package io.realm;

public abstract class RealmObject {
}
