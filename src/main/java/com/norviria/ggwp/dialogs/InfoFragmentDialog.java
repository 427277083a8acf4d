/*
 * Shows a dialog with a scrollable text area filled from static strings. The "fragment" argument
 * picks the starting content: the privacy policy when it equals "register", otherwise the about-us
 * text and the link label. The terms and privacy labels then switch the same text area and title
 * between static strings, and the rate button opens this app's store page. Other code must fill
 * the static strings before the dialog is shown, because terms and privacy start as null.
 */
package com.norviria.ggwp.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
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

import com.norviria.ggwp.R;

public class InfoFragmentDialog extends DialogFragment {

    private TextView infoDesc, title;
    /**
     * These static fields are shared by every instance. aboutUs and link start empty, while terms
     * and privacy stay null until assigned.
     */
    public static String terms, privacy, aboutUs = "", link = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button rateBtn = view.findViewById(R.id.dialog_info_rate_btn);
        TextView privacyBtn = view.findViewById(R.id.dialog_info_privacy_btn);
        TextView termsBtn = view.findViewById(R.id.dialog_info_terms_btn);
        infoDesc = view.findViewById(R.id.dialog_info_desc);
        title = view.findViewById(R.id.dialog_info_title);
        TextView linkBtn = view.findViewById(R.id.dialog_info_link_btn);

        // ScrollingMovementMethod lets long policy text scroll inside the TextView without a
        // surrounding ScrollView.
        infoDesc.setMovementMethod(new ScrollingMovementMethod());

        // The arguments must hold a "fragment" string; a missing bundle or key throws when equals
        // is called.
        Bundle bundle = this.getArguments();

        if (bundle.getString("fragment").equals("register")){
            infoDesc.setText(privacy);
            title.setText(getResources().getString(R.string.dialog_info_privacy_policy_btn));
        }else {
            // In this branch the title keeps its layout text, and only here is the link label
            // filled.
            infoDesc.setText(aboutUs);
            linkBtn.setText(link);
        }

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                    startActivity(rateIntent);
                }catch (Exception e){
                    ToastMaker("Play Store " + getString(R.string.message_fault));
                }
            }
        });

        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terms and privacy both replace the text and title in place, so the user can
                // switch between them any number of times without reopening.
                infoDesc.setText(terms);
                title.setText(getResources().getString(R.string.dialog_info_terms_of_service_btn));
            }
        });

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDesc.setText(privacy);
                title.setText(getResources().getString(R.string.dialog_info_privacy_policy_btn));
            }
        });
    }

    /**
     * The same styled-toast helper as in DailyTasksDialog: it is restyled below Android R, and
     * exceptions are caught, so nothing is shown once the fragment is detached.
     */
    public void ToastMaker(String message){
        try {
            Context context = requireContext();
            Toast toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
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
