/*
 * Stand-in for Realm (io.realm): the interface of a managed model proxy. The in-memory stand-in
 * stores the models themselves, so no proxy implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
