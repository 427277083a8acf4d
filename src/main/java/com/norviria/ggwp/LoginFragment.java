/*
 * Starts Google sign-in from a button, receives the chosen account in onActivityResult, and
 * exchanges its ID token for a FirebaseAuth session. On success it pops back to the previous
 * screen. A sign-in that is cancelled or returns a non-OK result ends quietly, while an error from
 * Google or a rejected credential shows the same fault toast. A second link opens an info dialog
 * with the "register" argument.
 */
package com.norviria.ggwp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.norviria.ggwp.dialogs.InfoFragmentDialog;

/**
 * The login screen. Google sign-in hands its account to FirebaseAuth, then the start screen
 * creates or loads the user's account.
 */
public class LoginFragment extends Fragment {

    /**
     * Request code that matches the sign-in intent to its result. Results carrying any other code
     * that reach this fragment are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.login_google_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().build();
                // Launched from the fragment, so the result comes back to this fragment's
                // onActivityResult with the same request code.
                startActivityForResult(GoogleSignIn.getClient(requireActivity(), options).getSignInIntent(), RC_SIGN_IN);
            }
        });

        view.findViewById(R.id.login_privacy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoFragmentDialog infoFragmentDialog = new InfoFragmentDialog();
                Bundle bundle = new Bundle();
                bundle.putString("fragment", "register");
                infoFragmentDialog.setArguments(bundle);
                infoFragmentDialog.show(getParentFragmentManager().beginTransaction(), "");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or non-OK result returns without any message.
        if (requestCode != RC_SIGN_IN || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // getResult throws ApiException when the result carries a sign-in error, and the catch
            // below turns that into a toast.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // The Google ID token becomes a Firebase credential; the second argument, an access
            // token, is passed as null.
            FirebaseAuth.getInstance()
                    .signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Pops the login screen off the back stack once FirebaseAuth holds
                                // the signed-in user.
                                Navigation.findNavController(requireView()).navigateUp();
                            } else {
                                ((MainActivity) requireActivity()).ToastMaker(getString(R.string.message_fault));
                            }
                        }
                    });
        } catch (ApiException e) {
            ((MainActivity) requireActivity()).ToastMaker(getString(R.string.message_fault));
        }
    }
}
