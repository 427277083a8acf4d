/*
 * Base list screen that keeps user ids and display labels in two parallel lists, both filled
 * through addUser, so a tapped position resolves to the id of the user shown there. Each new view
 * clears the ids, builds a fresh empty adapter and then calls loadUsers. Subclasses override
 * loadUsers to choose which users appear and in what order; the default loads every user by point,
 * highest first.
 */
package com.norviria.ggwp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.norviria.ggwp.dialogs.UserDetailDialog;

import java.util.ArrayList;
import java.util.List;

/** The top list: users by point, highest first. A tap shows the user's details. */
public class ListFragment extends Fragment {

    /**
     * Has the same order and length as the adapter's items, and addUser is the only method here
     * that appends to either, which keeps them aligned.
     */
    private final List<String> userIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The instance can outlive its view, so ids left from an earlier view are dropped to match
        // the new, empty adapter.
        userIds.clear();
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = view.findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                showUser(userIds.get(position));
            }
        });
        loadUsers();
    }

    protected void loadUsers() {
        FirebaseFirestore.getInstance().collection("Users").orderBy("point", Query.Direction.DESCENDING)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot users) {
                        for (DocumentSnapshot user : users.getDocuments()) {
                            // The label is the name, two spaces, then the point, so a user with
                            // 1200 points shows the name followed by "  1200". A missing field
                            // prints as null.
                            addUser(user.getId(), user.getString("name") + "  " + user.getLong("point"));
                        }
                    }
                });
    }

    /**
     * Needs the adapter created in onViewCreated. Firestore success listeners run on the main
     * thread by default, so callers here can add to the adapter directly.
     */
    protected void addUser(String userId, String label) {
        userIds.add(userId);
        adapter.add(label);
    }

    private void showUser(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("docID", userId);
        UserDetailDialog userDetailDialog = new UserDetailDialog();
        userDetailDialog.setArguments(bundle);
        userDetailDialog.show(getParentFragmentManager().beginTransaction(), "");
    }
}
