/*
 * Stand-in for Realm's RealmList (io.realm), which needs Realm's Android native library: a plain
 * list, stored inside its owner's object.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
