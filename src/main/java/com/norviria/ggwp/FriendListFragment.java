package com.norviria.ggwp;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * The user's friend requests, then friends, by name. A tap shows that user's details, where a
 * request can be answered by adding the user back.
 */
public class FriendListFragment extends ListFragment {

    @Override
    protected void loadUsers() {
        final CollectionReference users = FirebaseFirestore.getInstance().collection("Users");
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        users.document(uid).collection("FriendRequest").get().addOnSuccessListener(requests -> {
            for (DocumentSnapshot request : requests.getDocuments()) {
                addUser(request.getString("friendId"), getString(R.string.friend_request_label, request.getString("name")));
            }
            users.document(uid).collection("FriendList").get().addOnSuccessListener(friends -> {
                for (DocumentSnapshot friend : friends.getDocuments()) {
                    final String friendId = friend.getString("friendId");
                    users.document(friendId).get().addOnSuccessListener(user -> addUser(friendId, user.getString("name")));
                }
            });
        });
    }
}
