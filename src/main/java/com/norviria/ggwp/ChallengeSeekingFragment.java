/*
 * Runs one matchmaking attempt per view. It either accepts an incoming challenge by id, or picks a
 * random eligible opponent, creates a Challenges document, points the opponent's challengeRequest
 * at it and listens until accepted turns true. The static shown field ties each asynchronous
 * callback to the fragment still seeking, and every way out clears it first, so callbacks that
 * arrive late find they are stale. challengeId, opponentId and listenerRegistration hold the
 * pending request so that endSeeking can withdraw it.
 */
package com.norviria.ggwp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Pairs two players for a challenge. As the challenger it sends a request to an online user who
 * allows requests and has none pending, and waits for it to be accepted, which costs
 * challengeCharge points. Opened for a received request (ischallengerequest, docID) it accepts
 * that request. Both start a quiz run. Back and pause end the seeking through the static methods
 * that MainActivity calls while backAction is "Seeking".
 */
public class ChallengeSeekingFragment extends Fragment {

    /**
     * Holds the fragment that is currently seeking. It becomes null once that fragment starts a
     * quiz, ends seeking or loses its view, and callbacks compare it with their own fragment to
     * drop results that arrive after leaving.
     */
    private static ChallengeSeekingFragment shown;

    private final FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
    private final CollectionReference users = firebaseFirestore.collection("Users");
    private final CollectionReference challenges = firebaseFirestore.collection("Challenges");
    private String uid;
    private NavController navController;
    private ListenerRegistration listenerRegistration;
    /**
     * Set once the challenge document exists. challengeId goes back to null on acceptance, so
     * endSeeking no longer deletes the accepted challenge.
     */
    private String challengeId, opponentId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_seeking, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before any query starts, so callbacks that compare against shown recognise
        // this instance.
        shown = this;
        ((MainActivity) requireActivity()).backAction = "Seeking";
        ((TextView) view.findViewById(R.id.seeking_text)).setText(getString(R.string.challenge_seeking_gathering_data_message));
        navController = Navigation.findNavController(view);
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        ChallengeSeekingFragmentArgs args = ChallengeSeekingFragmentArgs.fromBundle(requireArguments());
        // A received request already has a document, so only the acceptance is written; otherwise
        // a new request is built from scratch.
        if (args.getIschallengerequest()) {
            acceptRequest(args.getDocID());
        } else {
            sendRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the matching instance clears the field, so a newer seeking screen that has already
        // taken over is not unregistered when an older one is torn down.
        if (shown == this) {
            shown = null;
        }
    }

    /**
     * Does nothing when no seeking is active, for example after startQuiz has cleared shown, so a
     * back press that comes late cannot withdraw an accepted request.
     */
    public static void onBackPressed() {
        if (shown != null) {
            shown.endSeeking();
        }
    }

    /**
     * Pausing ends seeking the same way back does, withdrawing any pending request.
     */
    public static void onPaused() {
        onBackPressed();
    }

    private void acceptRequest(String docID) {
        // Setting accepted on the shared document is the change the challenger's snapshot listener
        // waits for.
        challenges.document(docID).update("accepted", true).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Clears the user's own request marker, because the opponent search only
                    // matches users whose challengeRequest is empty.
                    users.document(uid).update("challengeRequest", "");
                    startQuiz();
                } else {
                    ((MainActivity) requireActivity()).ToastMaker(getString(R.string.message_fault));
                    endSeeking();
                }
            }
        });
    }

    private void sendRequest() {
        // Eligible users are online, allow requests and have no pending one. The query can also
        // return the searching user, who is filtered out below.
        users.whereEqualTo("isOnline", true).whereEqualTo("isChallengeRequestAllowed", true)
                .whereEqualTo("challengeRequest", "").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot found) {
                        // The user may have left while the query ran; in that case nothing is
                        // created.
                        if (shown != ChallengeSeekingFragment.this) {
                            return;
                        }
                        List<String> candidates = new ArrayList<>();
                        for (DocumentSnapshot user : found.getDocuments()) {
                            if (!user.getId().equals(uid)) {
                                candidates.add(user.getId());
                            }
                        }
                        if (candidates.isEmpty()) {
                            ((MainActivity) requireActivity()).ToastMaker(getString(R.string.challenge_no_opponent));
                            endSeeking();
                            return;
                        }
                        // Picks uniformly among the candidates: with three candidates, nextInt(3)
                        // yields 0, 1 or 2.
                        opponentId = candidates.get(new Random().nextInt(candidates.size()));
                        Map<String, Object> challenge = new HashMap<>();
                        challenge.put("challenger", uid);
                        challenge.put("name", MainFragment.name);
                        challenge.put("opponent", opponentId);
                        challenge.put("accepted", false);
                        challenges.add(challenge).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference reference) {
                                // If seeking ended while the document was being added, the new
                                // challenge is deleted so no request is left behind.
                                if (shown != ChallengeSeekingFragment.this) {
                                    reference.delete();
                                    return;
                                }
                                challengeId = reference.getId();
                                // The opponent learns of the request through this field, and
                                // endSeeking resets it only while it still names this challenge.
                                users.document(opponentId).update("challengeRequest", challengeId);
                                listenerRegistration = reference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                    @Override
                                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                                        // The first snapshot usually arrives with accepted false
                                        // and is ignored. An error delivers a null snapshot, which
                                        // is ignored as well.
                                        if (snapshot != null && Boolean.TRUE.equals(snapshot.getBoolean("accepted"))) {
                                            // The listener is removed and challengeId cleared
                                            // before the charge, so the charge is taken once and a
                                            // later endSeeking will not delete the accepted
                                            // challenge.
                                            listenerRegistration.remove();
                                            challengeId = null;
                                            // Only the challenger pays: with point 500 and
                                            // challengeCharge 100, the value written is 400.
                                            MainFragment.point -= MainFragment.challengeCharge;
                                            users.document(uid).update("point", MainFragment.point);
                                            startQuiz();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    private void startQuiz() {
        // Cleared before navigating, so back presses and pending callbacks no longer act on this
        // screen.
        shown = null;
        ((MainActivity) requireActivity()).backAction = "Ok";
        ChallengeSeekingFragmentDirections.ActionSeekingfragmentToQuizFragment action = ChallengeSeekingFragmentDirections.actionSeekingfragmentToQuizFragment();
        action.setTotalQuestions(CategoryFragment.questionCount);
        navController.navigate(action);
    }

    /** Stops listening, withdraws a request nobody answered yet, and goes back. */
    private void endSeeking() {
        shown = null;
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        // Only a request that is still pending has an id here, because acceptance clears it in the
        // listener.
        if (challengeId != null) {
            final String withdrawn = challengeId;
            challenges.document(withdrawn).delete();
            users.document(opponentId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot opponent) {
                    // Resets the opponent's field only while it still names this challenge, so a
                    // newer request from someone else stays in place.
                    if (TextUtils.equals(opponent.getString("challengeRequest"), withdrawn)) {
                        users.document(opponentId).update("challengeRequest", "");
                    }
                }
            });
        }
        ((MainActivity) requireActivity()).backAction = "Ok";
        navController.navigateUp();
    }
}
