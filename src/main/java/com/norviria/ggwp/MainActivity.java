/*
 * Hosts the app's fragments in a full-screen window and starts Mobile Ads, Firebase Messaging
 * auto-init and Analytics once on creation. Fragments write the public backAction string, and
 * onBackPressed and onPause read it to decide how a back press or a pause is handled. A signed-in
 * user's Firestore document gets its isOnline flag set false on every pause and true on every
 * resume. Activity results are passed on to each attached fragment.
 */
package com.norviria.ggwp;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {
    /**
     * Compared only against "Cancel" and "Seeking"; any other value, null included, leads to the
     * default back behaviour.
     */
    public String backAction;
    private final FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The completion listener is empty, so nothing in this activity waits for ad
        // initialisation to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onBackPressed() {
        // TextUtils.equals accepts null on either side, so an unset backAction needs no separate
        // check.
        if(TextUtils.equals(backAction,"Cancel")){
            // back press is ignored
        }else {
            if (TextUtils.equals(backAction, "Seeking")) {
                // While seeking, the press is handed to ChallengeSeekingFragment's static handler
                // instead of leaving the screen.
                ChallengeSeekingFragment.onBackPressed();
            }
            else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
        if (TextUtils.equals(backAction, "Seeking")) {
            // The seeking screen is told about the pause before the presence flag is written.
            ChallengeSeekingFragment.onPaused();
        }

        // Presence is only kept for a signed-in user: isOnline is false here and true in onResume.
        // The success listener is empty and failures are not handled, so a failed write leaves the
        // old flag in place.
        if(mAuth.getCurrentUser()!=null) {
            firebaseFirestore.collection("Users")
                    .document(mAuth.getCurrentUser().getUid()).update("isOnline", false)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(mAuth.getCurrentUser()!=null) {
            firebaseFirestore.collection("Users")
                    .document(mAuth.getCurrentUser().getUid()).update("isOnline", true)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each non-null fragment receives the same request code, result code and data, so each
        // fragment must check the request code itself.
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shows a short toast at the centre of the screen, moved 300 pixels down, with a red
     * background, the over-background text colour and the karu_light font.
     */
    public void ToastMaker(String message) {
        Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        toast.setGravity(Gravity.CENTER, 0, 300);
        // Text toasts have no view to style on platforms that keep their look to themselves.
        if (view != null) {
            // SRC_IN replaces the background's colour with red while keeping its shape.
            view.getBackground().setColorFilter(getResources().getColor(R.color.colorRed, null), PorterDuff.Mode.SRC_IN);
            TextView text = view.findViewById(android.R.id.message);
            text.setTextColor(getResources().getColor(R.color.colorOverBackground, null));
            text.setGravity(Gravity.CENTER);
            text.setTypeface(ResourcesCompat.getFont(MainActivity.this, R.font.karu_light));
        }
        toast.show();
    }
}
