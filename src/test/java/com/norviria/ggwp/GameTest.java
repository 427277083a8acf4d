/*
 * Plays quiz runs end to end through the UI: the details screen's run list, answering questions
 * and the result screen. Every seeded question labels its correct option "right", so option finds
 * an enabled button by text. answer reads the countdown and the question number before clicking,
 * to work out what a right answer should earn. The config's quizType controls misses: oneRight
 * ends a run at a miss, while threeRights and limitless let it continue. The remaining tests cover
 * the jokers, image, explanation, speech and audio controls.
 */
package com.norviria.ggwp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.norviria.ggwp.dialogs.QuizImageAndExpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTestBase {

    /**
     * The four answer button ids that option and the visibility checks scan.
     */
    private static final int[] OPTIONS = {R.id.quiz_option_one, R.id.quiz_option_two, R.id.quiz_option_three, R.id.quiz_option_four};

    /** Three questions (difficulties 1..3) in each of science, dailyQuiz and history. */
    private void launchWithQuestions(String quizType) {
        seedConfig("quizType", quizType);
        seedUser(UID);
        // dailyQuiz is seeded like any other category, yet the details list shows it under its own
        // label at position 1 and does not repeat it.
        for (String category : new String[] {"science", "dailyQuiz", "history"}) {
            for (int difficulty = 1; difficulty <= 3; difficulty++) {
                seedQuestion(category, difficulty);
            }
        }
        signIn(UID, "Ann");
        launch();
    }

    private void startRun(int categoryIndex) {
        click(R.id.main_new_game_btn);
        // Position 0 is all categories, 1 is daily, and the other categories follow, science
        // before history here.
        clickItem(R.id.details_list, categoryIndex);
        assertEquals(R.id.quizFragment, destination());
    }

    private Button option(boolean right) {
        for (int id : OPTIONS) {
            Button option = activity.findViewById(id);
            // Disabled buttons are skipped, so after fifty-fifty or a wrong pick only live options
            // match. If none match, the test fails.
            if (text(option).equals("right") == right && option.isEnabled()) {
                return option;
            }
        }
        throw new AssertionError("no such option");
    }

    /** Answers and gives the points a right answer earns: the seconds shown × the question number. */
    private int answer(boolean right) {
        // Read before the click changes the screen. For example, 20 seconds left on question 2
        // means a right answer earns 40.
        int points = Integer.parseInt(text(R.id.quiz_countdown)) * Integer.parseInt(text(R.id.quiz_question_number));
        option(right).performClick();
        idle();
        // A wrong pick counts as 0, matching what the result screen totals.
        return right ? points : 0;
    }

    private void next() {
        click(R.id.quiz_next_btn);
    }

    @Test
    public void newGameWithoutHeartsGoesToTheStore() {
        // right holds the hearts, as the drop from 3 to 2 below shows. With 0, new game shows a
        // toast and opens the store instead of the details screen.
        launchHome("right", 0);
        click(R.id.main_new_game_btn);
        assertEquals(activity.getString(R.string.message_consumed_all_heart_message), toast());
        assertEquals(R.id.storeFragment, destination());
    }

    @Test
    public void detailsListTheRunsAndATapSpendsAHeart() {
        launchWithQuestions("limitless");
        click(R.id.main_new_game_btn);
        assertEquals(R.id.detailsFragment, destination());
        assertEquals("General quiz", text(R.id.details_title));
        assertEquals("Questions of all kinds", text(R.id.details_desc));
        assertEquals("3", text(R.id.details_question_count));
        ListView runs = activity.findViewById(R.id.details_list);
        assertEquals(4, runs.getCount());
        assertEquals(activity.getString(R.string.category_all), runs.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.category_daily), runs.getItemAtPosition(1));
        assertEquals("science", runs.getItemAtPosition(2));
        assertEquals("history", runs.getItemAtPosition(3));

        // Tapping history at position 3 spends one heart: right goes from 3 to 2, and both
        // spentHeart counters go from absent to 1.
        clickItem(R.id.details_list, 3);
        DocumentSnapshot user = doc("Users/" + UID);
        assertEquals(Long.valueOf(2), user.getLong("right"));
        assertEquals(Long.valueOf(1), user.getLong("spentHeart"));
        assertEquals(Long.valueOf(1), user.getLong("spentHeart2"));
        // The navigation arguments carry the run: 3 questions from the config, the tapped index
        // and category, and a point multiplier of 1.
        QuizFragmentArgs args = QuizFragmentArgs.fromBundle(shown(QuizFragment.class).requireArguments());
        assertEquals(3, args.getTotalQuestions());
        assertEquals(3, args.getCategoryIndex());
        assertEquals("history", args.getCategory());
        assertEquals(1, args.getPointMultiplier());
    }

    @Test
    public void aWholeRunInEachCategoryScoresAndSavesTheResults() {
        launchWithQuestions("limitless");
        // Plays runs at index 0 (all), 1 (daily) and 2 (science); categories[0] is a placeholder
        // that is never compared.
        String[] categories = {"science", "dailyQuiz", "science"};
        long point = 2000, daily = 0;
        for (int index = 0; index < 3; index++) {
            startRun(index);
            int earned = 0;
            for (int question = 1; question <= 3; question++) {
                // Each question's text ends with its difficulty, so the n-th question shown must
                // have difficulty n, meaning questions come in rising difficulty.
                assertTrue(text(R.id.quiz_question).endsWith(" question " + question));
                if (index == 0) {
                    // The all-categories run can draw from any category except dailyQuiz.
                    assertNotEquals("dailyQuiz", shownCategory());
                } else {
                    assertEquals(categories[index], shownCategory());
                }
                earned += answer(true);
                next();
            }
            // A lower bound: answering at once leaves at least 19 of the 20 seconds, so 19×1 +
            // 19×2 + 19×3 = 114 = 19 × 6.
            assertTrue(earned >= 19 * 6);
            assertEquals(R.id.resultFragment, destination());
            assertEquals(activity.getString(R.string.result_text, 3, 3, earned), text(R.id.result_text));
            // Each run's earnings add to point, starting from 2000, and to dailyPoint2, starting
            // from 0, and gamePlayed counts runs, so after the second run it is 2.
            point += earned;
            daily += earned;
            DocumentSnapshot user = doc("Users/" + UID);
            assertEquals(Long.valueOf(point), user.getLong("point"));
            assertEquals(Long.valueOf(index + 1), user.getLong("gamePlayed"));
            assertEquals(Long.valueOf(daily), user.getLong("dailyPoint2"));
            click(R.id.result_home_btn);
            assertEquals(R.id.mainFragment, destination());
            assertEquals(String.valueOf(point), text(R.id.main_point_text));
        }
    }

    private String shownCategory() {
        // Removes the fixed title prefix from the category label, leaving only the category name.
        return text(R.id.quiz_category).substring(activity.getString(R.string.quiz_fragment_category_title).length());
    }

    @Test
    public void tooFewQuestionsOrAMissingDifficultyGoBackWithAToast() {
        // One question cannot fill a three-question run, so the run refuses to start.
        seedConfig();
        seedUser(UID);
        seedQuestion("science", 1);
        signIn(UID, "Ann");
        launch();
        click(R.id.main_new_game_btn);
        clickItem(R.id.details_list, 0);
        assertEquals(R.id.detailsFragment, destination());
        assertEquals(activity.getString(R.string.quiz_fragment_insufficient_questions), toast());

        // Reset so the second assertion cannot pass on the first toast's text.
        ShadowToast.reset();
        // Now three questions exist, but their difficulties are 1, 1 and 2. Difficulty 3 is still
        // missing, so the run still will not start.
        seedQuestion("history", 1);
        seedQuestion("science", 2);
        clickItem(R.id.details_list, 0);
        assertEquals(R.id.detailsFragment, destination());
        assertEquals(activity.getString(R.string.quiz_fragment_insufficient_questions), toast());
    }

    @Test
    public void aMissOnTheLastQuestionOffersNoAd() {
        launchWithQuestions("oneRight");
        startRun(0);
        int earned = answer(true);
        next();
        earned += answer(true);
        next();
        // The miss lands on question 3 of 3, and the ad button stays hidden. In the next test, a
        // miss on question 2 does show it.
        answer(false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.quiz_joker_ad_btn).getVisibility());
        next();
        assertEquals(activity.getString(R.string.result_text, 2, 3, earned), text(R.id.result_text));
    }

    @Test
    public void oneRightEndsOnTheFirstMissAndATimeoutIsAMiss() {
        launchWithQuestions("oneRight");
        startRun(0);
        int earned = answer(true);
        next();
        // Advancing 21 seconds runs past the 20-second timer each question is seeded with. The
        // timeout counts as a miss and, under oneRight, turns the next button into the result
        // button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(activity.getString(R.string.quiz_fragment_result_btn_title), text(R.id.quiz_next_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quiz_joker_ad_btn).getVisibility());
        next();
        assertEquals(activity.getString(R.string.result_text, 1, 3, earned), text(R.id.result_text));
    }

    @Test
    public void threeRightsEndsOnTheThirdMiss() {
        launchWithQuestions("threeRights");
        startRun(2);
        answer(false);
        // Under threeRights, a single miss still leaves the next-question button in place.
        assertEquals(activity.getString(R.string.quiz_fragment_next_question_btn_text), text(R.id.quiz_next_btn));
        next();
        answer(false);
        next();
        answer(false);
        next();
        assertEquals(activity.getString(R.string.result_text, 0, 3, 0), text(R.id.result_text));

        click(R.id.result_home_btn);
        click(R.id.main_new_game_btn);
        clickItem(R.id.details_list, 2);
        // A fresh run on the same category shows misses do not carry over: one miss and then two
        // rights scores 2 of 3.
        answer(false);
        next();
        int earned = answer(true);
        next();
        earned += answer(true);
        next();
        assertEquals(activity.getString(R.string.result_text, 2, 3, earned), text(R.id.result_text));
    }

    @Test
    public void limitlessNeverEndsEarly() {
        launchWithQuestions("limitless");
        startRun(0);
        // Two misses in a row under limitless still reach question 3.
        answer(false);
        next();
        answer(false);
        next();
        int earned = answer(true);
        next();
        assertEquals(activity.getString(R.string.result_text, 1, 3, earned), text(R.id.result_text));
    }

    @Test
    public void fiftyFiftyDisablesTwoWrongOptions() {
        launchWithQuestions("limitless");
        startRun(0);
        // Fifty-fifty disables exactly two options, never the right one, and disables its own
        // button too.
        click(R.id.quiz_joker_50_btn);
        int disabled = 0;
        for (int id : OPTIONS) {
            Button option = activity.findViewById(id);
            if (!option.isEnabled()) {
                disabled++;
                assertNotEquals("right", text(option));
            }
        }
        assertEquals(2, disabled);
        assertFalse(activity.findViewById(R.id.quiz_joker_50_btn).isEnabled());
    }

    @Test
    public void plusOneLetsOneWrongPickPass() {
        launchWithQuestions("oneRight");
        startRun(0);
        // With plus-one active, a wrong pick only disables that option. The next button stays
        // hidden, the question stays open, and the right answer then gets the correct feedback.
        click(R.id.quiz_joker_plus1_btn);
        Button wrong = option(false);
        wrong.performClick();
        idle();
        assertFalse(wrong.isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.quiz_next_btn).getVisibility());
        answer(true);
        assertEquals(activity.getString(R.string.quiz_fragment_correct_feedback_message), text(R.id.quiz_feedback));
    }

    @Test
    public void theAdJokerReopensAnEndedRunOnce() {
        launchWithQuestions("oneRight");
        startRun(0);
        answer(false);
        // The ad joker reopens a run that a miss ended: its button hides and the next button goes
        // back to next-question.
        click(R.id.quiz_joker_ad_btn);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.quiz_joker_ad_btn).getVisibility());
        assertEquals(activity.getString(R.string.quiz_fragment_next_question_btn_text), text(R.id.quiz_next_btn));
        next();
        answer(false);
        // The second miss does not offer the ad again, so the run ends with 0 of 3.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.quiz_joker_ad_btn).getVisibility());
        next();
        assertEquals(activity.getString(R.string.result_text, 0, 3, 0), text(R.id.result_text));
    }

    @Test
    public void imageExplanationSpeechAndUnusedOptions() {
        // Two questions per run, so both seeded questions are played.
        seedConfig("questions", 2);
        seedUser(UID);
        String audio = "https://example.com/sound.mp3";
        // The audio URL needs registered media info, like the sounds in AppTestBase, or the
        // player's setDataSource throws.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(100, 0));
        // option_d "-" leaves one option unused, which the screen hides; the image points at a
        // bundled drawable resource.
        seedQuestion("science", 1, "option_d", "-", "image", "android.resource://com.norviria.ggwp/drawable/wheel",
                "explanation", "Because it is.", "audio", audio);
        seedQuestion("science", 2, "audio", audio);
        signIn(UID, "Ann");
        launch();
        startRun(0);
        int hidden = 0;
        for (int id : OPTIONS) {
            if (activity.findViewById(id).getVisibility() == View.INVISIBLE) {
                hidden++;
            }
        }
        assertEquals(1, hidden);

        click(R.id.quiz_speech_btn);
        // Text-to-speech speaks the question text as seeded.
        assertEquals("science question 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        click(R.id.quiz_play_btn);
        // Tapping play disables the play button.
        assertFalse(activity.findViewById(R.id.quiz_play_btn).isEnabled());
        click(R.id.quiz_image_btn);
        assertNotNull(shown(QuizImageAndExpDialog.class));
        shown(QuizImageAndExpDialog.class).dismiss();
        idle();
        answer(true);
        click(R.id.quiz_exp_btn);
        assertEquals("Because it is.", text(shown(QuizImageAndExpDialog.class).requireView().findViewById(R.id.dialog_quiz_exp)));
        shown(QuizImageAndExpDialog.class).dismiss();
        idle();

        // Question 2 has no "-" option, so all four buttons show again and play is enabled again;
        // both reset for each new question.
        next();
        for (int id : OPTIONS) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.findViewById(R.id.quiz_play_btn).isEnabled());
    }
}
