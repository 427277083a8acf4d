/*
 * Plays a prize-wheel spin in a dialog, awards a random prize, saves it and hands the result to
 * the target fragment. A click picks a slot from 0 to 7 and chains three wheel rotations, a fast
 * full turn, a slow full turn, then a stop at slot times 45 degrees, while the pointer runs three
 * wobbles of its own. When the stop rotation ends, a switch maps the slot to a point or "right"
 * prize, and saveToFirebase adds it to static totals on MainFragment, writes the new total to the
 * user's document and passes it on through sendResult. The dialog dismisses itself two seconds
 * later, and the button is never re-enabled here, so each dialog spins once.
 */
package com.norviria.ggwp.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norviria.ggwp.MainFragment;
import com.norviria.ggwp.R;

import java.util.Objects;

public class WheelFragmentDialog extends DialogFragment {

    private ImageView pointer;
    private Button spinBtn;
    /**
     * Slot index 0 to 7, set on click and read when the stop rotation ends to choose the prize.
     */
    private int randomNumber;
    /**
     * All six animations are rebuilt on every click, and the listeners below chain each one to the
     * next.
     */
    private RotateAnimation wheelSpin,wheelSlowSpin,wheelStop,pointerTick,pointerSlowTick,pointerStop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_whell,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinBtn = view.findViewById(R.id.wheel_btn);
        ImageView spinImage = view.findViewById(R.id.wheel);
        pointer = view.findViewById(R.id.wheel_pointer);

        spinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are maximum then minimum, and the maximum is exclusive, so this yields
                // 0 to 7.
                randomNumber = getRandomInteger(8, 0);

                // Eight slots of 45 degrees cover a full turn; slot 3 gives 135 degrees.
                int rotateNumber = randomNumber * 45;

                spinBtn.setEnabled(false);
                // 10 ms per degree: slot 3 stops over 1350 ms, and slot 0 gives a zero-length stop
                // that leaves the wheel at its start angle.
                long animationDuration = rotateNumber*10;

                // Wheel rotations pivot on the view's center (0.5, 0.5 of its size).
                wheelSpin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,.5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                wheelSpin.setInterpolator(new LinearInterpolator());
                wheelSpin.setDuration(1000);

                wheelSlowSpin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,.5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                wheelSlowSpin.setInterpolator(new LinearInterpolator());
                wheelSlowSpin.setDuration(2000);

                wheelStop = new RotateAnimation(0, rotateNumber, Animation.RELATIVE_TO_SELF,.5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                wheelStop.setInterpolator(new LinearInterpolator());
                // fillAfter keeps the wheel at its final angle after the stop animation ends
                // instead of snapping back.
                wheelStop.setFillAfter(true);
                wheelStop.setDuration(animationDuration);

                spinImage.setAnimation(wheelSpin);
                spinImage.startAnimation(wheelSpin);

                // The pointer pivots at 30% of its height and swings 15 degrees back; a repeat
                // count of 10 means 11 runs of 80 ms, 880 ms in all.
                pointerTick = new RotateAnimation(360, 345, Animation.RELATIVE_TO_SELF,.5f, RotateAnimation.RELATIVE_TO_SELF, .3f);
                pointerTick.setInterpolator(new LinearInterpolator());
                pointerTick.setRepeatCount(10);
                pointerTick.setDuration(80);

                // 9 runs of 200 ms swinging 10 degrees take 1800 ms, so the pointer's first two
                // phases (2680 ms) end before the wheel's first two (3000 ms).
                pointerSlowTick = new RotateAnimation(360, 350, Animation.RELATIVE_TO_SELF,.5f, RotateAnimation.RELATIVE_TO_SELF, .3f);
                pointerSlowTick.setInterpolator(new LinearInterpolator());
                pointerSlowTick.setRepeatCount(8);
                pointerSlowTick.setDuration(200);

                // Three runs whose length scales with the stop angle: slot 3 gives 405 ms each,
                // and slot 0 gives zero-length runs.
                pointerStop = new RotateAnimation(360, 350, Animation.RELATIVE_TO_SELF,.5f, RotateAnimation.RELATIVE_TO_SELF, .3f);
                pointerStop.setInterpolator(new LinearInterpolator());
                pointerStop.setRepeatCount(2);
                pointerStop.setDuration((long) rotateNumber * 3);

                pointer.setAnimation(pointerTick);
                pointer.startAnimation(pointerTick);

                wheelSpin.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        spinImage.startAnimation(wheelSlowSpin);
                    }
                });

                wheelSlowSpin.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        spinImage.startAnimation(wheelStop);
                    }
                });

                wheelStop.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Even slots give points (5000, 500, 2000, 1000) and odd slots give the
                        // "right" field (10, 5, 30, 20), shown with the heart label.
                        switch (randomNumber) {
                            case 0:
                                ToastMaker("5000 " + getResources().getString(R.string.store_adapter_point_text),
                                        getResources().getColor(R.color.colorYellow,null));
                                saveToFirebase("point", 5000);
                                break;
                            case 1:
                                ToastMaker("10 " + getResources().getString(R.string.store_adapter_heart_text),
                                        getResources().getColor(R.color.colorGreen,null));
                                saveToFirebase("right", 10);
                                break;
                            case 2:
                                ToastMaker("500 " + getResources().getString(R.string.store_adapter_point_text),
                                        getResources().getColor(R.color.colorYellow,null));
                                saveToFirebase("point", 500);
                                break;
                            case 3:
                                ToastMaker("5 " + getResources().getString(R.string.store_adapter_heart_text),
                                        getResources().getColor(R.color.colorGreen,null));
                                saveToFirebase("right", 5);
                                break;
                            case 4:
                                ToastMaker("2000 " + getResources().getString(R.string.store_adapter_point_text),
                                        getResources().getColor(R.color.colorYellow,null));
                                saveToFirebase("point", 2000);
                                break;
                            case 5:
                                ToastMaker("30 " + getResources().getString(R.string.store_adapter_heart_text),
                                        getResources().getColor(R.color.colorGreen,null));
                                saveToFirebase("right", 30);
                                break;
                            case 6:
                                ToastMaker("1000 " + getResources().getString(R.string.store_adapter_point_text),
                                        getResources().getColor(R.color.colorYellow,null));
                                saveToFirebase("point", 1000);
                                break;
                            case 7:
                                ToastMaker("20 " + getResources().getString(R.string.store_adapter_heart_text),
                                        getResources().getColor(R.color.colorGreen,null));
                                saveToFirebase("right", 20);
                                break;
                        }

                        // A 2000 ms countdown with no tick work, used only to delay the dismissal
                        // after the prize toast.
                        new CountDownTimer(2000, 500) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                // The dialog is gone if the screen was rebuilt meanwhile.
                                if (getDialog() != null) {
                                    getDialog().dismiss();
                                }
                            }
                        }.start();
                    }
                });


                pointerTick.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pointer.startAnimation(pointerSlowTick);
                    }
                });

                pointerSlowTick.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pointer.startAnimation(pointerStop);
                    }
                });

            }
        });
    }

    /**
     * Adds the prize to the matching static total on MainFragment and uses that total as the value
     * written and reported; for example, 1200 points plus a 500 prize writes 1700. Any fieldName
     * other than "right" is treated as points.
     */
    private void saveToFirebase(String fieldName, long number) {
        long newReward;
        if (fieldName.equals("right")) {
            MainFragment.right = MainFragment.right +number;
            newReward = MainFragment.right;
        }
        else {
            MainFragment.point = MainFragment.point +number;
            newReward = MainFragment.point;
        }
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        // The update has no listener, so the local total and the result sent below do not wait for
        // the write.
        firebaseFirestore.collection("Users")
                .document(mAuth.getCurrentUser().getUid())
                .update(fieldName,newReward);

        sendResult(fieldName,newReward);
    }

    /**
     * Math.random is in [0, 1), so the cast truncates to the range from minimum up to maximum
     * minus one; with 8 and 0 that is 0 to 7.
     */
    public int getRandomInteger(int maximum, int minimum){
        return ((int) (Math.random()*(maximum - minimum))) + minimum;
    }

    /**
     * Passes the field name and the new running total, not the prize amount, to the target
     * fragment as a RESULT_OK result; requireNonNull throws if no target fragment was set.
     */
    private void sendResult(String fieldName, long number){
        Intent result = new Intent();
        result.putExtra("wheelAwardId",fieldName);
        result.putExtra("awardAmount",number);
        Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,result);
    }

    /**
     * Shows a short toast 200 pixels above the bottom with a transparent background and large
     * centered text in the given color. The styling runs only when the toast exposes a view, and
     * any exception, such as a missing message view, drops the toast.
     */
    public void ToastMaker(String message,int color) {
        try {
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            View view = toast.getView();
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            // Text toasts have no view to style on platforms that keep their look to themselves.
            if (view != null) {
                view.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
                view.setAlpha(1f);

                TextView text = view.findViewById(android.R.id.message);
                text.setTextColor(color);
                text.setGravity(Gravity.CENTER);
                text.setTypeface(ResourcesCompat.getFont(getContext(),R.font.museo_sans500));
                text.setTextSize(50);
            }

            toast.show();

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

}
