/*
 * Stand-in for Realm's RealmQuery (io.realm), which needs Realm's Android native library: filters
 * the stored objects of one class by field values.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    /**
     * The results are a fixed list taken at this call, unlike Realm's RealmResults, which update
     * as the store changes.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        for (E object : realm.table(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fields.size(); i++) {
                matches &= values.get(i).equals(Realm.fieldValue(object, fields.get(i)));
            }
            if (matches) {
                results.add(object);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public Number max(String fieldName) {
        Number max = null;
        for (E object : findAll()) {
            Number value = (Number) Realm.fieldValue(object, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }
}
