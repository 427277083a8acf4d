/*
 * Drives the home screen after sign-in: it shows the user's name, image, points, hearts and best
 * score, counts pending friend requests and sends the user on to other screens. Profile and stats
 * live in public static fields. These are filled from the navigation arguments only while name is
 * empty, so they outlast view recreation, and logout clears name to force a reload. While
 * challenge requests are allowed, a Firestore snapshot listener on the user's document opens a
 * challenge dialog, and the listener is removed before each navigation. Every dialog opened here
 * targets this fragment with request code 1, and onActivityResult sorts their replies by the keys
 * present in the returned bundle.
 */
package com.norviria.ggwp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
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
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.norviria.ggwp.dialogs.ChallengeYesNoDialog;
import com.norviria.ggwp.dialogs.DailyTasksDialog;
import com.norviria.ggwp.dialogs.InfoFragmentDialog;
import com.norviria.ggwp.dialogs.MoreFragmentDialog;
import com.norviria.ggwp.dialogs.SimpleYesNoDialog;
import com.norviria.ggwp.dialogs.WheelFragmentDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainFragment extends Fragment {

    private ImageView userImg;
    private Button startBtn;
    private Button friendListBtn;
    private Button profileBtn;
    private Button scoreListBtn;
    private Button heartBtn;
    private Button logoutBtn;
    private Button challengeBtn;
    private Button infoBtn;
    private Button moreBtn;
    private ImageView wheelBtn;
    private ImageView taskBtn;
    private Button requestCounter;

    /**
     * Static, so these values are shared by every instance and stay in place after the view is
     * destroyed.
     */
    public static String name;
    public static String image;
    public static String city;
    public static String mail;
    public static String auth;
    public static Long point;
    /**
     * Weekly and monthly points are loaded from the arguments but not shown or read in this
     * fragment.
     */
    public static Long weeklyPoint;
    public static Long monthlyPoint;
    public static Long win;
    public static Long lost;
    public static Long right;
    public static Long best;
    public static Boolean isChallengeRequestAllowed;
    public static Boolean isSoundAllowed;
    public static String license;
    /**
     * Number of points a challenge needs; the challenge button compares point against it before
     * asking for confirmation.
     */
    public static Long challengeCharge;


    private TextView userText;
    private TextView pointText;
    private TextView heartText;
    private TextView bestText;

    private FirebaseFirestore firebaseFirestore;

    private FirebaseAuth mAuth;

    private NavController navController;

    /**
     * Null until lookForChallengeRequest runs the first time; each navigation, logout and new
     * registration removes it first.
     */
    private ListenerRegistration listenerRegistration;

    /**
     * Must be set before defineObject, which looks up every view through it.
     */
    private View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View mView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);

        // The retained instance keeps its fields, listenerRegistration among them, across
        // configuration changes. Setting backAction to "Ok" gives the default back behaviour on
        // this screen.
        setRetainInstance(true);
        ((MainActivity)getActivity()).backAction = "Ok";

        firebaseFirestore = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        navController = Navigation.findNavController(mView);

        this.mView = mView;
        defineObject();

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        userImg.startAnimation(animation);

        // The arguments are used only while name is empty, so a later return here with arguments
        // keeps the stored values. After logout, name is "" and the next arrival loads them again.
        if(TextUtils.isEmpty(name) && getArguments()!=null) {
            win = MainFragmentArgs.fromBundle(getArguments()).getWin();
            lost = MainFragmentArgs.fromBundle(getArguments()).getLost();
            point = MainFragmentArgs.fromBundle(getArguments()).getPoint();
            weeklyPoint = MainFragmentArgs.fromBundle(getArguments()).getWeeklyPoint();
            monthlyPoint = MainFragmentArgs.fromBundle(getArguments()).getMonthlyPoint();
            right = MainFragmentArgs.fromBundle(getArguments()).getRight();
            best = MainFragmentArgs.fromBundle(getArguments()).getBest();
            name = MainFragmentArgs.fromBundle(getArguments()).getName();
            image = MainFragmentArgs.fromBundle(getArguments()).getImage();
            city = MainFragmentArgs.fromBundle(getArguments()).getCity();
            mail = MainFragmentArgs.fromBundle(getArguments()).getMail();
            isChallengeRequestAllowed = MainFragmentArgs.fromBundle(getArguments()).getIsChallengeRequestAllowed();
            isSoundAllowed = MainFragmentArgs.fromBundle(getArguments()).getIsSoundAllowed();
            license = MainFragmentArgs.fromBundle(getArguments()).getLicense();
            challengeCharge = MainFragmentArgs.fromBundle(getArguments()).getChallengeCharge();
        }

        // The wheel button shows only when the wheelVisible argument is true. After a wheel award,
        // onActivityResult swaps the arguments for a bundle with wheelVisible false, so a
        // recreated view keeps the button hidden.
        if (MainFragmentArgs.fromBundle(getArguments()).getWheelVisible()){
            wheelBtn.setVisibility(View.VISIBLE);
        }

        // The snapshot listener exists only when this flag is true. Every path that leaves the
        // screen removes it when one is registered, so no request dialog opens after leaving.
        if(isChallengeRequestAllowed) {
            lookForChallengeRequest();
        }

        userText.setText(name);
        pointText.setText(String.valueOf(point));
        heartText.setText(String.valueOf(right));
        bestText.setText(String.valueOf(best));

        if (!TextUtils.isEmpty(image)) {
            // The image is loaded only for a non-empty address, and the placeholder shows while it
            // loads.
            Glide.with(getContext()).load(image).centerCrop().placeholder(R.drawable.placeholder_image).into(userImg);
        }

        //Friend Request counter on Main Page button
        firebaseFirestore.collection("Users")
                .document(mAuth.getCurrentUser().getUid()).collection("FriendRequest").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // The counter shows the number of friend requests. It is made visible only
                        // when that number is above zero, and is left as it is when the read fails.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // The count goes into the text and is then parsed back out. Three requests
                        // give "3", which is above zero and makes the counter visible. Zero
                        // requests give "0" and leave the visibility as it was.
                        requestCounter.setText(""+task.getResult().size());
                        if(Integer.parseInt(requestCounter.getText().toString())>0){
                            requestCounter.setVisibility(View.VISIBLE);
                        }
                    }
                });

        challengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                // With point 120 and challengeCharge 50, the confirmation dialog opens with "50"
                // in front of its message. With point 30, the lack-of-point toast shows instead.
                // Any exception from the check is caught and nothing is shown.
                if (point >= challengeCharge){
                    if (isConnectedToInternet()) {
                        // Only the dialog opens here. The move to the seeking screen happens in
                        // onActivityResult when the answer is yes and the action is "challenge".
                        getDialog(challengeCharge.toString()+ getString(R.string.message_asking_confirmation_to_decrease_point_for_challenge_message), "challenge");
                    } else {
                        ToastMaker(getString(R.string.message_check_internet_connection));
                    }
                }
                else {ToastMaker(challengeCharge.toString()+getString(R.string.message_lack_of_point));}
                } catch (Exception e){e.getStackTrace();}
            }
        });

        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoFragmentDialog infoFragmentDialog = new InfoFragmentDialog();
                infoFragmentDialog.setCancelable(true);
                Bundle bundle = new Bundle();
                // The argument "main" tells the info dialog which screen opened it.
                bundle.putString("fragment", "main");
                infoFragmentDialog.setArguments(bundle);
                infoFragmentDialog.show(getParentFragmentManager().beginTransaction(), "");
            }
        });

        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // At least one heart leads to the details screen. With none, a toast is shown and
                // the store screen opens instead.
                if(right > 0) {
                    try {
                        // Each button that leaves the screen removes the request listener before
                        // navigating, so an incoming request cannot open a dialog that targets
                        // this fragment after it is gone.
                        if (listenerRegistration != null) {
                            listenerRegistration.remove();
                        }
                        navController.navigate(R.id.action_mainFragment_to_detailsFragment);
                    } catch (Exception e) { e.printStackTrace();

                    }
                }
                else {ToastMaker(getString(R.string.message_consumed_all_heart_message));
                    try {
                        if (listenerRegistration != null) {
                            listenerRegistration.remove();
                        }
                        navController.navigate(R.id.action_mainFragment_to_storeFragment);
                    } catch (Exception e) { e.printStackTrace();

                    }}
            }
        }
        );

        profileBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (listenerRegistration != null) {
                        listenerRegistration.remove();
                    }
                    navController.navigate(R.id.action_mainFragment_to_profileFragment);
                } catch (Exception e){e.printStackTrace();}
            }
        });

        friendListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (listenerRegistration != null) {
                        listenerRegistration.remove();
                    }
                    navController.navigate(R.id.action_mainFragment_to_friendListFragment);
                } catch (Exception e){e.printStackTrace();}
            }
        });

        scoreListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listenerRegistration != null) {
                        listenerRegistration.remove();
                    }
                   navController.navigate(R.id.action_mainFragment_to_listFragment);
                } catch (Exception e){e.printStackTrace();}
            }
        });

        heartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listenerRegistration != null) {
                        listenerRegistration.remove();
                    }
                    navController.navigate(R.id.action_mainFragment_to_storeFragment);
                } catch (Exception e){e.printStackTrace();}
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation is offered only while a user is signed in, and its message
                // begins with the user's name.
                if(mAuth.getCurrentUser()!=null) {
                    getDialog(name + getString(R.string.main_fragment_asking_for_logout_confirmation_message), "logout");
                }
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreFragmentDialog moreFragmentDialog = new MoreFragmentDialog();
                moreFragmentDialog.setCancelable(true);
                moreFragmentDialog.show(getParentFragmentManager().beginTransaction(), "");
            }
        });

        taskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTaskDialog();
            }
        });

        wheelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The button is hidden as soon as it is tapped, so the wheel dialog cannot be
                // opened twice.
                wheelBtn.setVisibility(View.INVISIBLE);
                getWheelDialog();
            }
        });
    }
    /**
     * Not cancelable, so the wheel dialog closes only through its own controls. Its result comes
     * back with request code 1 and carries wheelAwardId.
     */
    private void getWheelDialog() {
        WheelFragmentDialog wheelFragmentDialog = new WheelFragmentDialog();
        wheelFragmentDialog.setCancelable(false);
        wheelFragmentDialog.setTargetFragment(MainFragment.this, 1);
        wheelFragmentDialog.show(getParentFragmentManager().beginTransaction(), "");
    }
    /**
     * Left cancelable by default; like the other dialogs, it targets this fragment with request
     * code 1.
     */
    private void getTaskDialog(){

        DailyTasksDialog dailyTasksDialog = new DailyTasksDialog();
        dailyTasksDialog.setTargetFragment(MainFragment.this, 1);
        dailyTasksDialog.show(getParentFragmentManager().beginTransaction(), "");
    }
    public boolean isConnectedToInternet() {

        // Returns false when there is no ConnectivityManager or no active network. A network that
        // is still connecting counts as connected.
        ConnectivityManager cm = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Packs the message and an action tag into the dialog's arguments. onActivityResult reads
     * whichAction back next to simpleYesNoAnswer to tell a challenge confirmation from a logout
     * confirmation.
     */
    private void getDialog(String messageText, String whichActionText) {

            Bundle bundle = new Bundle();
            bundle.putString("messageText", messageText);
            bundle.putString("whichAction", whichActionText);
            SimpleYesNoDialog simpleYesNoDialog = new SimpleYesNoDialog();
            simpleYesNoDialog.setArguments(bundle);
            simpleYesNoDialog.setCancelable(false);
            simpleYesNoDialog.setTargetFragment(MainFragment.this, 1);
            simpleYesNoDialog.show(getParentFragmentManager().beginTransaction(), "");
    }

    /**
     * Binds every view field; defineObject must run after mView is assigned and before any
     * listener or text is set.
     */
    public void defineObject() {
        startBtn = mView.findViewById(R.id.main_new_game_btn);
        friendListBtn = mView.findViewById(R.id.main_friend_list_btn);
        profileBtn = mView.findViewById(R.id.main_account_btn);
        scoreListBtn = mView.findViewById(R.id.main_top_list_btn);
        heartBtn = mView.findViewById(R.id.main_store_btn);
        userText = mView.findViewById(R.id.main_user_text);
        heartText = mView.findViewById(R.id.main_rights_text);
        pointText = mView.findViewById(R.id.main_point_text);
        bestText = mView.findViewById(R.id.main_best_score_text);
        userImg = mView.findViewById(R.id.main_logo_img);
        logoutBtn=mView.findViewById(R.id.main_logout_btn);
        challengeBtn=mView.findViewById(R.id.main_challenge_btn);
        infoBtn=mView.findViewById(R.id.main_info_btn);
        moreBtn=mView.findViewById(R.id.main_more_btn);
        wheelBtn = mView.findViewById(R.id.main_wheel_btn);
        taskBtn = mView.findViewById(R.id.main_task_btn);
        requestCounter=mView.findViewById(R.id.main_friend_requests);
    }

    /**
     * isChallengeRequest is true with the request's docID when an incoming request is accepted. It is
     * false with an empty docID when the user starts a challenge.
     */
    private void goToChallenge(boolean isChallengeRequest,String docID){
        // The listener is removed first, so no further request dialog opens while this screen is
        // being left.
        if(listenerRegistration != null){
            listenerRegistration.remove();
        }
        // The seeking screen gets both values through the generated navigation arguments.
        MainFragmentDirections.ActionMainFragmentToSeekingfragment action = MainFragmentDirections.actionMainFragmentToSeekingfragment();
        action.setIschallengerequest(isChallengeRequest);
        action.setDocID(docID);
        try {
            navController.navigate(action);
        } catch (Exception e) {ToastMaker(getString(R.string.message_fault));}
    }
    private void lookForChallengeRequest() {

        // Watches the user's own document. A challengeRequest other than "" is an incoming
        // request. The listener removes itself before the dialog opens, so one request shows one
        // dialog. A missing document or a null snapshot also stops the listening. A listener left
        // from an earlier view of this retained fragment is removed first.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        listenerRegistration = firebaseFirestore.collection("Users")
                .document(Objects.requireNonNull(mAuth.getCurrentUser()).getUid())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {

                        if(snapshot != null && snapshot.exists()) {

                            String challengeRequest = snapshot.getString("challengeRequest");

                            if (!TextUtils.equals(challengeRequest, "")) {

                                if(listenerRegistration != null) {
                                listenerRegistration.remove();
                                }
                                requestForChallenge(challengeRequest);

                            }
                        }else {
                            if(listenerRegistration != null) {
                            listenerRegistration.remove();
                            }
                        }
                    }
                });
    }


    /**
     * Passes the raw challengeRequest value to a dialog the user cannot dismiss without answering.
     * Its answer comes back as result "yes" or "no", together with docID.
     */
    private void requestForChallenge(String challengeRequest){

        Bundle bundle = new Bundle();
        bundle.putString("challengeRequest",challengeRequest);

        ChallengeYesNoDialog challengeYesNoDialog = new ChallengeYesNoDialog();
        challengeYesNoDialog.setArguments(bundle);
        challengeYesNoDialog.setCancelable(false);
        challengeYesNoDialog.setTargetFragment(MainFragment.this, 1);

        try {
            challengeYesNoDialog.show(getParentFragmentManager().beginTransaction(),"");

        } catch (Exception e){ ToastMaker(getResources().getString(R.string.app_name)
                                        + "\n" + getResources().getString(R.string.Challenge_request_fault_notification));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Every dialog here uses request code 1, so only RESULT_OK results are handled. The checks
        // that follow are independent, and one bundle can set off more than one branch.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){

            Bundle bundle = data.getExtras();
            if(bundle != null) {
                String result = bundle.getString("result");
                String docID = bundle.getString("docID");
                String simpleYesNoAnswer = bundle.getString("simpleYesNoAnswer");
                String whichAction= bundle.getString("whichAction");
                String wheelAwardId = bundle.getString("wheelAwardId");
                // A yes to an incoming request goes to the seeking screen with the request's
                // docID.
                if(TextUtils.equals(result,"yes")){
                    goToChallenge(true,docID);
                } else if (TextUtils.equals(result, "no")) {

                    // A no first clears challengeRequest to "". The listener is registered again
                    // only after that write succeeds; registering earlier would fire at once on
                    // the old value and reopen the dialog.
                    firebaseFirestore.collection("Users")
                            .document(Objects.requireNonNull(mAuth.getCurrentUser()).getUid())
                            .update("challengeRequest","").addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if(isChallengeRequestAllowed){lookForChallengeRequest();}
                        }
                    });
                }
                if(TextUtils.equals(simpleYesNoAnswer,"yes")&& TextUtils.equals(whichAction, "challenge")){

                    goToChallenge(false,"");
                }
                if(TextUtils.equals(simpleYesNoAnswer,"yes") &&TextUtils.equals(whichAction, "logout")){
                    try {
                        // isOnline and fcmToken are written in one update. Signing out waits for
                        // that write to succeed, so a failed write leaves the user signed in on
                        // this screen.
                        Map<String, Object> userStatus = new HashMap<>();
                        userStatus.put("isOnline", false);
                        userStatus.put("fcmToken", "");

                        firebaseFirestore.collection("Users")
                                .document(Objects.requireNonNull(mAuth.getCurrentUser()).getUid())
                                .update(userStatus).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Clearing name makes the next arrival here load the profile from
                                // the navigation arguments again.
                                name = "";
                                mAuth.signOut();
                                navController.navigateUp();
                            }
                        });
                        // The listener is removed right away, without waiting for the logout write
                        // to finish.
                        if (listenerRegistration != null) {
                            listenerRegistration.remove();
                        }
                    } catch (Exception e){ToastMaker(getString(R.string.message_fault));}
                }

                // A non-null wheelAwardId marks a wheel result. "right" refreshes the heart count,
                // and any other id refreshes the points. Both values are only displayed here, not
                // changed.
                if(!TextUtils.equals(wheelAwardId, null)){
                    bundle.putBoolean("wheelVisible", false);
                    setArguments(bundle);
                    if(wheelAwardId.equals("right")){
                    heartText.setText(String.valueOf(right));
                    } else {pointText.setText(String.valueOf(point));}
                }
            }
        }
    }

    /**
     * Styles the toast with a yellow background, dark text and the karu_light font, but only below
     * Android R, the level from which the styling step is skipped. Unlike the activity's version,
     * this one has no null check, and any exception is caught and nothing is shown.
     */
    public void ToastMaker(String message) {
        try {
            Toast toast = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                View view = toast.getView();
                view.getBackground().setColorFilter(getResources().getColor(R.color.colorYellow, null), PorterDuff.Mode.SRC_IN);
                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(getResources().getColor(R.color.colorDarkerText, null));
                text.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.karu_light));
            }
            toast.show();
        } catch (Exception e){e.getStackTrace();}
    }
}
