/*
 * Routes the app's start screen. With no signed-in Firebase user, it records a Clients entry,
 * fills the info dialog texts from resources and navigates to login. With a user, it loads the
 * Users document, creating it with defaults first when it is absent. Next, the QuizList document
 * with sort_number 1 supplies settings that are pushed into static fields of other screens, a
 * version check that can send the user to the store, and the daily heart reward; the profile and
 * these values then go to the main screen as navigation arguments. The read callbacks check
 * isAdded before touching the UI, while write callbacks report only through ToastMaker, which
 * catches its own failures.
 */
package com.norviria.ggwp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norviria.ggwp.dialogs.InfoFragmentDialog;
import com.norviria.ggwp.dialogs.MoreFragmentDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class StartFragment extends Fragment {

    private TextView startFeedbackText;
    private NavController navController;
    private FirebaseAuth mAuth;
    private FirebaseFirestore firebaseFirestore;
    /**
     * Package-private and shared between methods: CreateGoogleAccountInfo fills it with a full
     * profile, and addRight adds its reward keys to the same map. An addRight update after account
     * creation in the same instance therefore writes the profile keys again too.
     */
    Map<String, Object> userMap = new HashMap<>();
    /**
     * Replaced by the QuizList query result; only its first element is ever read.
     */
    private List<QuizListModel> quizListModels = new ArrayList<>();
    // The UTC date, as the daily reward compares it.
    private final String today = String.format(Locale.ROOT, "%tF", Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")));
    /**
     * The device's ANDROID_ID, read in onViewCreated and stored under phoneId when a new account
     * document is created.
     */
    private String phoneId;

    /**
     * Hearts granted per UTC day. It is taken from the config document before the reward check
     * adds it, and it is the number shown in the reward toast.
     */
    private Long dailyHeart = 0L;
    /**
     * Profile strings copied from the Users document plus license from the config. All are passed
     * as navigation arguments; on a first load they stay null if the document can't be mapped.
     */
    private String name, city, image, mail, date, auth, license;
    /**
     * Counters from the Users document plus challengeCharge from the config, all forwarded to the
     * main screen. right also carries any daily hearts added in this load.
     */
    private Long point, best, weeklyPoint, monthlyPoint, win, lost, right, challengeCharge;
    /**
     * Only wheelVisible has an initializer; the other two start null until the profile loads.
     * wheelVisible turns true on account creation or when a daily reward is granted, and is passed
     * to the main screen.
     */
    private Boolean isSoundAllowed, isChallengeRequestAllowed, wheelVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These fields must be set before CheckUser, which uses the auth and Firestore instances,
        // the nav controller and the feedback text view.
        mAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        navController = Navigation.findNavController(view);
        startFeedbackText = view.findViewById(R.id.start_feedback);
        ImageView startImage = view.findViewById(R.id.start_image);
        // Moves the image to y = 300 pixels with a view property animation.
        startImage.animate().y(300);

        phoneId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        CheckUser();

    }

    /**
     * Branches on the cached Firebase sign-in state: signed-out users go to login, signed-in users
     * start LoadResultsData.
     */
    public void CheckUser() {

        if (mAuth.getCurrentUser() == null) {

            try {
                PackageManager pm = requireContext().getPackageManager();
                PackageInfo packageInfo;
                packageInfo = pm.getPackageInfo(requireContext().getPackageName(), 0);
                String packageName = packageInfo.packageName;
                // The Clients entry is written only when the running package name equals this
                // literal. Any other package name skips the write but still goes on to login.
                if (packageName.equals("com.norviria.ggwp")) {
                    Map<String, Object> clientData = new HashMap<>();
                    // The server, not the device clock, fills in the date.
                    clientData.put("date", FieldValue.serverTimestamp());
                    clientData.put("packageName", getResources().getString(R.string.package_name));
                    firebaseFirestore.collection("Clients").add(clientData)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                    if (task.isSuccessful()) {
                                        // A failed write is silent; only success shows a toast.
                                        ToastMaker("Installation is ready.");
                                    }
                                }
                            });
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package lookup throws, the trace is printed and the flow still
                // continues to login below.
                e.printStackTrace();
            }

            // No config is loaded on this path, so the info dialog texts come from string
            // resources. LoadResultsData overwrites these three fields from the config document
            // after a later sign-in.
            InfoFragmentDialog.privacy = getString(R.string.privacypolicy);
            InfoFragmentDialog.aboutUs = getString(R.string.aboutus);
            InfoFragmentDialog.terms = getString(R.string.termsofservice);
            startFeedbackText.setText(getString(R.string.start_fragment_directing_to_new_account_message));
            navController.navigate(R.id.action_startFragment_to_loginFragment);

        } else {
            LoadResultsData();
        }
    }

    /**
     * Creates the Users document for a signed-in user whose document is missing; only
     * LoadResultsData calls it.
     */
    public void CreateGoogleAccountInfo() {

        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Default profile: no points, 1 win, 0 losses and a starting heart count parsed from a
        // string resource. That resource must hold an integer, or Integer.valueOf throws
        // NumberFormatException.
        userMap.put("auth", "0");
        userMap.put("best", 0);
        userMap.put("city", "-");
        userMap.put("challengeRequest", "");
        // Setting date to today's UTC day marks that day's reward as taken, because
        // LoadResultsData grants hearts only when the stored date differs from the current one.
        userMap.put("date", today);
        userMap.put("point", 0);
        userMap.put("weeklyPoint", 0);
        userMap.put("monthlyPoint", 0);
        userMap.put("win", 1);
        userMap.put("lost", 0);
        userMap.put("right", Integer.valueOf(getResources().getString(R.string.beginning_heart_number)));
        // requireNonNull throws NullPointerException if the sign-in session is gone by the time
        // this runs.
        userMap.put("name", Objects.requireNonNull(currentUser).getDisplayName());
        userMap.put("mail", currentUser.getEmail());
        // A missing photo URL makes requireNonNull throw, and the catch turns that into the
        // default profile image from resources.
        try {
            userMap.put("image", Objects.requireNonNull(currentUser.getPhotoUrl()).toString());
        } catch (Exception e) {
            userMap.put("image", getResources().getString(R.string.default_profile_Image));
        }
        userMap.put("isChallengeRequestAllowed", true);
        userMap.put("isSoundAllowed", true);
        userMap.put("isOnline", true);
        userMap.put("fcmToken", FirebaseInstanceId.getInstance().getToken());
        userMap.put("phoneId", phoneId);
        // Set before the write so the main screen gets wheelVisible true for a new account.
        wheelVisible = true;
        // set replaces the whole document with the contents of userMap; a failure only shows a
        // toast with the error message.
        firebaseFirestore.collection("Users").document(currentUser.getUid()).set(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    String error = Objects.requireNonNull(task.getException()).getMessage();
                    ToastMaker(getString(R.string.register_fragment_database_connection_failed_message) + " : " + error);
                }
            }
        });

        // The read starts right after set is issued, not from its completion listener.
        LoadResultsData();

    }

    /**
     * Reads the profile, then the config, then navigates. Each step runs inside the previous
     * step's completion callback, so fields filled in one callback are ready in the next.
     */
    private void LoadResultsData() {

        startFeedbackText.setText(getString(R.string.challenge_seeking_gathering_data_message));

        // requireNonNull throws if no user is signed in. Both callers reach this point only after
        // finding a current user.
        firebaseFirestore.collection("Users")
                .document(Objects.requireNonNull(mAuth.getCurrentUser())
                        .getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The screen may have been left while the read was running.
                        if (!isAdded()) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            DocumentSnapshot doc = task.getResult();
                            // A successful read of a missing document leads to
                            // CreateGoogleAccountInfo, which calls back into this method.
                            if (doc.exists()) {
                                UserListModel userList = task.getResult().toObject(UserListModel.class);
                                // If toObject returns null, the fields keep their earlier values
                                // (null on a first load) and the flow still goes on to the config
                                // query.
                                if (userList != null) {
                                    point = userList.getPoint();
                                    weeklyPoint = userList.getWeeklyPoint();
                                    monthlyPoint = userList.getMonthlyPoint();
                                    win = userList.getWin();
                                    isChallengeRequestAllowed = userList.getisChallengeRequestAllowed();
                                    isSoundAllowed = userList.getisSoundAllowed();
                                    lost = userList.getLost();
                                    best = userList.getBest();
                                    right = userList.getRight();
                                    name = userList.getName();
                                    city = userList.getCity();
                                    image = userList.getImage();
                                    mail = userList.getMail();
                                    auth = userList.getAuth();
                                    date = userList.getDate();
                                }
                                // Only documents with sort_number 1 count as config; if several
                                // match, only the first is used.
                                FirebaseFirestore.getInstance().collection("QuizList")
                                        .whereEqualTo("sort_number", 1)
                                        .get()
                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                // A failed read is no missing config; the first-run setup is
                                                // only for an empty result.
                                                if (!task.isSuccessful()) {
                                                    ToastMaker(getString(R.string.register_fragment_database_connection_failed_message));
                                                } else if (task.getResult().size() > 0) {
                                                    // Values other screens need are copied into their
                                                    // static fields here, so those screens read them
                                                    // without a query of their own.
                                                    quizListModels = Objects.requireNonNull(task.getResult()).toObjects(QuizListModel.class);
                                                    CategoryFragment.desc = quizListModels.get(0).getDesc();
                                                    CategoryFragment.title = quizListModels.get(0).getName();
                                                    CategoryFragment.image = quizListModels.get(0).getImage();
                                                    CategoryFragment.questionCount = quizListModels.get(0).getQuestions();
                                                    QuizFragment.quizId = quizListModels.get(0).getQuiz_id();
                                                    QuizFragment.quizType = quizListModels.get(0).getQuizType();
                                                    InfoFragmentDialog.aboutUs = quizListModels.get(0).getAboutUs();
                                                    InfoFragmentDialog.privacy = quizListModels.get(0).getPolicy();
                                                    InfoFragmentDialog.terms = quizListModels.get(0).getTerms();
                                                    InfoFragmentDialog.link = quizListModels.get(0).getLink();
                                                    challengeCharge = quizListModels.get(0).getChallengeCharge();
                                                    license = quizListModels.get(0).getLicense();
                                                    StoreFragment.currency = quizListModels.get(0).getCurrency();
                                                    MoreFragmentDialog.referralReward = quizListModels.get(0).getReferralReward();
                                                    dailyHeart = quizListModels.get(0).getDailyHeart();
                                                    try {
                                                        // Any versionName that differs from the config
                                                        // version, newer or older, counts as outdated. In
                                                        // that case the activity finishes and the store page
                                                        // opens through a market URI.
                                                        if (!getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.equals(quizListModels.get(0).getVersion())) {
                                                            ToastMaker(getString(R.string.start_fragment_new_update_available));
                                                            Objects.requireNonNull(getActivity()).finish();
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
                                                        } else {
                                                            // Daily heart reward, granted once per UTC day when automatic time is on
                                                            if (Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) {
                                                                // The day string uses the same yyyy-MM-dd UTC form
                                                                // as the today field, so it compares directly with
                                                                // the date that CreateGoogleAccountInfo and addRight
                                                                // store.
                                                                SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd");
                                                                datePattern.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                                                                String currentDate = datePattern.format(new Date());
                                                                if (!TextUtils.equals(date, currentDate)) {
                                                                    // Example: 5 stored hearts and a dailyHeart of 3
                                                                    // give right = 8. That value is written with the new
                                                                    // date, so a second load on the same UTC day finds
                                                                    // equal dates and grants nothing.
                                                                    right += dailyHeart;
                                                                    addRight(right, currentDate);
                                                                    wheelVisible = true;
                                                                }
                                                            } else {
                                                                // With automatic time off, no reward is granted and
                                                                // only this notice is shown; navigation still goes
                                                                // on.
                                                                ToastMaker(getString(R.string.start_fragment_automatic_time));
                                                            }
                                                        }
                                                    } catch (PackageManager.NameNotFoundException e) {
                                                        e.printStackTrace();
                                                        // Same reward logic as the branch above, run when
                                                        // the version lookup throws, so a failed lookup
                                                        // skips only the update check.
                                                        if (Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) {
                                                            SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd");
                                                            datePattern.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                                                            String currentDate = datePattern.format(new Date());
                                                            if (!TextUtils.equals(date, currentDate)) {
                                                                right += dailyHeart;
                                                                addRight(right, currentDate);
                                                                wheelVisible = true;
                                                            }
                                                        } else {
                                                            ToastMaker(getString(R.string.start_fragment_automatic_time));
                                                        }
                                                    }

                                                    // The arguments carry the profile and config values,
                                                    // including a right already raised by any daily
                                                    // reward before its write is confirmed.
                                                    StartFragmentDirections.ActionStartFragmentToMainFragment actionStartFragmentToMainFragment = StartFragmentDirections.actionStartFragmentToMainFragment();
                                                    actionStartFragmentToMainFragment.setName(name);
                                                    actionStartFragmentToMainFragment.setAuth(auth);
                                                    actionStartFragmentToMainFragment.setBest(best);
                                                    actionStartFragmentToMainFragment.setCity(city);
                                                    actionStartFragmentToMainFragment.setImage(image);
                                                    actionStartFragmentToMainFragment.setMail(mail);
                                                    actionStartFragmentToMainFragment.setPoint(point);
                                                    actionStartFragmentToMainFragment.setWin(win);
                                                    actionStartFragmentToMainFragment.setIsChallengeRequestAllowed(isChallengeRequestAllowed);
                                                    actionStartFragmentToMainFragment.setIsSoundAllowed(isSoundAllowed);
                                                    actionStartFragmentToMainFragment.setLost(lost);
                                                    actionStartFragmentToMainFragment.setRight(right);
                                                    actionStartFragmentToMainFragment.setLicense(license);
                                                    actionStartFragmentToMainFragment.setWheelVisible(wheelVisible);
                                                    actionStartFragmentToMainFragment.setChallengeCharge(challengeCharge);
                                                    // Exceptions from these two setters are caught so
                                                    // navigation still happens; the other setters above
                                                    // have no such guard.
                                                    try {
                                                        actionStartFragmentToMainFragment.setWeeklyPoint(weeklyPoint);
                                                        actionStartFragmentToMainFragment.setMonthlyPoint(monthlyPoint);
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                    navController.navigate(actionStartFragmentToMainFragment);

                                                } else {
                                                    // An empty config result is treated as a fresh
                                                    // project. A QuizList document with sort_number 1
                                                    // and the package name is added and the counters are
                                                    // set to zero; this load does not navigate.
                                                    ToastMaker(getString(R.string.start_fragment_settings_configure));
                                                    try {
                                                        PackageManager pm = requireContext().getPackageManager();
                                                        PackageInfo packageInfo;
                                                        packageInfo = pm.getPackageInfo(requireContext().getPackageName(), 0);
                                                        String packageName = packageInfo.packageName;
                                                        Map<String, Object> packageNameMap = new HashMap<>();
                                                        packageNameMap.put("sort_number", 1);
                                                        packageNameMap.put("packageName", packageName);
                                                        firebaseFirestore.collection("QuizList").add(packageNameMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                                                // The toast is shown without checking the task
                                                                // result.
                                                                ToastMaker(getString(R.string.start_fragment_firebase_connection_established));
                                                            }
                                                        });

                                                        Map<String, Object> countersNumber = new HashMap<>();

                                                        countersNumber.put("questionCount", 0);
                                                        countersNumber.put("userCount", 0);
                                                        // set overwrites any existing counterDoc, so both
                                                        // counts become 0.
                                                        firebaseFirestore.collection("Counters").document("counterDoc").set(countersNumber);

                                                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                                        // The exception message is the only report, and none
                                                        // of the setup writes are made.
                                                        ToastMaker(nameNotFoundException.getLocalizedMessage());
                                                    }
                                                }
                                            }
                                        });

                            } else {
                                CreateGoogleAccountInfo();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            // onComplete does nothing for an unsuccessful read at this level, so this listener is
            // the one that reports it.
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed or cancelled read is no missing account, so nothing is written.
                if (isAdded()) {
                    ToastMaker(getString(R.string.register_fragment_database_connection_failed_message) + " : " + e.getMessage());
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                // A cancelled read gets the same message without an error text.
                if (isAdded()) {
                    ToastMaker(getString(R.string.register_fragment_database_connection_failed_message));
                }
            }
        });
    }

    /**
     * Writes a new heart count and reward day to the user's document and zeroes gamePlayed,
     * spentHeart, dailyPoint, spentHeart2 and dailyPoint2. update changes only the keys in the
     * map, but the map may still hold profile keys from CreateGoogleAccountInfo.
     */
    public void addRight(final Long right, final String currentDay) {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        userMap.put("right", right);
        userMap.put("date", currentDay);
        userMap.put("gamePlayed", 0);
        userMap.put("spentHeart", 0);
        userMap.put("dailyPoint", 0);
        userMap.put("spentHeart2", 0);
        userMap.put("dailyPoint2", 0);
        // With no signed-in user, the map is still changed but nothing is written.
        if (currentUser != null) {
            firebaseFirestore.collection("Users").document(currentUser.getUid()).update(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        String error = Objects.requireNonNull(task.getException()).getMessage();
                        ToastMaker(getString(R.string.register_fragment_database_connection_failed_message) + " : " + error);
                    } else {
                        // The toast shows the dailyHeart amount, not the new total.
                        ToastMaker(getString(R.string.start_fragment_daily_reward_text) + String.valueOf(dailyHeart) + " " + getString(R.string.main_fragment_heart_title_text));
                    }
                }
            });
        }

    }

    /**
     * Shows a short toast from any callback. requireContext throws when the fragment is detached,
     * and the catch takes that along with any styling failure, so a late callback shows nothing
     * instead of crashing.
     */
    public void ToastMaker(String text) {
        try {
            Context context = requireContext();
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Below Android 11, the default toast view is restyled with a yellow-tinted
            // background, a new text colour and the app font. From Android 11 on, getView returns
            // null for text toasts, so the toast keeps the system style.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                View toastView = toast.getView();
                Objects.requireNonNull(toastView.getBackground()).setColorFilter(getResources().getColor(R.color.colorYellow, null), PorterDuff.Mode.SRC_IN);
                TextView txtMsg = toastView.findViewById(android.R.id.message);
                txtMsg.setTextColor(getResources().getColor(R.color.colorDarkerText, null));
                txtMsg.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.karu_light));
            }
            toast.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

}
