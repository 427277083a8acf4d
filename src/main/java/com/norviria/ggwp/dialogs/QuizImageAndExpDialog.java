/*
 * Shows either a picture or a scrollable explanation, chosen by the "type" argument. "Image" loads
 * the "image" URL through Glide with rounded corners. "Exp" shows the "exp" text. Both fade in,
 * and any other type closes the dialog at once. Before inflating, the window is moved near the top
 * of the screen at full width.
 */
package com.norviria.ggwp.dialogs;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norviria.ggwp.R;

public class QuizImageAndExpDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_transparent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment creates its dialog before onCreateView, so the window can be adjusted
        // here. With TOP gravity, y places the dialog 90 pixels below the top edge.
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Asks for the soft keyboard to be shown when this window gains focus.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        params.y = 90;

        getDialog().getWindow().setAttributes(params);


        return inflater.inflate(R.layout.dialog_fragment_quiz_image_and_exp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView dialogImage = view.findViewById(R.id.dialog_quiz_image);
        TextView dialogExp = view.findViewById(R.id.dialog_quiz_exp);
        Animation animFadeIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_in);

        dialogExp.setMovementMethod(new ScrollingMovementMethod());

        // The arguments must contain "type"; a missing bundle or key throws on equals.
        Bundle bundle = this.getArguments();

        if (bundle.getString("type").equals("Image")){
            // Glide applies CenterCrop and then RoundedCorners with a 40-pixel radius, showing the
            // placeholder drawable while loading.
            Glide.with(getContext()).load(bundle.getString("image"))
                    .centerCrop().transform(new CenterCrop(), new RoundedCorners(40))
                    .placeholder(R.drawable.light_shadow_bg).into(dialogImage);

            dialogImage.startAnimation(animFadeIn);

        }else if (bundle.getString("type").equals("Exp")){

            dialogExp.setText(bundle.getString("exp"));

            dialogExp.startAnimation(animFadeIn);
        }else {
            // An unrecognised type closes the dialog instead of leaving it empty.
            getDialog().dismiss();
        }

    }
}
