/*
 * Stand-in for Realm's RealmList (io.realm), which needs Realm's Android native library: a plain
 * list of stored objects, which the stand-in Realm links by primary key.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
