/*
 * Robolectric tests of the screens reached from home: the profile, the top list, the friend list
 * with its user detail dialog, and the store. Each test seeds extra users or friend documents in
 * db before launchHome and opens a screen with a home button. It then checks list rows, dialog
 * texts and the resulting Firestore writes.
 */
package com.norviria.ggwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.norviria.ggwp.dialogs.UserDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @Test
    public void profileShowsTheSignedInUser() {
        launchHome();
        click(R.id.main_account_btn);
        assertEquals(R.id.profileFragment, destination());
        // The expected text is the profile_text format filled with the name, a city-and-email
        // line, and seven numbers starting with the 2000 points, in the order the format takes
        // them.
        assertEquals(activity.getString(R.string.profile_text, "Ann", "Oslo\nann@example.com", 2000L, 200L, 300L, 150L, 1L, 0L, 3L),
                text(R.id.profile_text));
    }

    @Test
    public void topListOrdersByPointAndOpensTheUser() {
        // Bob (9000), Ann (2000) and Cid (10) must be listed by descending points, and each row is
        // the name, two spaces, then the points.
        seedUser("bob", "name", "Bob", "point", 9000);
        seedUser("cid", "name", "Cid", "point", 10);
        launchHome();
        click(R.id.main_top_list_btn);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(3, list.getCount());
        assertEquals("Bob  9000", list.getItemAtPosition(0));
        assertEquals("Ann  2000", list.getItemAtPosition(1));
        assertEquals("Cid  10", list.getItemAtPosition(2));

        // Tapping the first row opens UserDetailDialog with that user's name and points.
        clickItem(R.id.list_view, 0);
        UserDetailDialog detail = shown(UserDetailDialog.class);
        assertEquals("Bob", text(detail.requireView().findViewById(R.id.friend_detail_username)));
        assertEquals("9000", text(detail.requireView().findViewById(R.id.friend_detail_point)));
    }

    @Test
    public void friendListShowsRequestsAndFriendsAndAddsAndRemoves() {
        seedUser("bob", "name", "Bob");
        seedUser("cid", "name", "Cid");
        // Bob has a pending request and Cid a confirmed friendship. Request rows use the
        // friend_request_label format, while friends show only the name.
        db.collection("Users").document(UID).collection("FriendRequest").document("bob").set(map("friendId", "bob", "name", "Bob"));
        db.collection("Users").document(UID).collection("FriendList").document("cid").set(map("friendId", "cid", "confirmed", true));
        launchHome();
        click(R.id.main_friend_list_btn);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(activity.getString(R.string.friend_request_label, "Bob"), list.getItemAtPosition(0));
        assertEquals("Cid", list.getItemAtPosition(1));

        clickItem(R.id.list_view, 0);
        UserDetailDialog detail = shown(UserDetailDialog.class);
        // Adding from a request row writes an unconfirmed FriendList entry for Bob and a request
        // under Bob that carries this user's id and name.
        clickIn(detail, R.id.friend_detail_addfriend_btn);
        assertEquals(Boolean.FALSE, doc("Users/" + UID + "/FriendList/bob").getBoolean("confirmed"));
        DocumentSnapshot request = doc("Users/bob/FriendRequest/" + UID);
        assertEquals(UID, request.getString("friendId"));
        assertEquals("Ann", request.getString("name"));
        detail.dismiss();
        idle();

        clickItem(R.id.list_view, 1);
        // On a confirmed friend the same button removes the friend. Both documents disappear and
        // the toast starts with Cid's name.
        clickIn(shown(UserDetailDialog.class), R.id.friend_detail_addfriend_btn);
        assertFalse(doc("Users/" + UID + "/FriendList/cid").exists());
        assertFalse(doc("Users/cid/FriendRequest/" + UID).exists());
        assertEquals("Cid" + activity.getString(R.string.message_removed_from_friend_list), toast());
    }

    @Test
    public void goneOrUnreadableUsersShowNobodyToAdd() {
        seedUser("bob", "name", "Bob");
        // These entries point at users with no document. Only one row appears, the dialog shows an
        // empty name, and adding writes nothing.
        db.collection("Users").document(UID).collection("FriendRequest").document("gone").set(map("friendId", "gone", "name", "Gone"));
        db.collection("Users").document(UID).collection("FriendList").document("left").set(map("friendId", "left", "confirmed", true));
        launchHome();
        click(R.id.main_friend_list_btn);
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_view)).getCount());
        clickItem(R.id.list_view, 0);
        UserDetailDialog detail = shown(UserDetailDialog.class);
        assertEquals("", text(detail.requireView().findViewById(R.id.friend_detail_username)));
        clickIn(detail, R.id.friend_detail_addfriend_btn);
        assertFalse(doc("Users/" + UID + "/FriendList/gone").exists());
        detail.dismiss();
        nav().navigateUp();
        idle();

        click(R.id.main_top_list_btn);
        // The top-list row is tapped while the network is off, so the user read fails and the
        // dialog again shows an empty name.
        db.disableNetwork();
        clickItem(R.id.list_view, 0);
        db.enableNetwork();
        assertEquals("", text(shown(UserDetailDialog.class).requireView().findViewById(R.id.friend_detail_username)));
    }

    @Test
    public void storeTradesPointsForHearts() {
        launchHome();
        click(R.id.main_store_btn);
        // The five-heart pack is labelled at 5000 points. Buying one heart costs 1000, leaving
        // 1000 points and 4 hearts in both Firestore and the balance text.
        assertEquals(activity.getString(R.string.store_pack, 5, activity.getString(R.string.store_adapter_heart_text), 5000, "points"),
                text(R.id.store_heart5_btn));
        click(R.id.store_heart1_btn);
        assertEquals(Long.valueOf(1000), doc("Users/" + UID).getLong("point"));
        assertEquals(Long.valueOf(4), doc("Users/" + UID).getLong("right"));
        assertEquals(activity.getString(R.string.balance_text, 1000, 4), text(R.id.store_balance));

        // With 1000 points left, the 5000-point pack is refused with a toast naming the needed
        // amount, and neither the stored points nor the static hearts change.
        click(R.id.store_heart5_btn);
        assertEquals("5000 points are needed.", toast());
        assertEquals(Long.valueOf(1000), doc("Users/" + UID).getLong("point"));
        assertTrue(MainFragment.right == 4);
    }
}
