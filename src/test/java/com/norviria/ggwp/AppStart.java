/*
 * sample-data.json maps each "collection/document" path to an object of fields. Each entry is
 * written as one document before launch, so the first screen already reads it. The login step runs
 * only when the app lands on the login screen. printTexts then walks the visible view tree depth
 * first, and the same decor view is drawn into a bitmap at its laid-out size and saved.
 */
package com.norviria.ggwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * Starts the app under Robolectric, its host here: the Firestore stand-in is seeded from
 * stubs/sample-data.json and MainActivity is launched. With -Daccount.id (and account.name,
 * account.email) that account is picked on the login screen. Prints the texts of the screen it
 * reaches and writes target/screenshots/start.png. Not part of the test suite (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), StandardCharsets.UTF_8));
        for (Iterator<String> paths = data.keys(); paths.hasNext(); ) {
            String path = paths.next();
            JSONObject fields = data.getJSONObject(path);
            java.util.Map<String, Object> document = new java.util.HashMap<>();
            for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                String name = names.next();
                // Values are stored as org.json returns them (strings, numbers, booleans, or
                // nested JSON objects and arrays), with no conversion here.
                document.put(name, fields.get(name));
            }
            // The path splits at the first slash only, so "Users/uid-ann" gives collection Users
            // and document uid-ann. A key with no slash makes indexOf return -1, and substring
            // then throws.
            int slash = path.indexOf('/');
            db.collection(path.substring(0, slash)).document(path.substring(slash + 1)).set(document);
        }
        launch();
        String account = System.getProperty("account.id");
        // If the start screen is anything other than login, the account properties are ignored.
        if (account != null && destination() == R.id.loginFragment) {
            click(R.id.login_google_btn);
            // Answers the activity that the login button started for a result, handing back the
            // picked account as the device picker would. The name defaults to the id, and the
            // email is null when account.email is not set.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    pickedAccount(account, System.getProperty("account.name", account), System.getProperty("account.email")));
            idle();
        }

        System.out.println("Screen: " + nav().getCurrentDestination().getLabel());
        printTexts(activity.getWindow().getDecorView());
        View decor = activity.getWindow().getDecorView();
        // The size comes from the last layout pass. createBitmap throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // The result of mkdirs is ignored; if the folder cannot be created, opening the stream
        // below throws.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible prunes its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank labels print no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
