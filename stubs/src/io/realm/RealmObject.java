/*
 * Stand-in for Realm's RealmObject (io.realm), which needs Realm's Android native library: the base
 * class of the objects the stand-in Realm stores.
 */
package io.realm;

public abstract class RealmObject {
}
