/*
 * Stand-in for a Cloud Firestore collection (com.google.firebase.firestore, a service that can't be
 * had here): get() completes with the documents that add() put into it.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    public synchronized Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(documents)));
    }

    public synchronized Task<Void> add(Map<String, Object> data) {
        documents.add(new QueryDocumentSnapshot(new HashMap<>(data)));
        return Tasks.forResult(null);
    }
}
