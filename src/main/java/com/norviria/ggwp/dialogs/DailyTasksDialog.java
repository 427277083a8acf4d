/*
 * Shows five daily-task reward buttons and sets their state from the signed-in user's document in
 * the Firestore "Users" collection: a button is enabled once its counter reaches a threshold, or
 * relabelled as claimed when the counter is negative. Clicking an enabled button first raises the
 * static total in MainFragment. It then writes that total together with a large negative counter
 * value, so the task reads as claimed the next time the dialog opens. On a successful write the
 * reward goes to the target fragment through sendResult and a toast; on failure the static total
 * is lowered again. The dialog closes in both cases.
 */
package com.norviria.ggwp.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norviria.ggwp.MainFragment;
import com.norviria.ggwp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DailyTasksDialog extends DialogFragment {

    private FirebaseAuth mAuth;
    private FirebaseFirestore firebaseFirestore;
    /**
     * One button per task, each tied to one counter field: gamePlayed, spentHeart, dailyPoint,
     * spentHeart2 and dailyPoint2.
     */
    private Button gameBtn, heartBtn, pointBtn, heart2Btn, point2Btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar and applies the transparent dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_daily_tasks, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gameBtn = view.findViewById(R.id.daily_task_game_btn);
        heartBtn = view.findViewById(R.id.daily_task_heart_btn);
        pointBtn = view.findViewById(R.id.daily_task_point_btn);
        heart2Btn = view.findViewById(R.id.daily_task_heart2_btn);
        point2Btn = view.findViewById(R.id.daily_task_point2_btn);

        firebaseFirestore = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // getCurrentUser() is dereferenced directly, so a user must be signed in before this view
        // is created.
        firebaseFirestore.collection("Users").document(mAuth.getCurrentUser().getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                try{
                // getLong returns a boxed Long, so a missing field gives null and the comparison
                // throws, which lands in the catch below. Example: gamePlayed 0 matches neither
                // branch and leaves the button as inflated; 1 enables it; -999 shows the claimed
                // text.
                if (task.getResult().getLong("gamePlayed") >= 1){
                    gameBtn.setEnabled(true);
                    gameBtn.setAlpha(1f);
                }else if (task.getResult().getLong("gamePlayed") < 0){
                    gameBtn.setText(R.string.daily_tasks_claimed_text);
                }

                // Thresholds rise per tier: 3 hearts spent here and 10 for spentHeart2, 5000 daily
                // points and 20000 for dailyPoint2.
                if (task.getResult().getLong("spentHeart") >= 3){
                    heartBtn.setEnabled(true);
                    heartBtn.setAlpha(1f);
                }else if (task.getResult().getLong("spentHeart") < 0){
                    heartBtn.setText(R.string.daily_tasks_claimed_text);
                }

                if (task.getResult().getLong("dailyPoint") >= 5000){
                    pointBtn.setEnabled(true);
                    pointBtn.setAlpha(1f);
                }else if (task.getResult().getLong("dailyPoint") < 0){
                    pointBtn.setText(R.string.daily_tasks_claimed_text);
                }

                if (task.getResult().getLong("spentHeart2") >= 10){
                    heart2Btn.setEnabled(true);
                    heart2Btn.setAlpha(1f);
                }else if (task.getResult().getLong("spentHeart2") < 0){
                    heart2Btn.setText(R.string.daily_tasks_claimed_text);
                }
                if (task.getResult().getLong("dailyPoint2") >= 20000){
                    point2Btn.setEnabled(true);
                    point2Btn.setAlpha(1f);
                }else if (task.getResult().getLong("dailyPoint2") < 0){
                    point2Btn.setText(R.string.daily_tasks_claimed_text);
                }
                }catch(Exception e){
                    // Any exception, such as a missing counter or a failed read, shows this
                    // message. Buttons already handled before the failing field keep their new
                    // state, and the later ones stay as inflated.
                    ToastMaker(getString(R.string.daily_tasks_play_a_game_text));
                }
            }
        });


        gameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the asynchronous write, so a second tap cannot add
                // the reward twice while the update is pending.
                gameBtn.setEnabled(false);
                // The total is raised first so the same value can be written to "right". For
                // example, a right of 4 becomes 5, and 5 is stored.
                MainFragment.right = MainFragment.right + 1L;

                Map<String, Object> update = new HashMap<>();
                // Any negative value makes the read above show the claimed text and keeps the
                // button disabled.
                update.put("gamePlayed", -999);
                update.put("right", MainFragment.right);
                firebaseFirestore.collection("Users").document(mAuth.getCurrentUser().getUid())
                        .update(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            sendResult("right", 1);
                            ToastMaker(getString(R.string.daily_tasks_earned_1_heart_text));
                        } else {
                            // Not saved: the reward is taken back and the task stays claimable.
                            MainFragment.right = MainFragment.right - 1L;
                            ToastMaker(getString(R.string.message_fault));
                        }
                        // Dismissal runs on both branches, so a failed claim can only be retried
                        // by reopening the dialog, which reads the counter again.
                        getDialog().dismiss();
                    }
                });
            }
        });


        heartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartBtn.setEnabled(false);
                // Same claim flow as the game button, driven by the spentHeart counter and worth
                // one heart.
                MainFragment.right = MainFragment.right + 1L;

                Map<String, Object> update = new HashMap<>();
                update.put("spentHeart", -999);
                update.put("right", MainFragment.right);
                firebaseFirestore.collection("Users").document(mAuth.getCurrentUser().getUid())
                        .update(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            sendResult("right", 1);
                            ToastMaker(getString(R.string.daily_tasks_earned_1_heart_text));
                        } else {
                            MainFragment.right = MainFragment.right - 1L;
                            ToastMaker(getString(R.string.message_fault));
                        }
                        getDialog().dismiss();
                    }
                });
            }
        });


        pointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointBtn.setEnabled(false);
                // Point rewards raise MainFragment.point instead, by 1000 here, and the counter is
                // set to -999999.
                MainFragment.point = MainFragment.point + 1000L;

                Map<String, Object> update = new HashMap<>();
                update.put("dailyPoint", -999999);
                update.put("point", MainFragment.point);
                firebaseFirestore.collection("Users").document(mAuth.getCurrentUser().getUid())
                        .update(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            sendResult("point", 1000);
                            ToastMaker(getString(R.string.daily_tasks_earned_1000_point));
                        } else {
                            MainFragment.point = MainFragment.point - 1000L;
                            ToastMaker(getString(R.string.message_fault));
                        }
                        getDialog().dismiss();
                    }
                });
            }
        });


        heart2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heart2Btn.setEnabled(false);
                // The second heart tier adds 3. On failure the same 3 is subtracted, so the static
                // total returns to its value before the click.
                MainFragment.right = MainFragment.right + 3L;

                Map<String, Object> update = new HashMap<>();
                update.put("spentHeart2", -999);
                update.put("right", MainFragment.right);
                firebaseFirestore.collection("Users").document(mAuth.getCurrentUser().getUid())
                        .update(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            sendResult("right", 3);
                            ToastMaker(getString(R.string.daily_taks_earned_3_heart));
                        } else {
                            MainFragment.right = MainFragment.right - 3L;
                            ToastMaker(getString(R.string.message_fault));
                        }
                        getDialog().dismiss();
                    }
                });
            }
        });


        point2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                point2Btn.setEnabled(false);
                // The second point tier adds 5000 and removes the same amount if the write fails.
                MainFragment.point = MainFragment.point + 5000L;

                Map<String, Object> update = new HashMap<>();
                update.put("dailyPoint2", -999999);
                update.put("point", MainFragment.point);
                firebaseFirestore.collection("Users").document(mAuth.getCurrentUser().getUid())
                        .update(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            sendResult("point", 5000L);
                            ToastMaker(getString(R.string.daily_tasks_earned_5000_point));
                        } else {
                            MainFragment.point = MainFragment.point - 5000L;
                            ToastMaker(getString(R.string.message_fault));
                        }
                        getDialog().dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends the reward type and amount as Intent extras by calling the target fragment's
     * onActivityResult directly, with RESULT_OK and the target request code. requireNonNull throws
     * if no target fragment was set. The amount is stored as a long extra, so the receiver must
     * read it with getLongExtra.
     */
    private void sendResult (String wheelAwardId, long awardAmount) {

        Intent intent = new Intent();
        intent.putExtra("wheelAwardId" ,wheelAwardId);
        intent.putExtra("awardAmount" , awardAmount);
        Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(),  Activity.RESULT_OK, intent);

    }

    public void ToastMaker(String message){
        // The try covers requireContext, which throws if the fragment has detached before a
        // Firestore callback arrives; in that case no toast appears.
        try {
            Context context = requireContext();
            Toast toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
            // Below Android R the default toast view is tinted yellow, given darker text and the
            // karu_light font. From R on, text toasts expose no view to restyle, so they are shown
            // plain.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                View toastView = toast.getView();
                toastView.getBackground().setColorFilter(getResources().getColor(R.color.colorYellow, null),
                        PorterDuff.Mode.SRC_IN);
                TextView toastMessage = toastView.findViewById(android.R.id.message);
                toastMessage.setTextColor(getResources().getColor(R.color.colorDarkerText, null));
                toastMessage.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.karu_light));
            }
            toast.show();
        }catch (Exception e){
            e.getStackTrace();
        }
    }
}
