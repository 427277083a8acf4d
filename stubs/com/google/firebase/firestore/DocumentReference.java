// Stand-in for Firestore's DocumentReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // Only a Map is accepted here; a plain object throws ClassCastException, where Firestore
        // would map its properties.
        firestore.write(path, (Map<String, Object>) data, false);
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.documents.containsKey(path)) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        firestore.write(path, data, true);
        return Tasks.forResult(null);
    }

    /**
     * A dotted field name stays one top-level key here, not a nested path as in Firestore.
     */
    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> delete() {
        firestore.delete(path);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return firestore.read(firestore.snapshot(path));
    }

    /** The listener hears the document as it is now, then after every write to it. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        final Listener registered = new Listener(path, listener);
        firestore.listeners.add(registered);
        firestore.post(registered);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                firestore.listeners.remove(registered);
            }
        };
    }

    static class Listener {
        final String path;
        final EventListener<DocumentSnapshot> eventListener;

        Listener(String path, EventListener<DocumentSnapshot> eventListener) {
            this.path = path;
            this.eventListener = eventListener;
        }
    }
}
