/*
 * Fills one text view by passing cached profile values into a single format string, with city and
 * email joined by a newline into one argument, and loads the profile image with Glide,
 * center-cropped, behind a placeholder. The values are read only when the view is created, so
 * changes made elsewhere appear only after the view is rebuilt.
 */
package com.norviria.ggwp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/** The signed-in user's profile, from MainFragment's statics. */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The format string's placeholders must follow this argument order: name, city and mail,
        // point, weekly, monthly, best, win, lost, then right.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.profile_text)).setText(getString(R.string.profile_text,
                MainFragment.name, MainFragment.city + "\n" + MainFragment.mail, MainFragment.point,
                MainFragment.weeklyPoint, MainFragment.monthlyPoint, MainFragment.best, MainFragment.win,
                MainFragment.lost, MainFragment.right));
        Glide.with(this).load(MainFragment.image).centerCrop().placeholder(R.drawable.placeholder_image)
                .into((ImageView) view.findViewById(R.id.profile_image));
    }
}
