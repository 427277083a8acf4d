/*
 * Shows the run's answered count, total and points from navigation arguments, then adds the points
 * to the cached totals and writes them to the user's document. point, weeklyPoint, monthlyPoint
 * and best are written as absolute values taken from the cached statics, while gamePlayed and the
 * two daily counters use server-side increments.
 */
package com.norviria.ggwp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * The results of a quiz run. The points are added to the user's totals once, when the screen is
 * first created; the daily task counters are incremented so a claimed task's negative mark stays
 * negative.
 */
public class ResultFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ResultFragmentArgs args = ResultFragmentArgs.fromBundle(requireArguments());

        ((TextView) view.findViewById(R.id.result_text)).setText(getString(R.string.result_text,
                args.getQuestion(), args.getTotalQuestions(), args.getPoint()));
        view.findViewById(R.id.result_home_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });

        // savedInstanceState is non-null when the screen is rebuilt, for example after a rotation,
        // so the points are not added a second time.
        if (savedInstanceState == null) {
            saveResults(args.getPoint());
        }
    }

    private void saveResults(long point) {
        // With point 1200 and a run worth 80, the value written is 1280; weekly and monthly totals
        // grow by the same 80.
        MainFragment.point += point;
        MainFragment.weeklyPoint += point;
        MainFragment.monthlyPoint += point;
        // best keeps the highest score of a single run, not a running total: a run of 80 after a
        // best of 95 leaves 95.
        if (point > MainFragment.best) {
            MainFragment.best = point;
        }
        Map<String, Object> update = new HashMap<>();
        update.put("point", MainFragment.point);
        update.put("weeklyPoint", MainFragment.weeklyPoint);
        update.put("monthlyPoint", MainFragment.monthlyPoint);
        update.put("best", MainFragment.best);
        update.put("gamePlayed", FieldValue.increment(1));
        update.put("dailyPoint", FieldValue.increment(point));
        update.put("dailyPoint2", FieldValue.increment(point));
        FirebaseFirestore.getInstance().collection("Users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).update(update);
    }
}
