// Stand-in for Cloud Firestore (firebase-firestore is not served by the registries here): a small
// in-memory document store holding only the members the app calls. Writes apply at once, snapshot
// listeners see them on the main looper, and task results go through the real play-services-tasks.
// With the network disabled, reads fail as on a client that has nothing cached; writes still apply.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document path ("Users/abc", "Users/abc/FriendList/xyz") to its fields. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<DocumentReference.Listener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean networkEnabled = true;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Drops every document and listener, as clearing the local store of a fresh install. */
    public void clearPersistence() {
        documents.clear();
        listeners.clear();
    }

    public Task<Void> disableNetwork() {
        networkEnabled = false;
        return Tasks.forResult(null);
    }

    public Task<Void> enableNetwork() {
        networkEnabled = true;
        return Tasks.forResult(null);
    }

    /** A read from the server: fails while the network is disabled. */
    <T> Task<T> read(T result) {
        if (!networkEnabled) {
            return Tasks.forException(new FirebaseFirestoreException("UNAVAILABLE: Failed to get document because the client is offline."));
        }
        return Tasks.forResult(result);
    }

    void write(String path, Map<String, Object> fields, boolean merge) {
        Map<String, Object> stored = merge ? new HashMap<>(documents.get(path)) : new HashMap<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            stored.put(field.getKey(), normalize(field.getValue(), stored.get(field.getKey())));
        }
        documents.put(path, stored);
        notifyListeners(path);
    }

    void delete(String path) {
        documents.remove(path);
        notifyListeners(path);
    }

    private void notifyListeners(String path) {
        for (DocumentReference.Listener listener : new ArrayList<>(listeners)) {
            if (listener.path.equals(path)) {
                post(listener);
            }
        }
    }

    void post(final DocumentReference.Listener listener) {
        final DocumentSnapshot snapshot = snapshot(listener.path);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.eventListener.onEvent(snapshot, null);
                }
            }
        });
    }

    DocumentSnapshot snapshot(String path) {
        Map<String, Object> fields = documents.get(path);
        return new DocumentSnapshot(path, fields == null ? null : new HashMap<>(fields));
    }

    /** Stores whole numbers as Long, as Firestore does, and resolves FieldValue sentinels. */
    static Object normalize(Object value, Object previous) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof FieldValue) {
            FieldValue fieldValue = (FieldValue) value;
            if (fieldValue.increment == null) {
                return new Date();
            }
            return previous instanceof Number ? ((Number) previous).longValue() + fieldValue.increment : fieldValue.increment;
        }
        return value;
    }
}
