// Stand-in for Firestore's FieldValue (see FirebaseFirestore): the server timestamp and increment sentinels.
package com.google.firebase.firestore;

public class FieldValue {
    /** null for the server timestamp, else the amount to add. */
    final Long increment;

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
