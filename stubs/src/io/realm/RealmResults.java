/*
 * Stand-in for Realm's RealmResults (io.realm), which needs Realm's Android native library: the
 * stored objects a query matched, which can be deleted from the store inside a transaction.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        for (E object : this) {
            realm.delete(object);
        }
        return !isEmpty();
    }
}
