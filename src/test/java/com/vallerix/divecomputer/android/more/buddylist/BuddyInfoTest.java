/*
 * Plays the buddy profile screen against a seeded server tree and reads both users' buddy records
 * and notifications back from it. The tree holds three users besides the signed-in one, two of
 * whom have already sent requests. The first test walks through request, cancel, accept, remove
 * and reject, checking both sides' buddyState each time. The second writes a request directly to
 * the database while the profile is open and checks that the pending action is dropped and stays
 * dropped after a later reload.
 */
package com.vallerix.divecomputer.android.more.buddylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(FreshProcess.class)
public class BuddyInfoTest {
    /**
     * Shorthand for the signed-in uid used in the seeded tree and the lookups.
     */
    private static final String ME = SignedIn.UID;

    /**
     * New Buddy has no relation to the signed-in user; Sea Buddy (with a profile photo) and Pushy
     * Buddy have sent them a request.
     */
    private static final String USERS = "{'DIVEROID':{'user':{"
            + "'new-buddy':{'uid':'new-buddy','name':'New Buddy','email':'new@example.com'},"
            + "'sea-buddy':{'uid':'sea-buddy','name':'Sea Buddy','email':'sea@example.com','profileImgName':'face.jpg'},"
            + "'pushy-buddy':{'uid':'pushy-buddy','name':'Pushy Buddy','email':'pushy@example.com'}},"
            + "'userData':{'" + ME + "':{'buddy':{"
            + "'sea-buddy':{'uid':'sea-buddy','name':'Sea Buddy','email':'sea@example.com','profileImgName':'face.jpg','buddyState':2},"
            + "'pushy-buddy':{'uid':'pushy-buddy','name':'Pushy Buddy','email':'pushy@example.com','buddyState':2}}},"
            + "'sea-buddy':{'buddy':{'" + ME + "':{'uid':'" + ME + "','buddyState':1}}},"
            + "'pushy-buddy':{'buddy':{'" + ME + "':{'uid':'" + ME + "','buddyState':1}}}}}}";

    /** The state user `of` keeps for `other`, or 0 when there is no record. */
    private static int state(Phone phone, String of, String other) throws Exception {
        // A user with no userData entry gives null here and so state 0; it is a missing userData
        // root that throws.
        JSONObject buddies = SignedIn.tree(phone).getJSONObject("userData").optJSONObject(of);
        buddies = buddies == null ? null : buddies.optJSONObject("buddy");
        // Example: before any request, state(phone, ME, "new-buddy") finds no new-buddy key under
        // ME's buddy node and returns 0.
        return buddies == null || !buddies.has(other) ? 0 : buddies.getJSONObject(other).getInt("buddyState");
    }

    /** The types of the notifications user `to` has. */
    private static String notifications(Phone phone, String to) throws Exception {
        // Throws when user `to` has no userData entry at all; a missing notification node yields
        // an empty string.
        JSONObject all = SignedIn.tree(phone).getJSONObject("userData").getJSONObject(to).optJSONObject("notification");
        StringBuilder types = new StringBuilder();
        // Appends each notification's type digit in key iteration order, so one request
        // notification gives "1" and two would give two digits.
        if (all != null) for (java.util.Iterator<String> ids = all.keys(); ids.hasNext(); ) types.append(all.getJSONObject(ids.next()).getInt("type"));
        return types.toString();
    }

    @Test
    public void aBuddyIsRequestedCancelledAcceptedRemovedAndRejectedFromTheProfile() throws Exception {
        Phone phone = new Phone();
        // The fixture uses single quotes for readability; they are swapped for double quotes so
        // the text is valid JSON before it is laid.
        phone.lay(USERS.replace('\'', '"'));
        // lay is called before start, so the tree is in place when the app first signs in.
        phone.start().play(SignedIn.PATH + ";tap More;tap Buddies;wait 500");

        // Request: my side 1, theirs 2, and a request notification to them; then cancel it.
        phone.play("tap Online;type et_search#1 new;tap btn_search#1;wait 500;row ry_list#2 0;wait 500;tap Send buddy request;wait 500");
        assertEquals(1, state(phone, ME, "new-buddy"));
        assertEquals(2, state(phone, "new-buddy", ME));
        // One notification of type 1 must reach New Buddy.
        assertEquals("1", notifications(phone, "new-buddy"));
        assertTrue(phone.texts().contains(phone.app.getString(R.string.request_cancel)));
        phone.play("tap Cancel request;wait 500");
        assertEquals(SearchOthersActivity.class, phone.current().getClass());
        assertEquals(0, state(phone, ME, "new-buddy"));
        assertEquals(0, state(phone, "new-buddy", ME));

        // Sea Buddy's request: the photo opens, accept makes both sides buddies, then remove.
        phone.play("tap Buddies;wait 500;row ry_list#1 1;wait 500;tap imgv_profile;wait 500");
        assertEquals(PhotoDetailActivity.class, phone.current().getClass());
        phone.play("back;wait 500;tap Accept;wait 500");
        assertEquals(3, state(phone, ME, "sea-buddy"));
        // Accepting sets both records to 3, where a request had left them at 2 and 1.
        assertEquals(3, state(phone, "sea-buddy", ME));
        assertTrue(phone.texts().contains(phone.app.getString(R.string.disconnect)));
        // Remove buddy asks for confirmation, given with btn_right.
        phone.play("tap Remove buddy;tap btn_right;wait 500");
        assertEquals(SearchOthersActivity.class, phone.current().getClass());
        assertEquals(0, state(phone, ME, "sea-buddy"));
        assertEquals(0, state(phone, "sea-buddy", ME));

        // Pushy Buddy's request is rejected: both records go, and they are told.
        phone.play("row ry_list#1 0;wait 500;tap Reject;wait 500");
        assertEquals(SearchOthersActivity.class, phone.current().getClass());
        assertEquals(0, state(phone, ME, "pushy-buddy"));
        assertEquals(0, state(phone, "pushy-buddy", ME));
        // Rejecting deletes both records and leaves Pushy Buddy exactly one notification, of type
        // 3.
        assertEquals("3", notifications(phone, "pushy-buddy"));
    }

    @Test
    public void anActionWaitsForAReloadAndIsDroppedWhenTheStateChanged() throws Exception {
        Phone phone = new Phone();
        phone.lay(USERS.replace('\'', '"'));
        phone.start().play(SignedIn.PATH + ";tap More;tap Buddies;wait 500;tap Online;type et_search#1 new;tap btn_search#1;wait 500;row ry_list#2 0;wait 500");
        // The profile of an unrelated user shows the request button before the database changes.
        assertTrue(phone.texts().contains(phone.app.getString(R.string.request)));

        // Meanwhile New Buddy sends a request from their phone.
        Map<String, Object> request = new HashMap<>();
        request.put("userData/" + ME + "/buddy/new-buddy/uid", "new-buddy");
        request.put("userData/" + ME + "/buddy/new-buddy/buddyState", 2L);
        request.put("userData/new-buddy/buddy/" + ME + "/uid", ME);
        request.put("userData/new-buddy/buddy/" + ME + "/buddyState", 1L);
        FirebaseDatabase.getInstance().getReference("DIVEROID").updateChildren(request);
        // The tap comes after the change, so the screen must notice its stale state instead of
        // sending the request.
        phone.play("tap Send buddy request;wait 500");

        assertEquals(phone.app.getString(R.string.buddyinfo_buddychange), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.texts().contains(phone.app.getString(R.string.buddy_accept)));
        // A later change to New Buddy's profile reloads the screen; the dropped request stays dropped.
        FirebaseDatabase.getInstance().getReference("DIVEROID").updateChildren(java.util.Collections.<String, Object>singletonMap("user/new-buddy/name", "Reef Buddy"));
        phone.play("wait 500");
        assertEquals(2, state(phone, ME, "new-buddy"));
        assertEquals(1, state(phone, "new-buddy", ME));
        // An empty string shows the dropped request wrote no notification to New Buddy.
        assertEquals("", notifications(phone, "new-buddy"));
    }
}
