/*
 * Stand-in for Realm (io.realm), whose Android native library can't load here. Objects are kept in
 * memory by class and primary key, in the order they were first stored, and the whole store is
 * saved as JSON to default.realm in the app's files dir on each commit and read on first use, so
 * the data survives a restart. A RealmList of stored objects links them: storing its owner stores
 * its elements too, and a query re-links them by key to the stored objects, so a change is seen in
 * every list and a deleted object leaves them. copyFromRealm hands out detached copies.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {
    private static final Gson GSON = new Gson();
    private static File file;
    private static Map<String, Map<Object, RealmObject>> tables;

    public static synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
        tables = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        if (tables == null) {
            tables = load();
        }
        return new Realm();
    }

    /**
     * Does nothing, so writes outside a transaction go through and a second begin does not fail,
     * where Realm throws IllegalStateException for both.
     */
    public void beginTransaction() {
    }

    /**
     * Writes the whole in-memory store to the file, not only what changed since beginTransaction,
     * and nothing rolls back changes made before this call.
     */
    public void commitTransaction() {
        synchronized (Realm.class) {
            JsonObject store = new JsonObject();
            for (Map.Entry<String, Map<Object, RealmObject>> table : tables.entrySet()) {
                store.add(table.getKey(), GSON.toJsonTree(new ArrayList<>(table.getValue().values())));
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                GSON.toJson(store, writer);
            } catch (IOException e) {
                throw new IllegalStateException("Can not write " + file, e);
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Hands back the stored object itself. Setting its fields later changes the store with no
     * transaction, where Realm throws on writing to a managed object outside one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E stored = copy(object);
        for (List<Object> list : lists(stored)) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, copyToRealmOrUpdate((RealmObject) list.get(i)));
            }
        }
        tableOf(object.getClass()).put(fieldValue(stored, primaryKey(object.getClass()).getName()), stored);
        return stored;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    /**
     * Does nothing, so an instance keeps working after close. Realm throws IllegalStateException
     * when a closed instance is used.
     */
    @Override
    public void close() {
    }

    void delete(RealmObject object) {
        tableOf(object.getClass()).values().remove(object);
    }

    /**
     * The stored objects of a class, each list in them linked to the stored objects of its keys.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> table(Class<E> clazz) {
        List<E> objects = new ArrayList<>((java.util.Collection<E>) tableOf(clazz).values());
        for (E object : objects) {
            for (List<Object> list : lists(object)) {
                List<Object> linked = new ArrayList<>();
                for (Object element : list) {
                    Object stored = tableOf(element.getClass()).get(fieldValue(element, primaryKey(element.getClass()).getName()));
                    if (stored != null) {
                        linked.add(stored);
                    }
                }
                list.clear();
                list.addAll(linked);
            }
        }
        return objects;
    }

    @SuppressWarnings("unchecked")
    private static List<List<Object>> lists(Object object) {
        List<List<Object>> lists = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getType() == RealmList.class) {
                field.setAccessible(true);
                try {
                    if (field.get(object) != null) {
                        lists.add((List<Object>) field.get(object));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return lists;
    }

    private Map<Object, RealmObject> tableOf(Class<?> clazz) {
        synchronized (Realm.class) {
            Map<Object, RealmObject> table = tables.get(clazz.getName());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(clazz.getName(), table);
            }
            return table;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    private static Map<String, Map<Object, RealmObject>> load() {
        Map<String, Map<Object, RealmObject>> loaded = new LinkedHashMap<>();
        if (!file.exists()) {
            return loaded;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject store = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : store.entrySet()) {
                Class<?> clazz = Class.forName(table.getKey());
                Map<Object, RealmObject> objects = new LinkedHashMap<>();
                for (JsonElement element : (JsonArray) table.getValue()) {
                    RealmObject object = (RealmObject) GSON.fromJson(element, clazz);
                    objects.put(fieldValue(object, primaryKey(clazz).getName()), object);
                }
                loaded.put(table.getKey(), objects);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Can not read " + file, e);
        }
        return loaded;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName(), e);
        }
    }
}
