/*
 * Tests the challenge flow from both sides. As challenger, the challenge button opens a
 * SimpleYesNoDialog about spending the charge; confirming it writes a Challenges document, sets
 * the opponent's challengeRequest and waits on the seeking screen until accepted becomes true. As
 * receiver, writing a challenge id into Ann's challengeRequest makes the home screen show a
 * ChallengeYesNoDialog, whose answer either starts the quiz or clears the request. Other cases
 * cover withdrawal on back or pause, too few points, no network, the More switch, and a recreated
 * activity.
 */
package com.norviria.ggwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.norviria.ggwp.dialogs.ChallengeYesNoDialog;
import com.norviria.ggwp.dialogs.MoreFragmentDialog;
import com.norviria.ggwp.dialogs.SimpleYesNoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest extends AppTestBase {

    private void launchWithOpponent(Object... bobExtra) {
        // Only bob qualifies as an opponent: off is offline and busy already holds a request.
        // Passing isChallengeRequestAllowed false in bobExtra therefore leaves nobody to
        // challenge.
        seedUser("bob", bobExtra);
        seedUser("off", "isOnline", false);
        seedUser("busy", "challengeRequest", "other");
        // One science question at each difficulty from 1 to 3, enough for the three-question run
        // the config sets.
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            seedQuestion("science", difficulty);
        }
        launchHome();
    }

    private void challenge() {
        click(R.id.main_challenge_btn);
        SimpleYesNoDialog dialog = shown(SimpleYesNoDialog.class);
        // The prompt starts with the config's challengeCharge, 100, followed by the confirmation
        // text.
        assertEquals("100" + activity.getString(R.string.message_asking_confirmation_to_decrease_point_for_challenge_message),
                text(dialog.requireView().findViewById(R.id.dialog_yes_no_text)));
        clickIn(dialog, R.id.dialog_yes_btn);
    }

    private DocumentSnapshot onlyChallenge() {
        List<DocumentSnapshot> challenges = db.collection("Challenges").get().getResult().getDocuments();
        assertEquals(1, challenges.size());
        return challenges.get(0);
    }

    @Test
    public void aSentRequestStartsTheRunWhenAccepted() {
        launchWithOpponent();
        challenge();
        assertEquals(R.id.seekingfragment, destination());
        assertEquals("Seeking", activity.backAction);
        DocumentSnapshot challenge = onlyChallenge();
        assertEquals(UID, challenge.getString("challenger"));
        assertEquals("Ann", challenge.getString("name"));
        assertEquals("bob", challenge.getString("opponent"));
        assertEquals(challenge.getId(), doc("Users/bob").getString("challengeRequest"));

        // Plays bob's part by setting accepted from outside the app; the seeking screen reacts to
        // it and opens the quiz.
        db.collection("Challenges").document(challenge.getId()).update("accepted", true);
        idle();
        assertEquals(R.id.quizFragment, destination());
        // 2000 minus the 100 charge gives 1900. The back test still sees 2000, so the charge is
        // not taken when a request is withdrawn.
        assertEquals(Long.valueOf(1900), doc("Users/" + UID).getLong("point"));
        assertEquals("Ok", activity.backAction);
    }

    @Test
    public void backWhileSeekingWithdrawsTheRequest() {
        launchWithOpponent();
        challenge();
        // Going back deletes the Challenges document, resets bob's challengeRequest to empty and
        // leaves Ann's points alone.
        activity.onBackPressed();
        idle();
        assertEquals(R.id.mainFragment, destination());
        assertEquals(0, db.collection("Challenges").get().getResult().size());
        assertEquals("", doc("Users/bob").getString("challengeRequest"));
        assertEquals(Long.valueOf(2000), doc("Users/" + UID).getLong("point"));
    }

    @Test
    public void pauseWhileSeekingWithdrawsTheRequest() {
        launchWithOpponent();
        challenge();
        // Pausing the activity, for example by leaving the app, withdraws the request just as back
        // does.
        controller.pause();
        idle();
        assertEquals(0, db.collection("Challenges").get().getResult().size());
        assertEquals("", doc("Users/bob").getString("challengeRequest"));
    }

    @Test
    public void nobodyToChallengeGoesBack() {
        launchWithOpponent("isChallengeRequestAllowed", false);
        challenge();
        assertEquals(activity.getString(R.string.challenge_no_opponent), toast());
        assertEquals(R.id.mainFragment, destination());
    }

    @Test
    public void requestsSwitchedOnInMoreStillLetAChallengeStart() {
        seedUser("bob");
        launchHome("isChallengeRequestAllowed", false);
        click(R.id.main_more_btn);
        MoreFragmentDialog more = shown(MoreFragmentDialog.class);
        // The switch sets the static MainFragment.isChallengeRequestAllowed. The challenge that
        // follows still finds bob, so Ann's own setting does not block her from sending one.
        clickIn(more, R.id.dialog_more_challenge_request_switch);
        assertTrue(MainFragment.isChallengeRequestAllowed);
        more.dismiss();
        idle();
        challenge();
        assertEquals(R.id.seekingfragment, destination());
    }

    @Test
    public void tooFewPointsOrNoNetworkOnlyToast() {
        launchHome("point", 50);
        click(R.id.main_challenge_btn);
        assertEquals("100" + activity.getString(R.string.message_lack_of_point), toast());
        // Raises the static balance directly so the second click passes the point check, since 500
        // is above the 100 charge, and reaches the network check.
        MainFragment.point = 500L;
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app reports that the connection should be checked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.main_challenge_btn);
        assertEquals(activity.getString(R.string.message_check_internet_connection), toast());
        // Neither failure opens the confirmation dialog.
        assertNull(shown(SimpleYesNoDialog.class));
    }

    private ChallengeYesNoDialog receiveRequest(String challengeId) {
        // Builds bob's side of a challenge with accepted false; the update of Ann's
        // challengeRequest is what makes the home screen open the dialog once idle runs.
        db.collection("Challenges").document(challengeId).set(map("challenger", "bob", "name", "Bob", "opponent", UID, "accepted", false));
        db.collection("Users").document(UID).update("challengeRequest", challengeId);
        idle();
        ChallengeYesNoDialog dialog = shown(ChallengeYesNoDialog.class);
        assertEquals(activity.getString(R.string.challenge_request_text, "Bob"), text(dialog.requireView().findViewById(R.id.dialog_yes_no_text)));
        return dialog;
    }

    @Test
    public void anAcceptedRequestStartsTheRun() {
        launchWithOpponent();
        clickIn(receiveRequest("ch1"), R.id.dialog_yes_btn);
        // Accepting sets accepted true for the challenger and clears Ann's request so it does not
        // pop up again.
        assertTrue(doc("Challenges/ch1").getBoolean("accepted"));
        assertEquals("", doc("Users/" + UID).getString("challengeRequest"));
        assertEquals(R.id.quizFragment, destination());
    }

    @Test
    public void aDeclinedRequestIsClearedAndListeningGoesOn() {
        launchWithOpponent();
        clickIn(receiveRequest("ch1"), R.id.dialog_no_btn);
        assertEquals("", doc("Users/" + UID).getString("challengeRequest"));
        // Declining leaves accepted false, so the challenger never sees the challenge accepted.
        assertFalse(doc("Challenges/ch1").getBoolean("accepted"));
        assertEquals(R.id.mainFragment, destination());
        assertNull(shown(ChallengeYesNoDialog.class));
        // A second request with a new id still opens the dialog, showing that listening continues
        // after a decline.
        receiveRequest("ch2");
    }

    @Test
    public void afterTheScreenTurnsARequestReachesNoOtherScreen() {
        launchHome();
        // recreate simulates a configuration change such as a rotation. The old activity is
        // destroyed, so the new one has to be fetched again.
        controller.recreate();
        activity = controller.get();
        idle();
        click(R.id.main_account_btn);
        // The request arrives while the profile screen is shown. It must neither open the dialog
        // nor move the user off that screen.
        db.collection("Users").document(UID).update("challengeRequest", "ch1");
        idle();
        assertEquals(R.id.profileFragment, destination());
        assertNull(shown(ChallengeYesNoDialog.class));
    }
}
