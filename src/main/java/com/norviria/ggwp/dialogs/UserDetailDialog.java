/*
 * Shows another user's profile in a title-less dialog and lets the signed-in user send or withdraw
 * a friend request to that user. The user document whose id arrives as the "docID" argument is
 * read once, its fields fill the views, the views fade in, and then lookForAlreadyFriend tints the
 * button from the current user's FriendList entry. The button's tint is the state the click
 * handler reads: a green or yellow tint is taken to mean an entry exists, so a click deletes
 * entries on both sides, while any other tint writes a FriendList entry for the current user and a
 * FriendRequest entry for the other user. Clicks do nothing until the profile read has produced a
 * user.
 */
package com.norviria.ggwp.dialogs;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norviria.ggwp.MainFragment;
import com.norviria.ggwp.R;
import com.norviria.ggwp.UserListModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UserDetailDialog extends DialogFragment {

    private TextView usernameView,cityView,pointView,bestView;
    private Button addToFriendBtn;
    private ImageView userImageView;
    private FirebaseAuth mAuth;
    private FirebaseFirestore firebaseFirestore;
    /**
     * Null until the profile read succeeds and maps to a user; the click handler and
     * lookForAlreadyFriend both read the other user's id from it.
     */
    private UserListModel userDetails;
    /**
     * Loaded in onViewCreated and used only for the button in lookForAlreadyFriend; the read
     * callback loads its own copy for the profile views.
     */
    private Animation fadeInAnim;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the transparent dialog theme lets the layout draw its own background.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_fragment_user_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        usernameView = view.findViewById(R.id.friend_detail_username);
        cityView = view.findViewById(R.id.friend_detail_city);
        pointView = view.findViewById(R.id.friend_detail_point);
        bestView = view.findViewById(R.id.friend_detail_best);
        addToFriendBtn = view.findViewById(R.id.friend_detail_addfriend_btn);
        userImageView = view.findViewById(R.id.friend_detail_image);
        fadeInAnim = AnimationUtils.loadAnimation(getContext(),R.anim.fade_in);

        firebaseFirestore = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        Bundle bundle = this.getArguments();
        // A missing arguments bundle and a bundle without "docID" both leave the id null, and both
        // lead to the dismiss branch.
        String docID = bundle != null ? bundle.getString("docID") : null;

        if (docID!=null && bundle!=null){
            // One-time read of Users/{docID}; everything below runs later on the main thread when
            // the read completes.
            firebaseFirestore.collection("Users").document(docID).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // A failed read shows no user, like a missing one.
                            userDetails = task.isSuccessful() ? Objects.requireNonNull(task.getResult()).toObject(UserListModel.class) : null;

                            // The view text is set only for a loaded user; otherwise the views
                            // keep whatever the layout gives them.
                            if (userDetails != null) {
                                usernameView.setText(userDetails.getName());
                                cityView.setText(userDetails.getCity());
                                pointView.setText(String.valueOf(userDetails.getPoint()));
                                bestView.setText(String.valueOf(userDetails.getBest()));

                                // The image is center-cropped into the view, and the placeholder
                                // shows until it loads.
                                Glide.with(getContext())
                                        .load(userDetails.getImage())
                                        .centerCrop()
                                        .placeholder(R.drawable.placeholder_image)
                                        .into(userImageView);
                            }

                            //animation
                            Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(),R.anim.fade_in);
                            // One animation object is started on all five views, and this runs
                            // even when no user was loaded.
                            userImageView.startAnimation(fadeInAnim);
                            usernameView.startAnimation(fadeInAnim);
                            pointView.startAnimation(fadeInAnim);
                            bestView.startAnimation(fadeInAnim);
                            cityView.startAnimation(fadeInAnim);

                            // Only a loaded user has an id to look up, so the friend check is
                            // skipped otherwise.
                            if (userDetails != null) {
                                lookForAlreadyFriend();
                            }
                        }
                    });
        }
        else {
            // Without an id there is nothing to show, so the dialog closes at once.
            getDialog().dismiss();
        }

        addToFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to add or remove until a user is shown.
                if (userDetails == null) {
                    return;
                }
                // Neither green nor yellow means the shown user is not in the current user's
                // FriendList as far as the button knows, so a request is sent; green or yellow
                // leads to removal.
                if (!(addToFriendBtn.getCompoundDrawableTintList() == getResources().getColorStateList(R.color.colorGreen, null) || addToFriendBtn.getCompoundDrawableTintList() == getResources().getColorStateList(R.color.colorYellow, null))){

                    // Entry for the current user's own FriendList, keyed by the other user's id,
                    // starting unconfirmed with a server-side timestamp.
                    Map<String, Object> friendMap = new HashMap<>();
                    friendMap.put("friendId",userDetails .getUser_id());
                    friendMap.put("dateOfAdd", FieldValue.serverTimestamp());
                    friendMap.put("confirmed",false);

                    //set for current user friend list
                    firebaseFirestore.collection("Users")
                            .document(Objects.requireNonNull(mAuth.getCurrentUser()).getUid())
                            .collection("FriendList")
                            .document(userDetails.getUser_id())
                            .set(friendMap)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // On a failed write the button keeps its tint, so the next
                                    // click tries to send again.
                                    if (!task.isSuccessful()) {
                                        ToastMaker(getString(R.string.message_fault));
                                        return;
                                    }
                                    ToastMaker(getString(R.string.message_sent_friend_request) + userDetails.getName());

                                    // The people icon with a yellow tint marks a pending request,
                                    // which sends the next click into the removal branch.
                                    addToFriendBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                                            getResources().getDrawable(R.drawable.outline_people_alt_black_24,null),null,null);
                                    addToFriendBtn.setCompoundDrawableTintList(getResources().getColorStateList(R.color.colorYellow, null));
                                }
                            });

                    // Entry for the other user's FriendRequest list, keyed by the current user's
                    // id; name and image come from static fields on MainFragment so the receiver
                    // can show who asked.
                    Map<String, Object> reqMap = new HashMap<>();
                    reqMap.put("friendId",mAuth.getCurrentUser().getUid());
                    reqMap.put("dateOfAdd", FieldValue.serverTimestamp());
                    reqMap.put("name",MainFragment.name);
                    reqMap.put("confirmed",false);
                    reqMap.put("image",MainFragment.image);

                    //set for friend who got a friend request
                    firebaseFirestore.collection("Users")
                            .document(userDetails.getUser_id())
                            .collection("FriendRequest")
                            .document(mAuth.getCurrentUser().getUid())
                            .set(reqMap)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                // This write's result is not checked, and it runs independently of
                                // the FriendList write above, so one can succeed while the other
                                // fails.
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                }
                            });

                }
                else {
                    //deleting from current user friend list
                    firebaseFirestore.collection("Users")
                            .document(Objects.requireNonNull(mAuth.getCurrentUser()).getUid())
                            .collection("FriendList")
                            .document(userDetails.getUser_id())
                            .delete()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // This callback does not check task success, so the toast and
                                    // the button reset follow any completed delete.
                                    ToastMaker(userDetails.getName() + getString(R.string.message_removed_from_friend_list));

                                    // The dark tint and add icon return the button to the state
                                    // that makes the next click send a request.
                                    addToFriendBtn.setCompoundDrawableTintList(getResources().getColorStateList(R.color.colorDarkerText, null));
                                    addToFriendBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                                            getResources().getDrawable(R.drawable.outline_group_add_black_24,null),null,null);
                                }
                            });

                    //deleting request from other user's friend requests and from their friend list
                    firebaseFirestore.collection("Users")
                        .document(userDetails.getUser_id())
                        .collection("FriendRequest")
                        .document(mAuth.getCurrentUser().getUid())
                        .delete()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                }
                            });

                    // Also removes the current user from the other user's FriendList, which
                    // matters once a request has been accepted there.
                    firebaseFirestore.collection("Users")
                            .document(userDetails.getUser_id())
                            .collection("FriendList")
                            .document(mAuth.getCurrentUser().getUid())
                            .delete()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                }
                            });

                }
            }
        });

    }

    /**
     * Reads the current user's FriendList entry for the shown user and sets the button from it:
     * confirmed true gives green, confirmed false or unreadable gives yellow, and no entry leaves
     * the button as it is. Only a successful read is handled, so the button animation and the
     * setCancelable call below happen only after this read succeeds.
     */
    private void lookForAlreadyFriend() {

        firebaseFirestore.collection("Users")
                .document(Objects.requireNonNull(mAuth.getCurrentUser()).getUid())
                .collection("FriendList")
                .document(userDetails.getUser_id())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()){
                            try {
                                // getBoolean returns a Boolean; if "confirmed" is missing,
                                // unboxing null throws NullPointerException and the catch below
                                // treats the entry as pending.
                                if (documentSnapshot.getBoolean("confirmed")){
                                    addToFriendBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                                            getResources().getDrawable(R.drawable.outline_people_alt_black_24, null), null, null);

                                    addToFriendBtn.setCompoundDrawableTintList(getResources().getColorStateList(R.color.colorGreen, null));
                                }
                                else {
                                    addToFriendBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                                            getResources().getDrawable(R.drawable.outline_people_alt_black_24, null), null, null);

                                    addToFriendBtn.setCompoundDrawableTintList(getResources().getColorStateList(R.color.colorYellow, null));
                                }
                            }
                            catch (Exception e){
                                addToFriendBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                                        getResources().getDrawable(R.drawable.outline_people_alt_black_24, null), null, null);

                                addToFriendBtn.setCompoundDrawableTintList(getResources().getColorStateList(R.color.colorYellow, null));
                            }

                        }
                        // When the shown profile is the current user, the button is not faded in.
                        if(!TextUtils.equals(Objects.requireNonNull(mAuth.getCurrentUser()).getUid(),userDetails.getUser_id())){
                            addToFriendBtn.startAnimation(fadeInAnim);
                        }
                        Objects.requireNonNull(getDialog()).setCancelable(true);
                    }
                });
    }

    /**
     * Shows a short toast, styled with a yellow background, dark text and a custom font only below
     * Android R; from R on it shows in the platform's default look. requireContext throws when the
     * fragment is detached, and that or any other exception drops the toast.
     */
    public void ToastMaker(String message) {
        try {
            Toast toast = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                View view = toast.getView();

                view.getBackground().setColorFilter(getResources()
                        .getColor(R.color.colorYellow, null), PorterDuff.Mode.SRC_IN);

                TextView text = view.findViewById(android.R.id.message);

                text.setTextColor(getResources()
                        .getColor(R.color.colorDarkerText, null));

                text.setTypeface(ResourcesCompat.getFont(requireContext(),R.font.karu_light));
            }
            toast.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
