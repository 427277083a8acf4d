/*
 * Shows the current quiz's title, description, question count and image from static fields, and
 * lists the runs a player can start. The list begins with two fixed entries and grows as the
 * quiz's Questions collection loads, with each new non-empty category appended. The categories
 * list and the adapter's labels are kept index for index, so a tapped position selects both the
 * label shown and the category string passed on. Starting a run lowers the cached heart count,
 * writes it to the user's document with two spend counters, then navigates to the quiz screen.
 */
package com.norviria.ggwp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The quiz's details screen. Its runs are listed by category index: 0 all questions but the
 * daily quiz, 1 the daily quiz, then one entry for each other category of the quiz's questions.
 * Starting a run spends one heart.
 */
public class CategoryFragment extends Fragment {

    /**
     * These statics are assigned before the screen opens and are read when its view is created;
     * ChallengeSeekingFragment also reads questionCount as its run length.
     */
    public static String desc, title, image;
    public static Long questionCount;

    /**
     * Holds the category value for each list position. It must keep the same length and order as
     * the adapter's labels, because a tap uses the same index for both.
     */
    private final List<String> categories = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.details_title)).setText(title);
        ((TextView) view.findViewById(R.id.details_desc)).setText(desc);
        ((TextView) view.findViewById(R.id.details_question_count)).setText(String.valueOf(questionCount));
        Glide.with(this).load(image).placeholder(R.drawable.placeholder_image).into((ImageView) view.findViewById(R.id.details_image));

        // The fragment instance can outlive its view, so without clearing, the fixed entries would
        // be added a second time and every position after them would shift.
        categories.clear();
        categories.add("");
        categories.add("dailyQuiz");
        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.category_all));
        labels.add(getString(R.string.category_daily));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels);
        ListView list = view.findViewById(R.id.details_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                startRun(position);
            }
        });

        FirebaseFirestore.getInstance().collection("QuizList").document(QuizFragment.quizId)
                .collection("Questions").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot questions) {
                        for (DocumentSnapshot question : questions.getDocuments()) {
                            String category = question.getString("category");
                            // Questions with an empty category, and repeats, add nothing. Three
                            // questions tagged "history" add one entry, and a question whose
                            // category is "dailyQuiz" adds none, since that value already sits at
                            // index 1.
                            if (!TextUtils.isEmpty(category) && !categories.contains(category)) {
                                categories.add(category);
                                adapter.add(category);
                            }
                        }
                    }
                });
    }

    private void startRun(int categoryIndex) {
        // The cached count is lowered first and written as an absolute value. The two spend
        // counters use server-side increments, so each run adds exactly one to them.
        MainFragment.right = MainFragment.right - 1;
        Map<String, Object> update = new HashMap<>();
        update.put("right", MainFragment.right);
        update.put("spentHeart", FieldValue.increment(1));
        update.put("spentHeart2", FieldValue.increment(1));
        FirebaseFirestore.getInstance().collection("Users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).update(update);

        CategoryFragmentDirections.ActionDetailsFragmentToQuizFragment action = CategoryFragmentDirections.actionDetailsFragmentToQuizFragment();
        action.setTotalQuestions(questionCount);
        action.setCategoryIndex(categoryIndex);
        // The category comes from the same index as the tapped row: position 3 sends
        // categories.get(3), the second distinct category found.
        action.setCategory(categories.get(categoryIndex));
        action.setPointMultiplier(1);
        Navigation.findNavController(requireView()).navigate(action);
    }
}
