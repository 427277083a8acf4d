/*
 * Fills the inherited list in two stages: first every pending friend request, labelled through a
 * format string with the sender's stored name, then each friend whose user document still exists,
 * labelled with that document's name. The friend list is read only after all requests have been
 * added, so requests always come first. Each friend's name arrives through a separate read, so
 * friends appear in the order those reads complete, not the stored order.
 */
package com.norviria.ggwp;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * The user's friend requests, then friends, by name. A tap shows that user's details, where a
 * request can be answered by adding the user back.
 */
public class FriendListFragment extends ListFragment {

    @Override
    protected void loadUsers() {
        final CollectionReference users = FirebaseFirestore.getInstance().collection("Users");
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        users.document(uid).collection("FriendRequest").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot requests) {
                for (DocumentSnapshot request : requests.getDocuments()) {
                    // The friendId value is what a tap hands to the details dialog, so a request
                    // row opens the sender's details.
                    addUser(request.getString("friendId"), getString(R.string.friend_request_label, request.getString("name")));
                }
                users.document(uid).collection("FriendList").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot friends) {
                        for (DocumentSnapshot friend : friends.getDocuments()) {
                            final String friendId = friend.getString("friendId");
                            // Each friend costs a separate read of their user document, and that
                            // read supplies the name shown.
                            users.document(friendId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot user) {
                                    // A friend whose account is gone is left out.
                                    if (user.exists()) {
                                        addUser(friendId, user.getString("name"));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
