/*
 * Asks the user to accept or refuse an incoming challenge and reports the choice to the fragment
 * set as its target. It reads the challengeRequest argument, fetches that Challenges document and
 * fills the prompt with the challenger's name once the read succeeds. If the read fails, the text
 * is never replaced. Both buttons go through sendResult, which passes the answer and the same id
 * back through onActivityResult and then dismisses the dialog.
 */
package com.norviria.ggwp.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norviria.ggwp.R;

import java.util.Objects;

/**
 * Shows who sent the challenge in challengeRequest, a Challenges document id. The answer goes to
 * the target fragment as result "yes" with that id as docID, or "no".
 */
public class ChallengeYesNoDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_simple_yes_no, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the dialog was shown without arguments. A null id would make
        // the document() call below throw.
        final String challengeRequest = requireArguments().getString("challengeRequest");
        final TextView text = view.findViewById(R.id.dialog_yes_no_text);
        // The read is asynchronous: the buttons are live before the name arrives, so the user can
        // answer while the prompt still shows its layout text.
        FirebaseFirestore.getInstance().collection("Challenges").document(challengeRequest).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot challenge) {
                        text.setText(getString(R.string.challenge_request_text, challenge.getString("name")));
                    }
                });
        view.findViewById(R.id.dialog_yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult("yes", challengeRequest);
            }
        });
        view.findViewById(R.id.dialog_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult("no", challengeRequest);
            }
        });
    }

    private void sendResult(String result, String docID) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("docID", docID);
        // Both answers send RESULT_OK, so the receiver tells them apart only by the result extra.
        // requireNonNull throws if no target fragment was set before the dialog was shown.
        Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }
}
