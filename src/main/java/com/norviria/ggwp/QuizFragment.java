/*
 * Runs one timed multiple-choice quiz. onViewCreated fetches the quiz's questions from Firestore,
 * and once they arrive loadUI picks one question per difficulty level and shows the first. Each
 * question then cycles through enableOptions (reset the widgets and start the countdown) and
 * loadQuestion (fill the shuffled option buttons). It is settled either by a tap through onClick
 * and verifyAnswer or by the timer's onFinish, and then showNextBtn runs. Shared fields carry the
 * run's state (currentQuestion, totalPoint, wrongCount, continuable, canAnswer), and quizType
 * decides how many misses end the run. When the run stops, submitResults sends the right-answer
 * count and the points to the result screen.
 */
package com.norviria.ggwp;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.norviria.ggwp.dialogs.QuizImageAndExpDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class QuizFragment extends Fragment implements View.OnClickListener {

    /**
     * Static and never assigned in this class, so both must hold values before onViewCreated runs:
     * quizId picks the Firestore document, and every miss path calls quizType.equals, which throws
     * if it is null.
     */
    public static String quizId;
    /**
     * quizType is compared with "oneRight", "threeRights" and "limitless". Any other value lets a
     * miss change neither wrongCount nor continuable, so the run goes on to the last question.
     */
    public static String quizType;

    private NavController navController;
    private Button optionOneBtn;
    private Button optionTwoBtn;
    private Button optionThreeBtn;
    private Button optionFourBtn;
    private TextView feedback;
    private TextView questionText;
    private TextView questionNumber;
    private TextView pointText;
    private TextView quizCategory;
    private TextView quizTime;

    private Button nextBtn;
    private Button quizJoker50Btn;
    private Button quizJokerPlus1Btn;
    private Button quizJokerAdBtn;
    private Button quizImageBtn;
    private Button quizAudioBtn;
    private Button quizExpBtn;

    /**
     * A permutation of 1..4, reshuffled for each question. The value at position k chooses which
     * of options a to d goes on button k + 1.
     */
    private final List<Integer> shuffledChoices = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
    /**
     * Holds every question the query returned for the chosen category filter. pickQuestion draws
     * from it only after the size and difficulty checks pass.
     */
    private List<QuestionsModel> allQuestionsList = new ArrayList<>();
    /**
     * The run's questions in play order, where slot i holds a question of difficulty i + 1. It is
     * always indexed as currentQuestion - 1.
     */
    private final List<QuestionsModel> questionsToAnswerList = new ArrayList<>();

    /**
     * 1-based number of the question on screen. showNextBtn may push it one past the last question
     * so that submitResults counts that question.
     */
    private int currentQuestion = 1;
    /**
     * Sum of the points scored by verifyAnswer, shown in pointText and passed to the result
     * screen.
     */
    private int totalPoint;
    /**
     * Counts misses in threeRights and limitless, plus one for a used ad joker. submitResults
     * subtracts it from the questions reached.
     */
    private int wrongCount = 0;

    private long totalQuestionsToAnswer;
    /**
     * When false, the next button opens the results instead of another question.
     */
    private boolean continuable = true;
    /**
     * True only from loadQuestion until the first answer or the timeout. It keeps a second tap, or
     * a tap after time ran out, from scoring or counting again.
     */
    private boolean canAnswer = false;
    /**
     * Set by the +1 joker for the current question only: the next wrong tap is absorbed instead of
     * verified, and enableOptions clears it.
     */
    private boolean jokerPlus1;
    /**
     * Limits the ad joker to one use per fragment, because the ad button is shown only while this
     * is false.
     */
    private boolean adBtnUsed = false;

    private CountDownTimer countDownTimer;
    private TextToSpeech tts;
    private MediaPlayer mediaPlayer;
    private MediaPlayer audioPlay;
    private Animation fadeInAnim;
    private ProgressBar quizProgress;
    /**
     * Explanation, image and audio values of the latest question that had them. They are handed to
     * the dialogs or the player when the matching button is tapped.
     */
    private String quizExp;
    private String quizImage;
    private String quizAudio;

    /**
     * Stays null until the ad has loaded, and is set back to null after a failed load; jokerAd
     * checks it before showing.
     */
    private RewardedAd mRewardedAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz, container, false);
    }

    /**
     * Starts loading the rewarded ad as soon as the fragment is created, so it may be ready by the
     * time a run stops. The callbacks only store or clear mRewardedAd.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(requireContext(), getResources().getString(R.string.quiz_rewarded_ads_id),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navController = Navigation.findNavController(view);

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        // Without a signed-in user the screen is left before any view is looked up or any query is
        // started.
        if (firebaseAuth.getCurrentUser() == null) {
            navController.navigateUp();
            return;
        }

        quizCategory = view.findViewById(R.id.quiz_category);

        optionOneBtn = view.findViewById(R.id.quiz_option_one);
        optionTwoBtn = view.findViewById(R.id.quiz_option_two);
        optionThreeBtn = view.findViewById(R.id.quiz_option_three);
        optionFourBtn = view.findViewById(R.id.quiz_option_four);

        quizJoker50Btn = view.findViewById(R.id.quiz_joker_50_btn);
        quizJokerPlus1Btn = view.findViewById(R.id.quiz_joker_plus1_btn);
        quizJokerAdBtn = view.findViewById(R.id.quiz_joker_ad_btn);
        quizImageBtn = view.findViewById(R.id.quiz_image_btn);
        quizExpBtn = view.findViewById(R.id.quiz_exp_btn);
        TextView quizPointTimes = view.findViewById(R.id.quiz_point_times);
        Button quizSpeechBtn = view.findViewById(R.id.quiz_speech_btn);
        quizAudioBtn = view.findViewById(R.id.quiz_play_btn);

        nextBtn = view.findViewById(R.id.quiz_next_btn);
        feedback = view.findViewById(R.id.quiz_feedback);
        questionText = view.findViewById(R.id.quiz_question);
        quizTime = view.findViewById(R.id.quiz_countdown);
        quizProgress = view.findViewById(R.id.quiz_progress);
        questionNumber = view.findViewById(R.id.quiz_question_number);
        pointText = view.findViewById(R.id.quiz_point);

        // Lets long question text scroll inside its own view.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        // A single engine is created per view and used only by the speech button.
        tts = new TextToSpeech(requireContext(), null);

        if (getArguments() != null) {
            // The multiplier label is set only when the multiplier is not 1; for example, 2 shows
            // "x2".
            if (QuizFragmentArgs.fromBundle(getArguments()).getPointMultiplier() != 1) {
                String pointTimesText = "x" + QuizFragmentArgs.fromBundle(getArguments()).getPointMultiplier();
                quizPointTimes.setText(pointTimesText);
            }
        }

        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        // Number of questions in the run. It is also the highest difficulty that must exist among
        // the fetched questions.
        totalQuestionsToAnswer = QuizFragmentArgs.fromBundle(getArguments()).getTotalQuestions();

        long categoryScreenIndex = QuizFragmentArgs.fromBundle(getArguments()).getCategoryIndex();
        String category = QuizFragmentArgs.fromBundle(getArguments()).getCategory();

        // Index 0 fetches every question outside the daily quiz, index 1 fetches only the daily
        // quiz, and any other index fetches the named category. All three callbacks treat the
        // result the same way.
        if (categoryScreenIndex == 0) {
            firebaseFirestore.collection("QuizList")
                    .document(quizId)
                    .collection("Questions")
                    .whereNotEqualTo("category", "dailyQuiz")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // The screen may have been left while the questions were loading.
                            if (!isAdded()) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                allQuestionsList = Objects.requireNonNull(task.getResult()).toObjects(QuestionsModel.class);

                                // If fewer questions match than the run needs, or a difficulty
                                // that pickQuestion needs is missing, the screen is left with a
                                // toast.
                                if (totalQuestionsToAnswer <= allQuestionsList.size() && hasEveryDifficulty()) {
                                    loadUI();
                                } else {
                                    navController.navigateUp();
                                    ToastMaker(getString(R.string.quiz_fragment_insufficient_questions));
                                }
                            } else {
                                // When the query fails, the error text replaces the category line
                                // and the screen stays open with no question loaded.
                                quizCategory.setText(getString(R.string.message_loading_error));
                            }
                        }
                    });
        } else if (categoryScreenIndex == 1) {
            firebaseFirestore.collection("QuizList")
                    .document(quizId)
                    .collection("Questions")
                    .whereEqualTo("category", "dailyQuiz")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // The screen may have been left while the questions were loading.
                            if (!isAdded()) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                allQuestionsList = Objects.requireNonNull(task.getResult()).toObjects(QuestionsModel.class);

                                if (totalQuestionsToAnswer <= allQuestionsList.size() && hasEveryDifficulty()) {
                                    loadUI();
                                } else {
                                    navController.navigateUp();
                                    ToastMaker(getString(R.string.quiz_fragment_insufficient_questions));
                                }
                            } else {
                                quizCategory.setText(getString(R.string.message_loading_error));
                            }
                        }
                    });
        } else {
            firebaseFirestore.collection("QuizList")
                    .document(quizId)
                    .collection("Questions")
                    .whereEqualTo("category", category)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // The screen may have been left while the questions were loading.
                            if (!isAdded()) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                allQuestionsList = Objects.requireNonNull(task.getResult()).toObjects(QuestionsModel.class);

                                if (totalQuestionsToAnswer <= allQuestionsList.size() && hasEveryDifficulty()) {
                                    loadUI();
                                } else {
                                    navController.navigateUp();
                                    ToastMaker(getString(R.string.quiz_fragment_insufficient_questions));
                                }
                            } else {
                                quizCategory.setText(getString(R.string.message_loading_error));
                            }
                        }
                    });
        }

        // Listeners are attached before any question arrives. An option or joker tap before then
        // does nothing, because canAnswer is still false.
        optionOneBtn.setOnClickListener(this);
        optionTwoBtn.setOnClickListener(this);
        optionThreeBtn.setOnClickListener(this);
        optionFourBtn.setOnClickListener(this);

        quizJoker50Btn.setOnClickListener(this);
        quizJokerPlus1Btn.setOnClickListener(this);
        quizJokerAdBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        quizImageBtn.setOnClickListener(this);
        quizAudioBtn.setOnClickListener(this);
        quizSpeechBtn.setOnClickListener(this);
        quizExpBtn.setOnClickListener(this);

        // The root view takes focus so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Cancelling first stops the countdown from finishing after the screen is
                    // left, when onFinish would still touch views and resources.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    navController.navigateUp();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * The order matters: pickQuestion must fill questionsToAnswerList before enableOptions reads
     * the first question's timer, and loadQuestion then fills in the texts.
     */
    private void loadUI() {
        questionText.setText(getString(R.string.message_loading));

        pickQuestion();

        enableOptions();

        loadQuestion(currentQuestion);
    }


    @SuppressLint("SetTextI18n")
    private void loadQuestion(int questionIndex) {
        questionNumber.setText(String.valueOf(questionIndex));
        questionText.setText(questionsToAnswerList.get(questionIndex - 1).getQuestion());

        Collections.shuffle(shuffledChoices);

        int option = shuffledChoices.get(0);
        switch (option) {
            case 1:
                optionOneBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_a());
                break;
            case 2:
                optionOneBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_b());
                break;
            case 3:
                optionOneBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_c());
                break;
            case 4:
                optionOneBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_d());
                break;
        }

        option = shuffledChoices.get(1);
        switch (option) {
            case 1:
                optionTwoBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_a());
                break;
            case 2:
                optionTwoBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_b());
                break;
            case 3:
                optionTwoBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_c());
                break;
            case 4:
                optionTwoBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_d());
                break;
        }

        option = shuffledChoices.get(2);
        switch (option) {
            case 1:
                optionThreeBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_a());
                break;
            case 2:
                optionThreeBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_b());
                break;
            case 3:
                optionThreeBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_c());
                break;
            case 4:
                optionThreeBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_d());
                break;
        }

        option = shuffledChoices.get(3);
        switch (option) {
            case 1:
                optionFourBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_a());
                break;
            case 2:
                optionFourBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_b());
                break;
            case 3:
                optionFourBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_c());
                break;
            case 4:
                optionFourBtn.setText(questionsToAnswerList.get(questionIndex - 1).getOption_d());
                break;
        }

        quizCategory.setText(getString(R.string.quiz_fragment_category_title) + questionsToAnswerList.get(questionIndex - 1).getCategory());

        // enableOptions hid the image and audio buttons just before this call, so each shows only
        // for a question with a non-empty value. A null value throws inside the try and keeps the
        // button hidden.
        try {
            if (!questionsToAnswerList.get(questionIndex - 1).getImage().isEmpty()) {
                quizImage = questionsToAnswerList.get(questionIndex - 1).getImage();
                quizImageBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }

        try {
            if (!questionsToAnswerList.get(questionIndex - 1).getAudio().isEmpty()) {
                quizAudio = questionsToAnswerList.get(questionIndex - 1).getAudio();
                quizAudioBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }

        // "-" marks an unused option, which lets a question offer fewer than four choices. The
        // hidden buttons are made visible again by the next enableOptions.
        if (optionOneBtn.getText().toString().equals("-")) {
            optionOneBtn.setVisibility(View.INVISIBLE);
        }
        if (optionTwoBtn.getText().toString().equals("-")) {
            optionTwoBtn.setVisibility(View.INVISIBLE);
        }
        if (optionThreeBtn.getText().toString().equals("-")) {
            optionThreeBtn.setVisibility(View.INVISIBLE);
        }
        if (optionFourBtn.getText().toString().equals("-")) {
            optionFourBtn.setVisibility(View.INVISIBLE);
        }

        canAnswer = true;
        // Kept in step with the index shown, so the jokers and verifyAnswer read the same
        // question.
        currentQuestion = questionIndex;
    }

    /**
     * Counts down the question's timer field in seconds, ticking every 10 ms, and stores the timer
     * in countDownTimer so an answer can cancel it.
     */
    private void startTimer(int questionNo) {
        final long timeToAnswer = questionsToAnswerList.get(questionNo - 1).getTimer();

        quizProgress.setVisibility(View.VISIBLE);

        countDownTimer = new CountDownTimer(timeToAnswer * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated; verifyAnswer later parses this text to
                // score an answer.
                quizTime.setText(millisUntilFinished / 1000 + "");

                // The share of time left, in percent. With a 20-second timer and 15,000 ms left:
                // 15000 / (20 * 10) = 75.
                long percent = millisUntilFinished / (timeToAnswer * 10);
                quizProgress.setProgress((int) percent);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // A timeout counts as a miss under the same quizType rules as a wrong tap in
                // verifyAnswer, except that no option is marked and the explanation button stays
                // hidden.
                canAnswer = false;

                feedback.setText(getString(R.string.quiz_fragment_wrong_answer_message));
                feedback.setTextColor(getResources().getColor(R.color.colorRed, null));

                // oneRight ends the run on the first miss. The ad joker can reopen it once per
                // fragment, when another question follows.
                if (quizType.equals("oneRight")) {
                    continuable = false;

                    nextBtn.setText(getString(R.string.quiz_fragment_result_btn_title));
                    playSound(R.raw.wrong);

                    // The ad joker is offered only when it is unused and at least one question
                    // remains after this one.
                    if (!adBtnUsed && currentQuestion < totalQuestionsToAnswer) {
                        quizJokerAdBtn.setVisibility(View.VISIBLE);
                    }
                }

                // The third miss stops the run, and wrongCount drops back by one so that
                // submitResults' currentQuestion - 1 - wrongCount equals the number of right
                // answers. A third miss on question 5 gives 5 - 1 - 2 = 2.
                if (quizType.equals("threeRights")) {
                    wrongCount++;
                    feedback.append(" : " + wrongCount);

                    if (wrongCount >= 3) {
                        continuable = false;

                        nextBtn.setText(getString(R.string.quiz_fragment_result_btn_title));
                        wrongCount--;
                        playSound(R.raw.wrong);

                        if (!adBtnUsed && currentQuestion < totalQuestionsToAnswer) {
                            quizJokerAdBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        playSound(R.raw.semiwrong);
                    }
                }

                // Limitless never stops early; misses are only counted and shown.
                if (quizType.equals("limitless")) {
                    wrongCount++;
                    feedback.append(" : " + wrongCount);
                    playSound(R.raw.semiwrong);
                }

                showNextBtn();
            }
        };
        countDownTimer.start();
    }


    /**
     * Resets the widgets for a fresh question and starts its countdown. It reads currentQuestion,
     * so callers must update that first, and loadQuestion must run right after to set the texts.
     */
    private void enableOptions() {
        startTimer(currentQuestion);

        // Shows the full bar and the full number of seconds at once, before the timer's first
        // tick.
        quizProgress.setProgress(100);
        quizTime.setText(String.valueOf(questionsToAnswerList.get(currentQuestion - 1).getTimer()));

        optionOneBtn.startAnimation(fadeInAnim);
        optionTwoBtn.startAnimation(fadeInAnim);
        optionThreeBtn.startAnimation(fadeInAnim);
        optionFourBtn.startAnimation(fadeInAnim);

        quizImageBtn.setVisibility(View.INVISIBLE);
        quizExpBtn.setVisibility(View.INVISIBLE);
        quizAudioBtn.setVisibility(View.INVISIBLE);

        optionOneBtn.setEnabled(true);
        optionTwoBtn.setEnabled(true);
        optionThreeBtn.setEnabled(true);
        optionFourBtn.setEnabled(true);
        // Re-enables the audio button that the play handler disabled, which allows one playback
        // per question.
        quizAudioBtn.setEnabled(true);

        // loadQuestion hides "-" options again for the new question.
        optionOneBtn.setVisibility(View.VISIBLE);
        optionTwoBtn.setVisibility(View.VISIBLE);
        optionThreeBtn.setVisibility(View.VISIBLE);
        optionFourBtn.setVisibility(View.VISIBLE);

        feedback.setVisibility(View.INVISIBLE);

        nextBtn.setVisibility(View.INVISIBLE);
        nextBtn.setEnabled(false);

        // A +1 joker armed on one question does not carry over to the next.
        jokerPlus1 = false;
    }

    // Picks random questions so that question i has difficulty i + 1
    private void pickQuestion() {
        int totalData = allQuestionsList.size();

        for (int i = 0; i < totalQuestionsToAnswer; i++) {
            int rand = getRandomInteger(totalData, 0);

            if (allQuestionsList.get(rand).getDifficulty() == (i + 1)) {
                questionsToAnswerList.add(allQuestionsList.get(rand));
            } else {
                // Undoing the loop's increment makes the next draw retry the same slot.
                i--;
            }
        }
    }

    /** Whether every difficulty from 1 to the run's length has a question. */
    private boolean hasEveryDifficulty() {
        // With a length of 0 the loop is skipped and the result is true; with 5 the fetched
        // questions must include difficulties 1, 2, 3, 4 and 5.
        for (int difficulty = 1; difficulty <= totalQuestionsToAnswer; difficulty++) {
            boolean found = false;
            for (QuestionsModel question : allQuestionsList) {
                if (question.getDifficulty() == difficulty) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a value from minimum up to maximum - 1: (10, 0) yields 0 to 9, and equal bounds
     * yield minimum.
     */
    public static int getRandomInteger(int maximum, int minimum) {
        return ((int) (Math.random() * (maximum - minimum))) + minimum;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quiz_option_one:
                if (!jokerPlus1 || questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionOneBtn.getText())) {
                    verifyAnswer(optionOneBtn);
                } else {
                    optionOneBtn.setEnabled(false);
                    optionOneBtn.setBackground(getResources().getDrawable(R.drawable.option_wrong_btn_bg, null));
                    jokerPlus1 = false;
                }
                break;
            case R.id.quiz_option_two:
                if (!jokerPlus1 || questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionTwoBtn.getText())) {
                    verifyAnswer(optionTwoBtn);
                } else {
                    optionTwoBtn.setEnabled(false);
                    optionTwoBtn.setBackground(getResources().getDrawable(R.drawable.option_wrong_btn_bg, null));
                    jokerPlus1 = false;
                }
                break;
            case R.id.quiz_option_three:
                if (!jokerPlus1 || questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionThreeBtn.getText())) {
                    verifyAnswer(optionThreeBtn);
                } else {
                    optionThreeBtn.setEnabled(false);
                    optionThreeBtn.setBackground(getResources().getDrawable(R.drawable.option_wrong_btn_bg, null));
                    jokerPlus1 = false;
                }
                break;
            case R.id.quiz_option_four:
                if (!jokerPlus1 || questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionFourBtn.getText())) {
                    verifyAnswer(optionFourBtn);
                } else {
                    optionFourBtn.setEnabled(false);
                    optionFourBtn.setBackground(getResources().getDrawable(R.drawable.option_wrong_btn_bg, null));
                    jokerPlus1 = false;
                }
                break;
            case R.id.quiz_joker_50_btn:
                joker50();
                break;
            case R.id.quiz_joker_plus1_btn:
                jokerPlus1();
                break;
            case R.id.quiz_joker_ad_btn:
                jokerAd();
                break;
            case R.id.quiz_next_btn:
                // The increment must come before enableOptions, which starts the timer for
                // currentQuestion. resetOptionsUI clears the previous question's marks first.
                if (continuable) {
                    //Go to next Question
                    currentQuestion++;

                    resetOptionsUI();

                    enableOptions();

                    loadQuestion(currentQuestion);
                } else {
                    //Results
                    submitResults();
                }
                break;
            case R.id.quiz_image_btn:
                // The dialog gets type "Image" and quizImage. The image button is visible only
                // when the current question set quizImage.
                Bundle imageBundle = new Bundle();
                imageBundle.putString("type", "Image");
                imageBundle.putString("image", quizImage);
                QuizImageAndExpDialog quizImageDialog = new QuizImageAndExpDialog();
                quizImageDialog.setArguments(imageBundle);
                quizImageDialog.setCancelable(true);
                quizImageDialog.show(getParentFragmentManager().beginTransaction(), "");
                break;
            case R.id.quiz_play_btn:
                // A new player is made for each tap, and the button stays disabled until the next
                // question. Playback starts from the prepared callback once the stream is ready.
                audioPlay = new MediaPlayer();
                audioPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ToastMaker(getString(R.string.quiz_fragment_audio_loading_text));
                quizAudioBtn.setEnabled(false);
                try {
                    audioPlay.setDataSource(getContext(), Uri.parse(quizAudio));
                    audioPlay.prepareAsync();
                    audioPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            audioPlay.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.quiz_speech_btn:
                String toSpeak = questionText.getText().toString();
                // QUEUE_FLUSH drops anything still being spoken, so repeated taps restart the
                // reading.
                tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null, null);
                break;
            case R.id.quiz_exp_btn:
                // The dialog gets type "Exp" and the explanation stored by verifyAnswer for the
                // answered question.
                Bundle expBundle = new Bundle();
                expBundle.putString("type", "Exp");
                expBundle.putString("exp", quizExp);
                QuizImageAndExpDialog quizExpDialog = new QuizImageAndExpDialog();
                quizExpDialog.setArguments(expBundle);
                quizExpDialog.setCancelable(true);
                quizExpDialog.show(getParentFragmentManager().beginTransaction(), "");
                break;
        }
    }

    /**
     * The ad button appears only after a miss that ends the run while questions remain and the
     * joker is unused. Earning the reward reopens the run, and the extra wrongCount keeps the
     * missed question out of the result. In oneRight, a miss on question 4 and then on question 6
     * gives 6 - 1 - 1 = 4 right answers (questions 1 to 3 and 5).
     */
    private void jokerAd() {
        if (mRewardedAd != null) {
            mRewardedAd.show(requireActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                    quizJokerAdBtn.setVisibility(View.INVISIBLE);

                    continuable = true;
                    adBtnUsed = true;

                    nextBtn.setText(getString(R.string.quiz_fragment_next_question_btn_text));
                    wrongCount++;
                }
            });
        } else {
            // With no ad loaded yet, or after a failed load, only a toast is shown and the run
            // stays stopped.
            ToastMaker(getString(R.string.quiz_fragment_ads_loading_text));
        }
    }

    private void jokerPlus1() {
        // The joker works only while answering is open. Nothing in this class re-enables its
        // button, so it can be used once per run.
        if (canAnswer) {

            quizJokerPlus1Btn.setAlpha(0.5f);
            quizJokerPlus1Btn.setEnabled(false);
            jokerPlus1 = true;

            feedback.setText(getString(R.string.quiz_fragment_joker_plus_1_message));
            feedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables two options, chosen by which button holds the answer. An answer on button one
     * leaves one and three, on two leaves one and two, on three leaves three and four, and on four
     * leaves two and four. If no button text matches the answer, nothing is disabled but the joker
     * is still spent.
     */
    private void joker50() {
        if (canAnswer) {
            quizJoker50Btn.setEnabled(false);
            quizJoker50Btn.setAlpha(0.5f);

            if (questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionOneBtn.getText())) {
                optionFourBtn.setEnabled(false);
                optionTwoBtn.setEnabled(false);
            }

            if (questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionTwoBtn.getText())) {
                optionThreeBtn.setEnabled(false);
                optionFourBtn.setEnabled(false);
            }

            if (questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionThreeBtn.getText())) {
                optionTwoBtn.setEnabled(false);
                optionOneBtn.setEnabled(false);
            }

            if (questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(optionFourBtn.getText())) {
                optionOneBtn.setEnabled(false);
                optionThreeBtn.setEnabled(false);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void submitResults() {
        QuizFragmentDirections.ActionQuizFragmentToResultFragment action = QuizFragmentDirections.actionQuizFragmentToResultFragment();

        action.setQuestion(currentQuestion - 1 - wrongCount);
        action.setPoint(totalPoint);

        // When arguments exist, the category, index and multiplier are passed on unchanged. The
        // total question count is always sent.
        if (getArguments() != null) {
            action.setCategory(QuizFragmentArgs.fromBundle(getArguments()).getCategory());
            action.setCategoryIndex(QuizFragmentArgs.fromBundle(getArguments()).getCategoryIndex());
            action.setPointMultiplier(QuizFragmentArgs.fromBundle(getArguments()).getPointMultiplier());
        }

        action.setTotalQuestions(totalQuestionsToAnswer);

        navController.navigate(action);
    }

    /**
     * Undoes the green and red marks and text colours of the last question. Disabled states from
     * joker50 or the +1 joker are cleared later by enableOptions.
     */
    private void resetOptionsUI() {
        optionOneBtn.setBackground(getResources().getDrawable(R.drawable.option_btn_bg, null));
        optionTwoBtn.setBackground(getResources().getDrawable(R.drawable.option_btn_bg, null));
        optionThreeBtn.setBackground(getResources().getDrawable(R.drawable.option_btn_bg, null));
        optionFourBtn.setBackground(getResources().getDrawable(R.drawable.option_btn_bg, null));

        optionOneBtn.setTextColor(getResources().getColor(R.color.colorDarkerText, null));
        optionTwoBtn.setTextColor(getResources().getColor(R.color.colorDarkerText, null));
        optionThreeBtn.setTextColor(getResources().getColor(R.color.colorDarkerText, null));
        optionFourBtn.setTextColor(getResources().getColor(R.color.colorDarkerText, null));

        feedback.setVisibility(View.INVISIBLE);

        nextBtn.setVisibility(View.INVISIBLE);
        nextBtn.setEnabled(false);
    }

    @SuppressLint("SetTextI18n")
    private void verifyAnswer(Button selectedOption) {

        if (canAnswer) {
            if (questionsToAnswerList.get(currentQuestion - 1).getAnswer().contentEquals(selectedOption.getText())) {
                //Correct Answer
                if (getArguments() != null) {
                    // Points are the seconds left on screen times the question number times the
                    // multiplier: 12 seconds left on question 3 with multiplier 2 adds 12 * 3 * 2
                    // = 72.
                    totalPoint = (int) (totalPoint + (Integer.parseInt(quizTime.getText().toString())) * currentQuestion * QuizFragmentArgs.fromBundle(getArguments()).getPointMultiplier());
                }
                selectedOption.setBackground(getResources().getDrawable(R.drawable.option_correct_btn_bg, null));
                if (MainFragment.isSoundAllowed) {
                    // The previous answer's sound has ended; its player is released.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.correct);
                    mediaPlayer.start();
                }

                pointText.setText(String.valueOf(totalPoint));

                feedback.setText(getString(R.string.quiz_fragment_correct_feedback_message));
                feedback.setTextColor(getResources().getColor(R.color.colorGreen, null));
            } else {
                //Wrong Answer
                selectedOption.setBackground(getResources().getDrawable(R.drawable.option_wrong_btn_bg, null));
                feedback.setText(getString(R.string.quiz_fragment_wrong_answer_message));
                feedback.setTextColor(getResources().getColor(R.color.colorRed, null));

                // Misses follow the same quizType rules as the timeout in startTimer.
                if (quizType.equals("oneRight")) {
                    continuable = false;

                    nextBtn.setText(getString(R.string.quiz_fragment_result_btn_title));
                    playSound(R.raw.wrong);


                    if (!adBtnUsed && currentQuestion < totalQuestionsToAnswer) {
                        quizJokerAdBtn.setVisibility(View.VISIBLE);
                    }
                }

                if (quizType.equals("threeRights")) {
                    wrongCount++;
                    feedback.append(" : " + wrongCount);

                    if (wrongCount >= 3) {
                        continuable = false;

                        nextBtn.setText(getString(R.string.quiz_fragment_result_btn_title));
                        wrongCount--;
                        playSound(R.raw.wrong);

                        if (!adBtnUsed && currentQuestion < totalQuestionsToAnswer) {
                            quizJokerAdBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        playSound(R.raw.semiwrong);
                    }
                }

                if (quizType.equals("limitless")) {
                    wrongCount++;
                    feedback.append(" : " + wrongCount);
                    playSound(R.raw.semiwrong);
                }
            }

            try {
                // A null explanation throws inside the try and leaves the button hidden.
                if (!questionsToAnswerList.get(currentQuestion - 1).getExplanation().isEmpty()) {
                    quizExp = questionsToAnswerList.get(currentQuestion - 1).getExplanation();
                    quizExpBtn.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }

            // Closing answering and cancelling the countdown stop onFinish from also counting this
            // question as a timeout.
            canAnswer = false;
            countDownTimer.cancel();

            showNextBtn();
        }
    }

    /**
     * Plays a raw clip only when sound is allowed. The earlier player is released first, so a new
     * clip cuts off the previous one.
     */
    private void playSound(int id) {
        if (MainFragment.isSoundAllowed) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(getContext(), id);
            mediaPlayer.start();
        }
    }

    /**
     * On the last question the next button always leads to the results. If the run is still
     * continuable, the increment lets submitResults count that last question: with 10 questions,
     * currentQuestion becomes 11.
     */
    private void showNextBtn() {
        if (currentQuestion >= totalQuestionsToAnswer) {
            nextBtn.setText(getString(R.string.quiz_fragment_result_btn_title));

            if (continuable) {
                currentQuestion++;
            }

            continuable = false;
        }
        feedback.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setEnabled(true);
    }

    /**
     * Shows a short toast centred on the screen and offset 300 down. It is styled only when the
     * platform returns a view, and any failure while building it is swallowed so the caller goes
     * on.
     */
    public void ToastMaker(String message) {
        try {
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            View view = toast.getView();
            toast.setGravity(Gravity.CENTER, 0, 300);
            // Text toasts have no view to style on platforms that keep their look to themselves.
            if (view != null) {
                view.getBackground().setColorFilter(getResources().getColor(R.color.colorRed, null), PorterDuff.Mode.SRC_IN);
                TextView textView = view.findViewById(android.R.id.message);
                textView.setTextColor(getResources().getColor(R.color.colorOverBackground, null));
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.karu_light));
            }
            toast.show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
