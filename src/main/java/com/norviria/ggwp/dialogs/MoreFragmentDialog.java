/*
 * Offers two setting switches plus share and invite actions. The challenge-request and sound
 * switches are mirrored both in static flags on MainFragment and in the user's Firestore document.
 * The share button sends the store link through the system chooser. The invite button first stores
 * a referral record with a random code in the "Referrals" collection, and only after that succeeds
 * opens a chooser with the code and the store link. referralReward must be set before the view is
 * created, because it is shown in the invite text and stored with each referral.
 */
package com.norviria.ggwp.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norviria.ggwp.MainFragment;
import com.norviria.ggwp.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MoreFragmentDialog extends DialogFragment {

    private FirebaseFirestore firebaseFirestore;
    private FirebaseAuth mAuth;
    private Switch soundSwitch, challengeSwitch;

    /**
     * Shared across instances and defaults to 0 until other code assigns it.
     */
    public static long referralReward;

    /**
     * One SecureRandom is shared by every instance and used only to draw referral codes.
     */
    private static final SecureRandom REFERRAL_RANDOM = new SecureRandom();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firebaseFirestore = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        Button shareBtn = view.findViewById(R.id.dialog_more_share_btn);
        Button inviteBtn = view.findViewById(R.id.dialog_more_invite_friends_btn);
        challengeSwitch = view.findViewById(R.id.dialog_more_challenge_request_switch);
        soundSwitch = view.findViewById(R.id.dialog_more_sound_switch);
        TextView inviteDesc = view.findViewById(R.id.dialog_more_invite_desc);

        // The layout text is extended each time the view is created, e.g. with referralReward 500
        // it becomes the original text, then " 500 ", then the points label.
        inviteDesc.setText(inviteDesc.getText() + " " + referralReward
                + " " + getResources().getString(R.string.quiz_fragment_point_title_text));

        // The switches start from the static flags, not from a fresh Firestore read.
        challengeSwitch.setChecked(MainFragment.isChallengeRequestAllowed);
        soundSwitch.setChecked(MainFragment.isSoundAllowed);

        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // above do not trigger writes. By click time, isChecked already holds the new state.
        challengeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (challengeSwitch.isChecked()){
                    // The Firestore write has no listener. The static flag changes whatever the
                    // write's outcome, and requireNonNull throws if no user is signed in.
                    firebaseFirestore.collection("Users").document(Objects.requireNonNull
                            (mAuth.getCurrentUser()).getUid())
                            .update("isChallengeRequestAllowed", true);
                    MainFragment.isChallengeRequestAllowed = true;
                }else{
                    firebaseFirestore.collection("Users").document(Objects.requireNonNull
                            (mAuth.getCurrentUser()).getUid())
                            .update("isChallengeRequestAllowed", false);
                    MainFragment.isChallengeRequestAllowed = false;
                }
            }
        });

        soundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundSwitch.isChecked()){
                    firebaseFirestore.collection("Users").document(Objects.requireNonNull
                            (mAuth.getCurrentUser()).getUid())
                            .update("isSoundAllowed", true);
                    MainFragment.isSoundAllowed = true;
                }else{
                    firebaseFirestore.collection("Users").document(Objects.requireNonNull
                            (mAuth.getCurrentUser()).getUid())
                            .update("isSoundAllowed", false);
                    MainFragment.isSoundAllowed = false;
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the Play Store page for this app's own package name.
                String shareMessage = "https://play.google.com/store/apps/details?id="+requireContext().getPackageName();
                String shareSubtitle = "Share App";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubtitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage  );
                startActivity(Intent.createChooser(shareIntent, "Share via" ));
            }
        });

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The device's ANDROID_ID is stored with the referral as "phoneId".
                String phoneID = Settings.Secure.getString(requireActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // nextInt(0x1000000) draws one of 16,777,216 values, formatted as six zero-padded
                // lowercase hex digits, e.g. 255 gives "0000ff". Nothing here checks whether the
                // code already exists.
                String referralCode = String.format(Locale.ROOT, "%06x",
                        REFERRAL_RANDOM.nextInt(0x1000000));

                Map<String, Object> doc = new HashMap<>();
                doc.put("referralCode", referralCode);
                doc.put("referrerId", Objects.requireNonNull(mAuth.getCurrentUser()).getUid());
                // The reward is copied into the record at click time, so a later change to
                // referralReward does not affect referrals already stored.
                doc.put("point", referralReward);
                doc.put("phoneId", phoneID);

                // add() creates a document with a generated ID. Only success is handled, so a
                // failed write shows nothing and opens no chooser.
                firebaseFirestore.collection("Referrals").add(doc)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                // The dialog may have been closed while the code was saved.
                                if (!isAdded()) {
                                    return;
                                }

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                // The message is the referral text, the code, a blank line, then
                                // the store link, so the friend receives the code next to the
                                // install link.
                                String shareMessage = getString(R.string.referral_message_for_friends)
                                        + referralCode + "\n\n" +
                                        "https://play.google.com/store/apps/details?id="+
                                        requireContext().getPackageName();
                                String shareSubtitle = getString(R.string.referral_button_text);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubtitle);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage  );
                                startActivity(Intent.createChooser(shareIntent,
                                        getString(R.string.referral_button_text)));
                            }
                        });

            }
        });
    }


}
