// Stand-in for Google Sign-In (play-services-auth is not served here; sign-in services are not
// rebuilt). The sign-in intent goes to the device's account picker, which answers with the picked
// account in the extras "id", "displayName", "email" and "photoUrl"; the account's id token
// carries those claims for the FirebaseAuth stand-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
    /** The status code Google Sign-In gives when the user backs out of the account picker. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        try {
            JSONObject claims = new JSONObject()
                    .put("sub", data.getStringExtra("id"))
                    .put("name", data.getStringExtra("displayName"))
                    .put("email", data.getStringExtra("email"))
                    .put("picture", data.getStringExtra("photoUrl"));
            return Tasks.forResult(new GoogleSignInAccount(claims.toString()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
