/*
 * Robolectric tests of app start-up. They cover a signed-out launch, Google sign-in, the statics
 * filled from the config, the version check, the once-a-day heart grant, presence tracking, a
 * failed user read and the back-press gate. Tests seed the config and user documents in db and
 * sign in as needed before calling launch or launchHome. They then check the navigation
 * destination, toasts, Firestore documents and static fields of several fragments and dialogs.
 */
package com.norviria.ggwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.norviria.ggwp.dialogs.InfoFragmentDialog;
import com.norviria.ggwp.dialogs.MoreFragmentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void signedOutLaunchRegistersTheInstallAndShowsLogin() {
        // With nothing seeded and nobody signed in, a launch must add one Clients document and
        // load the privacy and terms statics from string resources.
        launch();
        assertEquals(R.id.loginFragment, destination());
        assertEquals(1, db.collection("Clients").get().getResult().size());
        assertEquals(activity.getString(R.string.privacypolicy), InfoFragmentDialog.privacy);
        assertEquals(activity.getString(R.string.termsofservice), InfoFragmentDialog.terms);
    }

    @Test
    public void signInCreatesTheAccountAndShowsHome() {
        seedConfig();
        launch();
        click(R.id.login_google_btn);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker result is faked with an account from pickedAccount. Sign-in must create
        // Users/g-42 with the starting heart count from a string resource, and home must show 0
        // points and a best score of 0.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, pickedAccount("g-42", "Bea", "bea@example.com"));
        idle();

        assertEquals("g-42", FirebaseAuth.getInstance().getCurrentUser().getUid());
        DocumentSnapshot user = doc("Users/g-42");
        assertEquals("Bea", user.getString("name"));
        assertEquals(Long.valueOf(activity.getString(R.string.beginning_heart_number)), user.getLong("right"));
        assertEquals(R.id.mainFragment, destination());
        assertEquals("Bea", text(R.id.main_user_text));
        assertEquals("0", text(R.id.main_point_text));
        assertEquals(activity.getString(R.string.beginning_heart_number), text(R.id.main_rights_text));
        assertEquals("0", text(R.id.main_best_score_text));
    }

    @Test
    public void cancelledPickerStaysOnLogin() {
        launch();
        click(R.id.login_google_btn);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // An empty Intent with RESULT_OK carries no account, so nobody is signed in and login
        // remains the destination.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(R.id.loginFragment, destination());
    }

    @Test
    public void privacyLinkOnLoginOpensThePolicy() {
        launch();
        click(R.id.login_privacy_text);
        InfoFragmentDialog info = shown(InfoFragmentDialog.class);
        assertEquals(activity.getString(R.string.privacypolicy),
                ((TextView) info.requireView().findViewById(R.id.dialog_info_desc)).getText().toString());
    }

    @Test
    public void signedInLaunchFillsTheStaticsFromTheConfig() {
        // The seeded config fills statics in QuizFragment, CategoryFragment, StoreFragment,
        // MoreFragmentDialog, InfoFragmentDialog and MainFragment, all checked below.
        launchHome();
        assertEquals(R.id.mainFragment, destination());
        assertEquals(QUIZ_ID, QuizFragment.quizId);
        assertEquals("limitless", QuizFragment.quizType);
        assertEquals("General quiz", CategoryFragment.title);
        assertEquals(Long.valueOf(3), CategoryFragment.questionCount);
        assertEquals("points", StoreFragment.currency);
        assertEquals(500, MoreFragmentDialog.referralReward);
        assertEquals("About the quiz", InfoFragmentDialog.aboutUs);
        assertEquals(Long.valueOf(100), MainFragment.challengeCharge);
        assertEquals(Long.valueOf(3), MainFragment.right);
    }

    @Test
    public void anotherVersionAsksForTheUpdateAndFinishes() {
        // A config version that differs from the app's must show the update toast, finish the
        // activity and open the store page for the package.
        seedConfig("version", "9.9");
        seedUser(UID);
        signIn(UID, "Ann");
        launch();
        assertEquals(activity.getString(R.string.start_fragment_new_update_available), toast());
        assertTrue(activity.isFinishing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.norviria.ggwp", market.getDataString());
    }

    @Test
    public void dailyHeartsAreGivenOnceADay() {
        // A past date triggers the daily grant. Hearts go from 3 to 8, the date becomes today's
        // UTC date, and gamePlayed and dailyPoint both reset to 0.
        launchHome("date", "2000-01-01", "gamePlayed", -999, "dailyPoint", 7000);
        DocumentSnapshot user = doc("Users/" + UID);
        assertEquals(Long.valueOf(8), user.getLong("right"));
        assertEquals(todayUtc(), user.getString("date"));
        assertEquals(Long.valueOf(0), user.getLong("gamePlayed"));
        assertEquals(Long.valueOf(0), user.getLong("dailyPoint"));
        assertEquals("8", text(R.id.main_rights_text));

        // The activity is destroyed and MainFragment.name is set to null before relaunching on the
        // same day. Hearts must stay at 8, so the grant is not given twice.
        controller.pause().stop().destroy();
        MainFragment.name = null;
        launch();
        assertEquals(Long.valueOf(8), doc("Users/" + UID).getLong("right"));
    }

    @Test
    public void withoutAutomaticTimeThereIsNoReward() {
        // With automatic time off, the grant is skipped and a toast is shown. Hearts stay at 3,
        // yet home still opens.
        setAutoTime(0);
        launchHome("date", "2000-01-01");
        assertEquals(activity.getString(R.string.start_fragment_automatic_time), toast());
        assertEquals(Long.valueOf(3), doc("Users/" + UID).getLong("right"));
        assertEquals(R.id.mainFragment, destination());
    }

    @Test
    public void firstRunWritesTheConfigAndCounters() {
        // Without seedConfig, the first launch must write exactly one QuizList document with
        // sort_number 1 and the app's package name, plus a Counters document with both counts at
        // 0.
        seedUser(UID);
        signIn(UID, "Ann");
        launch();
        List<DocumentSnapshot> configs = db.collection("QuizList").whereEqualTo("sort_number", 1).get().getResult().getDocuments();
        assertEquals(1, configs.size());
        assertEquals("com.norviria.ggwp", configs.get(0).getString("packageName"));
        assertEquals(Long.valueOf(0), doc("Counters/counterDoc").getLong("questionCount"));
        assertEquals(Long.valueOf(0), doc("Counters/counterDoc").getLong("userCount"));
    }

    @Test
    public void presenceFollowsTheActivity() {
        // The user is seeded offline and must be marked online after launch, offline on pause and
        // online again on resume.
        launchHome("isOnline", false);
        assertTrue(doc("Users/" + UID).getBoolean("isOnline"));
        controller.pause();
        assertFalse(doc("Users/" + UID).getBoolean("isOnline"));
        controller.resume();
        assertTrue(doc("Users/" + UID).getBoolean("isOnline"));
    }

    @Test
    public void aFailedUserReadKeepsTheAccountAndStaysOnStart() {
        seedConfig();
        seedUser(UID);
        signIn(UID, "Ann");
        // The user is read while the network is off. The app stays on the start screen with
        // exactly one connection-failed toast, and the stored 2000 points stay untouched.
        db.disableNetwork();
        launch();
        db.enableNetwork();
        assertEquals(R.id.startFragment, destination());
        assertTrue(toast().startsWith(activity.getString(R.string.register_fragment_database_connection_failed_message)));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Long.valueOf(2000), doc("Users/" + UID).getLong("point"));
    }

    @Test
    public void backActionCancelSwallowsBack() {
        launchHome();
        click(R.id.main_account_btn);
        // backAction decides the back press: "Cancel" keeps the profile screen, while "Ok" lets
        // navigation return home.
        activity.backAction = "Cancel";
        activity.onBackPressed();
        idle();
        assertEquals(R.id.profileFragment, destination());
        activity.backAction = "Ok";
        activity.onBackPressed();
        idle();
        assertEquals(R.id.mainFragment, destination());
    }
}
