package bravevex.singdownloader.forsmule.realmUtils;

import android.content.Context;

import java.util.List;

import bravevex.singdownloader.forsmule.model.User;
import io.realm.Realm;

/**
 * The followed users, oldest first. Everything handed out is a detached copy in an ordinary list.
 */
public class RealmUserUtils {

    public static List<User> getUser(Context context) {
        Realm realm = Realm.getDefaultInstance();
        List<User> users = realm.copyFromRealm(realm.where(User.class).findAll());
        realm.close();
        return users;
    }

    /**
     * Stores the user under the next free id.
     */
    public static void addUser(Context context, User user) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Number maxId = realm.where(User.class).max("userId");
        user.setUserId(maxId == null ? 1 : maxId.intValue() + 1);
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
    }

    public static void deleteUserById(Context context, int userId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(User.class).equalTo("userId", userId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }
}
