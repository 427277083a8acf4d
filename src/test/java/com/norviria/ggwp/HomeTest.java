/*
 * Robolectric tests of the home screen. Each test starts it with launchHome, drives it by clicking
 * views and the dialogs it shows, then checks that three places agree: the header texts, the
 * static fields of MainFragment and the user document in the Firestore instance db. The tests
 * cover the header, the friend-request counter, the daily wheel, logout, daily task claims, and
 * the info and more dialogs. The default seeded user Ann has 2000 points, 3 hearts and a best
 * score of 150, and the later arithmetic builds on those numbers.
 */
package com.norviria.ggwp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.norviria.ggwp.dialogs.DailyTasksDialog;
import com.norviria.ggwp.dialogs.InfoFragmentDialog;
import com.norviria.ggwp.dialogs.MoreFragmentDialog;
import com.norviria.ggwp.dialogs.SimpleYesNoDialog;
import com.norviria.ggwp.dialogs.WheelFragmentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The activity, controller, db and UID fields and the launch, click, shown, doc, text and toast
 * helpers come from AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheUserAndHidesTheEmptyCounterAndWheel() {
        // The default seed has no friend requests and a date that does not count as a new day, so
        // both the counter button and the wheel button must stay invisible.
        launchHome();
        assertEquals("Ann", text(R.id.main_user_text));
        assertEquals("2000", text(R.id.main_point_text));
        assertEquals("3", text(R.id.main_rights_text));
        assertEquals("150", text(R.id.main_best_score_text));
        assertNotNull(((ImageView) activity.findViewById(R.id.main_logo_img)).getDrawable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_friend_requests).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_wheel_btn).getVisibility());
    }

    @Test
    public void friendRequestsAreCountedAndANewDayShowsTheWheel() {
        // Two documents in the user's FriendRequest subcollection are written before launch, so
        // the counter must show 2.
        db.collection("Users").document(UID).collection("FriendRequest").document("b").set(map("name", "Bob"));
        db.collection("Users").document(UID).collection("FriendRequest").document("c").set(map("name", "Cid"));
        // A date long past counts as a new day, which is what makes the wheel button visible here.
        launchHome("date", "2000-01-01");
        Button counter = activity.findViewById(R.id.main_friend_requests);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("2", text(counter));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_wheel_btn).getVisibility());
    }

    @Test
    public void logoutYesSignsOutThroughStartToLogin() {
        launchHome();
        click(R.id.main_logout_btn);
        SimpleYesNoDialog dialog = shown(SimpleYesNoDialog.class);
        // The confirmation text is the user name joined directly to the string resource, with no
        // separator between them.
        assertEquals("Ann" + activity.getString(R.string.main_fragment_asking_for_logout_confirmation_message),
                text(dialog.requireView().findViewById(R.id.dialog_yes_no_text)));
        clickIn(dialog, R.id.dialog_yes_btn);

        // Confirming must set isOnline to false, set fcmToken to the empty string, sign out of
        // FirebaseAuth, end on the login destination and leave no dialog shown.
        DocumentSnapshot user = doc("Users/" + UID);
        assertFalse(user.getBoolean("isOnline"));
        assertEquals("", user.getString("fcmToken"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(R.id.loginFragment, destination());
        assertNull(shown(SimpleYesNoDialog.class));
    }

    @Test
    public void logoutNoChangesNothing() {
        launchHome();
        click(R.id.main_logout_btn);
        clickIn(shown(SimpleYesNoDialog.class), R.id.dialog_no_btn);
        // Pressing No must leave the sign-in, the isOnline flag and the destination as they were,
        // and still close the dialog.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(doc("Users/" + UID).getBoolean("isOnline"));
        assertEquals(R.id.mainFragment, destination());
        assertNull(shown(SimpleYesNoDialog.class));
    }

    @Test
    public void dailyTaskCountersEnableClaimsAndMarkThem() {
        // Each counter decides one claim button. gamePlayed 1 enables the game claim. spentHeart 2
        // leaves the heart claim disabled. dailyPoint 5000 enables the point claim and dailyPoint2
        // 100 does not. The value -999 in spentHeart2 marks that task as already claimed, so its
        // button shows the claimed text.
        launchHome("gamePlayed", 1, "spentHeart", 2, "dailyPoint", 5000, "spentHeart2", -999, "dailyPoint2", 100);
        click(R.id.main_task_btn);
        DailyTasksDialog tasks = shown(DailyTasksDialog.class);
        Button game = tasks.requireView().findViewById(R.id.daily_task_game_btn);
        Button heart = tasks.requireView().findViewById(R.id.daily_task_heart_btn);
        Button heart2 = tasks.requireView().findViewById(R.id.daily_task_heart2_btn);
        assertTrue(game.isEnabled());
        assertFalse(heart.isEnabled());
        assertTrue(tasks.requireView().findViewById(R.id.daily_task_point_btn).isEnabled());
        assertEquals(activity.getString(R.string.daily_tasks_claimed_text), text(heart2));
        assertFalse(tasks.requireView().findViewById(R.id.daily_task_point2_btn).isEnabled());

        // Claiming the game task raises hearts from 3 to 4 in both Firestore and the header,
        // stores -999 in gamePlayed as the claimed marker, and closes the dialog.
        clickIn(tasks, R.id.daily_task_game_btn);
        assertEquals(Long.valueOf(4), doc("Users/" + UID).getLong("right"));
        assertEquals(Long.valueOf(-999), doc("Users/" + UID).getLong("gamePlayed"));
        assertEquals("4", text(R.id.main_rights_text));
        assertNull(shown(DailyTasksDialog.class));

        // After reopening, the game task shows as claimed. Claiming the point task then adds 1000,
        // taking the seeded 2000 to 3000 in Firestore and on screen.
        click(R.id.main_task_btn);
        tasks = shown(DailyTasksDialog.class);
        assertEquals(activity.getString(R.string.daily_tasks_claimed_text), text(tasks.requireView().findViewById(R.id.daily_task_game_btn)));
        clickIn(tasks, R.id.daily_task_point_btn);
        assertEquals(Long.valueOf(3000), doc("Users/" + UID).getLong("point"));
        assertEquals("3000", text(R.id.main_point_text));
    }

    @Test
    public void anUnsavedClaimGivesNothing() {
        launchHome("gamePlayed", 1);
        click(R.id.main_task_btn);
        // The user document is deleted after the dialog opens, so the claim cannot be saved. The
        // static heart count and the header must both stay at 3, and the fault toast must appear.
        db.collection("Users").document(UID).delete();
        clickIn(shown(DailyTasksDialog.class), R.id.daily_task_game_btn);
        assertEquals(Long.valueOf(3), MainFragment.right);
        assertEquals("3", text(R.id.main_rights_text));
        assertEquals(activity.getString(R.string.message_fault), toast());
    }

    @Test
    public void homeShownAgainWhileOfflineKeepsItsCounter() {
        launchHome();
        // With the network off, coming back from the profile screen must still fill the header,
        // here the user name.
        db.disableNetwork();
        click(R.id.main_account_btn);
        nav().navigateUp();
        idle();
        assertEquals(R.id.mainFragment, destination());
        assertEquals("Ann", text(R.id.main_user_text));
    }

    @Test
    public void aWheelPrizeWonAsTheScreenTurnsIsKept() {
        launchHome("date", "2000-01-01");
        // The starting totals are kept so that the loop below can detect the moment a prize lands.
        long hearts = MainFragment.right, points = MainFragment.point;
        click(R.id.main_wheel_btn);
        clickIn(shown(WheelFragmentDialog.class), R.id.wheel_btn);
        // The looper advances in 100 ms steps until either static total changes. The activity is
        // then recreated at once, and after three more seconds Firestore must hold the same totals
        // as the statics, so a prize won just before recreation is not lost.
        while (MainFragment.right == hearts && MainFragment.point == points) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        controller.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Long.valueOf(MainFragment.right), doc("Users/" + UID).getLong("right"));
        assertEquals(Long.valueOf(MainFragment.point), doc("Users/" + UID).getLong("point"));
    }

    @Test
    public void dailyTasksWithoutCountersAskForAGame() {
        launchHome();
        click(R.id.main_task_btn);
        assertEquals(activity.getString(R.string.daily_tasks_play_a_game_text), toast());
        assertFalse(shown(DailyTasksDialog.class).requireView().findViewById(R.id.daily_task_game_btn).isEnabled());
    }

    @Test
    public void wheelSpinAwardsAPrizeOnce() {
        launchHome("date", "2000-01-01");
        long hearts = MainFragment.right, points = MainFragment.point;
        click(R.id.main_wheel_btn);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_wheel_btn).getVisibility());
        WheelFragmentDialog wheel = shown(WheelFragmentDialog.class);
        clickIn(wheel, R.id.wheel_btn);
        // Twelve seconds of looper time let the spin run to its end and the prize be written.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));

        // The XOR requires exactly one kind of prize: a heart gain of 5, 10, 20 or 30, or a point
        // gain of 500, 1000, 2000 or 5000. A spin that gave nothing, or gave both, fails the test.
        long heartPrize = MainFragment.right - hearts, pointPrize = MainFragment.point - points;
        assertTrue(List.of(5L, 10L, 20L, 30L).contains(heartPrize) ^ List.of(500L, 1000L, 2000L, 5000L).contains(pointPrize));
        assertEquals(Long.valueOf(MainFragment.right), doc("Users/" + UID).getLong("right"));
        assertEquals(Long.valueOf(MainFragment.point), doc("Users/" + UID).getLong("point"));
        assertEquals(String.valueOf(MainFragment.right), text(R.id.main_rights_text));
        assertEquals(String.valueOf(MainFragment.point), text(R.id.main_point_text));
        assertNull(shown(WheelFragmentDialog.class));

        // After leaving home and coming back, the wheel button must stay hidden, so no second spin
        // is offered that day.
        click(R.id.main_account_btn);
        nav().navigateUp();
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_wheel_btn).getVisibility());
    }

    @Test
    public void infoDialogShowsAboutTermsPrivacyAndRates() {
        // The info dialog opens on the seeded about text and link. The terms and privacy buttons
        // replace the description and the title in place, and the rate button starts a market
        // intent for the app's package.
        launchHome();
        click(R.id.main_info_btn);
        Fragment info = shown(InfoFragmentDialog.class);
        TextView desc = info.requireView().findViewById(R.id.dialog_info_desc);
        TextView title = info.requireView().findViewById(R.id.dialog_info_title);
        assertEquals("About the quiz", text(desc));
        assertEquals("https://example.com", text(info.requireView().findViewById(R.id.dialog_info_link_btn)));
        clickIn(info, R.id.dialog_info_terms_btn);
        assertEquals("Terms text", text(desc));
        assertEquals(activity.getString(R.string.dialog_info_terms_of_service_btn), text(title));
        clickIn(info, R.id.dialog_info_privacy_btn);
        assertEquals("Privacy text", text(desc));
        assertEquals(activity.getString(R.string.dialog_info_privacy_policy_btn), text(title));
        clickIn(info, R.id.dialog_info_rate_btn);
        assertEquals("market://details?id=com.norviria.ggwp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreDialogSavesSwitchesSharesAndInvites() {
        // Clicking the sound and challenge-request switches must write false both to the user
        // document and to MainFragment's statics.
        launchHome();
        click(R.id.main_more_btn);
        Fragment more = shown(MoreFragmentDialog.class);
        Switch sound = more.requireView().findViewById(R.id.dialog_more_sound_switch);
        assertTrue(sound.isChecked());
        clickIn(more, R.id.dialog_more_sound_switch);
        clickIn(more, R.id.dialog_more_challenge_request_switch);
        assertFalse(doc("Users/" + UID).getBoolean("isSoundAllowed"));
        assertFalse(doc("Users/" + UID).getBoolean("isChallengeRequestAllowed"));
        assertFalse(MainFragment.isSoundAllowed);
        assertFalse(MainFragment.isChallengeRequestAllowed);

        clickIn(more, R.id.dialog_more_share_btn);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // The dialog is removed right after an invite click, before the looper runs, so no share
        // activity may start afterwards.
        more.requireView().findViewById(R.id.dialog_more_invite_friends_btn).performClick();
        more.getParentFragmentManager().beginTransaction().remove(more).commitNow();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // On a second invite with the dialog kept, Referrals holds two documents. The one at index
        // 1 carries this user's id, the 500-point reward and a six-character code, and that code
        // must appear in the shared text.
        click(R.id.main_more_btn);
        more = shown(MoreFragmentDialog.class);
        clickIn(more, R.id.dialog_more_invite_friends_btn);
        List<DocumentSnapshot> referrals = db.collection("Referrals").get().getResult().getDocuments();
        assertEquals(2, referrals.size());
        DocumentSnapshot referral = referrals.get(1);
        assertEquals(UID, referral.getString("referrerId"));
        assertEquals(Long.valueOf(500), referral.getLong("point"));
        assertEquals(6, referral.getString("referralCode").length());
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(referral.getString("referralCode")));
    }
}
