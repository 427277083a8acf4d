/*
 * Offers three fixed packs of 1, 5 and 10 hearts and shows the cached point and heart balance. A
 * purchase checks the cached points, deducts the price, adds the hearts, writes both values to the
 * user's document and refreshes the balance text. Each pack's price is computed once, when its
 * button is set up.
 */
package com.norviria.ggwp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * The store: heart packs bought with points, one heart for 1000 points as the daily tasks trade
 * them. currency is the name the QuizList config gives the points.
 */
public class StoreFragment extends Fragment {

    /**
     * Assigned before the screen opens and used only inside the pack labels, where a null would
     * print as the text null.
     */
    public static String currency;

    private static final long HEART_PRICE = 1000L;

    private TextView balanceText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        balanceText = view.findViewById(R.id.store_balance);
        showBalance();
        setUpPack(view.findViewById(R.id.store_heart1_btn), 1);
        setUpPack(view.findViewById(R.id.store_heart5_btn), 5);
        setUpPack(view.findViewById(R.id.store_heart10_btn), 10);
    }

    /**
     * The 5-heart pack costs 5 × 1000 = 5000 points, and each pack's click handler captures that
     * fixed price.
     */
    private void setUpPack(Button packBtn, final long hearts) {
        final long price = hearts * HEART_PRICE;
        packBtn.setText(getString(R.string.store_pack, hearts, getString(R.string.store_adapter_heart_text), price, currency));
        packBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points exactly equal to the price are enough: 1000 points buy the 1-heart pack
                // and leave 0.
                if (MainFragment.point < price) {
                    ((MainActivity) requireActivity()).ToastMaker(price + getString(R.string.message_lack_of_point));
                    return;
                }
                // Both cached values change before the write and are sent as absolute values, so
                // showBalance below reads the new figures right away.
                MainFragment.point -= price;
                MainFragment.right += hearts;
                Map<String, Object> update = new HashMap<>();
                update.put("point", MainFragment.point);
                update.put("right", MainFragment.right);
                FirebaseFirestore.getInstance().collection("Users")
                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).update(update);
                showBalance();
                ((MainActivity) requireActivity()).ToastMaker(getString(R.string.store_bought, hearts));
            }
        });
    }

    private void showBalance() {
        balanceText.setText(getString(R.string.balance_text, MainFragment.point, MainFragment.right));
    }
}
