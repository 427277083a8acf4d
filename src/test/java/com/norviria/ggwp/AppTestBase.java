/*
 * Before each test, resetStandIns clears the shared Firestore data, signs out, resets static app
 * state and toasts, and registers media info for the app's sounds. A test then seeds the documents
 * it needs, signs in and calls launch, in that order, because the first screen reads that data as
 * soon as the activity starts. After that, every click helper calls idle, which runs the paused
 * main looper, so listeners posted to the main thread have finished before a test asserts.
 */
package com.norviria.ggwp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** Seeds the stand-ins, launches MainActivity and finds what it shows. */
public abstract class AppTestBase {
    /**
     * The uid that launchHome seeds and signs in as, and the one the tests read back from Users.
     */
    static final String UID = "uid-ann";
    static final String QUIZ_ID = "quiz1";

    /**
     * This is the same default instance the app code gets from getInstance, so documents seeded
     * here are the ones the app reads.
     */
    final FirebaseFirestore db = FirebaseFirestore.getInstance();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetStandIns() {
        // Clears whatever an earlier test left in the shared instance before anything is seeded.
        db.clearPersistence();
        db.enableNetwork();
        FirebaseAuth.getInstance().signOut();
        // MainFragment.name is static and outlives an activity, so it is reset by hand to keep one
        // test's user from leaking into the next.
        MainFragment.name = null;
        ShadowToast.reset();
        // Automatic time starts on; a test calls setAutoTime(0) to switch it off.
        setAutoTime(1);
        // the host's part: the sounds' media info, as a device's media framework knows them
        for (int sound : new int[] {R.raw.correct, R.raw.wrong, R.raw.semiwrong}) {
            // The shadow MediaPlayer throws from setDataSource for a source with no registered
            // info. MediaInfo(100, 0) gives each sound a 100 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.norviria.ggwp/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    static void setAutoTime(int on) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, on);
    }

    /**
     * Formats the current instant in UTC, so near midnight it can differ from the device's local
     * date.
     */
    static String todayUtc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(new Date());
    }

    /** The account the device's account picker hands back. */
    static Intent pickedAccount(String id, String name, String email) {
        // signIn passes this intent to getSignedInAccountFromIntent to get the account's id token.
        return new Intent().putExtra("id", id).putExtra("displayName", name).putExtra("email", email);
    }

    static void signIn(String id, String name) {
        // getResult expects the sign-in task to be finished already and throws if it is not. The
        // token is then turned into a Google credential for FirebaseAuth.
        String token = GoogleSignIn.getSignedInAccountFromIntent(pickedAccount(id, name, name + "@example.com")).getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
    }

    void seedConfig(Object... extra) {
        // Defaults for the quiz config. For example, questions 3 is the run length the details
        // screen shows, and challengeCharge 100 is the cost that takes Ann from 2000 to 1900
        // points in ChallengeTest.
        Map<String, Object> config = map("sort_number", 1, "name", "General quiz", "desc", "Questions of all kinds",
                "image", "", "questions", 3, "quizType", "limitless", "aboutUs", "About the quiz", "policy", "Privacy text",
                "terms", "Terms text", "link", "https://example.com", "challengeCharge", 100, "license", "free",
                "currency", "points", "referralReward", 500, "dailyHeart", 5, "version", "1.0");
        // putAll runs after the defaults, so an extra pair replaces the default of the same key.
        config.putAll(map(extra));
        db.collection("QuizList").document(QUIZ_ID).set(config);
    }

    void seedUser(String uid, Object... extra) {
        // Ann's starting balances are point 2000 and right 3; GameTest sees right drop from 3 to 2
        // when a run begins. Fields not listed here, such as gamePlayed or spentHeart, start
        // absent.
        Map<String, Object> user = map("name", "Ann", "city", "Oslo", "image", "", "mail", "ann@example.com", "auth", "0",
                "date", todayUtc(), "point", 2000, "weeklyPoint", 200, "monthlyPoint", 300, "best", 150, "win", 1, "lost", 0,
                "right", 3, "isChallengeRequestAllowed", true, "isSoundAllowed", true, "isOnline", true,
                "challengeRequest", "", "fcmToken", "t", "phoneId", "p");
        user.putAll(map(extra));
        db.collection("Users").document(uid).set(user);
    }

    /** A question of the given category and difficulty whose answer is "right". */
    void seedQuestion(String category, int difficulty, Object... extra) {
        // option_a always holds the correct text "right", so tests find the right button by its
        // text rather than its position.
        Map<String, Object> question = map("question", category + " question " + difficulty, "option_a", "right",
                "option_b", "wrong 1", "option_c", "wrong 2", "option_d", "wrong 3", "answer", "right",
                "category", category, "timer", 20, "difficulty", difficulty);
        question.putAll(map(extra));
        // add gives each question a generated id, so seeding the same category and difficulty
        // twice creates two documents.
        db.collection("QuizList").document(QUIZ_ID).collection("Questions").add(question);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Reads key/value pairs. An odd count makes pairs[i + 1] throw, a non-String key throws
        // ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Signed in as Ann with a config, launched to the home screen. */
    void launchHome(Object... userExtra) {
        // userExtra overrides Ann's defaults, for example launchHome("point", 50). Config, user
        // and sign-in must all be in place before launch creates the activity.
        seedConfig();
        seedUser(UID, userExtra);
        signIn(UID, "Ann");
        launch();
    }

    void launch() {
        // setup takes the activity through create, start, post-create, resume and visible. idle
        // then runs the work those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        // Runs every task due now on the paused main looper. Delayed tasks stay queued until the
        // clock moves, as GameTest does with idleFor.
        shadowOf(getMainLooper()).idle();
    }

    NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    int destination() {
        return nav().getCurrentDestination().getId();
    }

    /** The fragment of that class shown in the navigation host, a screen or a dialog. */
    <T extends Fragment> T shown(Class<T> type) {
        // Destinations, dialogs included, are children of the NavHostFragment's child manager, not
        // the activity's manager. The first instance of the class wins, and null means none is
        // shown.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void clickIn(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        idle();
    }

    void clickItem(int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The item view is built fresh from the adapter with no recycled view, and the position
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    String text(int id) {
        return text(activity.findViewById(id));
    }

    DocumentSnapshot doc(String path) {
        int slash = path.indexOf('/');
        // Splits the path at the first slash, like AppStart. getResult assumes the read has
        // already completed.
        return db.collection(path.substring(0, slash)).document(path.substring(slash + 1)).get().getResult();
    }

    static String toast() {
        // Returns the latest toast since the last ShadowToast.reset, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
