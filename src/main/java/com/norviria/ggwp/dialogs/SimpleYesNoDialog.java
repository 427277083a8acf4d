/*
 * A reusable yes/no prompt. The caller passes messageText to show and a whichAction label. The
 * tapped answer goes back to the target fragment through onActivityResult, and then the dialog
 * dismisses itself. whichAction is echoed back unchanged, so one fragment can ask several
 * different questions through this dialog and branch on the label.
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

import com.norviria.ggwp.R;

import java.util.Objects;

/**
 * Asks the question in messageText. The answer goes to the target fragment as simpleYesNoAnswer
 * "yes" or "no", with the whichAction it was opened for.
 */
public class SimpleYesNoDialog extends DialogFragment {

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
        ((TextView) view.findViewById(R.id.dialog_yes_no_text)).setText(requireArguments().getString("messageText"));
        view.findViewById(R.id.dialog_yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer("yes");
            }
        });
        view.findViewById(R.id.dialog_no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer("no");
            }
        });
    }

    private void sendAnswer(String answer) {
        Intent intent = new Intent();
        intent.putExtra("simpleYesNoAnswer", answer);
        // whichAction is read from the arguments at answer time. If the caller never supplied it,
        // the extra is null.
        intent.putExtra("whichAction", requireArguments().getString("whichAction"));
        // The result code is always RESULT_OK, so only simpleYesNoAnswer separates yes from no. A
        // missing target fragment makes requireNonNull throw.
        Objects.requireNonNull(getTargetFragment()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }
}
