/*
 * Delivers push messages to the signed-in app and checks the notification each one posts and what
 * tapping it does to the screen and to the server's notification record. signedIn() seeds a buddy
 * and one unread type-1 notification whose id the pushes reuse, then plays the sign-in path.
 * posted() and notifications() read back the last posted notification and the user's notification
 * node. A separate test follows the token kept per device id under the user's fcmID node.
 */
package com.vallerix.divecomputer.serverfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.more.CloudServiceActivity;
import com.vallerix.divecomputer.android.more.SignedIn;
import com.vallerix.divecomputer.android.more.buddylist.BuddyInfoActivity;

import host.FreshProcess;
import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Push messages from the server, delivered to the signed-in app, and the taps on what they post. */
@RunWith(FreshProcess.class)
public class PushTest {
    /**
     * Used both as the seeded record's key and its notificationID, so a push carrying it points at
     * that record.
     */
    private static final String NOTIFICATION = "1700000000000";

    /** Signs in, with a buddy who sent a notification on the server. */
    private static Phone signedIn() throws Exception {
        Phone phone = new Phone();
        // The notification starts with readStatus 0, the value the tests compare against after a
        // tap.
        phone.lay("{\"DIVEROID\": {\"user\": {\"buddy-uid\": {\"uid\": \"buddy-uid\", \"email\": \"buddy@example.com\", \"name\": \"Reef Buddy\"}},"
                + "\"userData\": {\"" + SignedIn.UID + "\": {\"notification\": {\"" + NOTIFICATION + "\": {\"notificationID\": " + NOTIFICATION
                + ", \"senderID\": \"buddy-uid\", \"type\": 1, \"readStatus\": 0}}}}}}");
        return phone.start().play(SignedIn.PATH);
    }

    private static Notification posted(Phone phone) {
        java.util.List<Notification> all = shadowOf(phone.app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Takes the last notification posted; with none posted this throws
        // IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private static JSONObject notifications(Phone phone) throws Exception {
        // optJSONObject gives null once the whole notification node is gone, which the reject test
        // allows for.
        return SignedIn.userData(phone).optJSONObject("notification");
    }

    @Test
    public void theTokenIsKeptUnderTheDeviceOnSignInAndOnARefresh() throws Exception {
        Phone phone = signedIn();
        JSONObject tokens = SignedIn.tree(phone).getJSONObject("user").getJSONObject(SignedIn.UID).getJSONObject("fcmID");
        assertFalse(tokens.getString(Phone.DEVICE_ID).isEmpty());

        // A refreshed token must replace the stored one under the same device id key, not add a
        // new entry.
        phone.play("token refreshed-token");
        tokens = SignedIn.tree(phone).getJSONObject("user").getJSONObject(SignedIn.UID).getJSONObject("fcmID");
        assertEquals("refreshed-token", tokens.getString(Phone.DEVICE_ID));
    }

    @Test
    public void aBuddyRequestIsPostedAndItsTapOpensTheSenderAndMarksItRead() throws Exception {
        Phone phone = signedIn();
        // Keys prefixed gcm.n. form a notification payload in FCM's data bundle; the title and
        // body are given as string resource names that the app resolves.
        phone.play("push gcm.n.title_loc_key=fcm_buddy_request_title gcm.n.body_loc_key=fcm_buddy_request_body"
                + " gcm.n.click_action=fcm.buddy.request senderID=buddy-uid notificationID=" + NOTIFICATION);
        Notification notification = posted(phone);
        assertEquals(phone.app.getString(R.string.fcm_buddy_request_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(phone.app.getString(R.string.fcm_buddy_request_body), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_notification_buddy, notification.getSmallIcon().getResId());

        phone.play("notification;wait 4000");
        assertEquals(BuddyInfoActivity.class, phone.current().getClass());
        assertEquals("buddy-uid", phone.current().getIntent().getStringExtra("userID"));
        // Opening the sender from the tap must change readStatus from 0 to 2.
        assertEquals(2, notifications(phone).getJSONObject(NOTIFICATION).getInt("readStatus"));
    }

    @Test
    public void aDataOnlyRejectIsPostedFromTheDataAndItsTapRemovesTheNotification() throws Exception {
        Phone phone = signedIn();
        // The same fields without the gcm.n. prefix make a data-only message, which the app must
        // still turn into a posted notification.
        phone.play("push title_loc_key=fcm_buddy_reject_title body_loc_key=fcm_buddy_reject_body"
                + " click_action=fcm.buddy.reject senderID=buddy-uid notificationID=" + NOTIFICATION);
        assertEquals(phone.app.getString(R.string.fcm_buddy_reject_title), posted(phone).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        phone.play("notification;wait 4000");
        assertEquals(NewMainActivity.class, phone.current().getClass());
        JSONObject left = notifications(phone);
        // Passes whether the whole node or only this record was deleted.
        assertFalse(left != null && left.has(NOTIFICATION));
    }

    @Test
    public void aMessageWithoutNotificationIdIsStillPostedWithItsTopicsIcon() throws Exception {
        Phone phone = signedIn();
        phone.play("push gcm.n.title_loc_key=fcm_album_invitation_title gcm.n.body_loc_key=fcm_album_invitation_body"
                + " gcm.n.click_action=fcm.album.invitation senderID=buddy-uid");
        assertEquals(R.mipmap.ic_notification_image, posted(phone).getSmallIcon().getResId());

        phone.play("notification;wait 4000");
        assertEquals(NewMainActivity.class, phone.current().getClass());
        // With no notificationID in the message, the tap leaves the seeded record unread at 0.
        assertEquals(0, notifications(phone).getJSONObject(NOTIFICATION).getInt("readStatus"));
    }

    @Test
    public void theUploadNotificationOpensTheCloudServiceScreen() throws Exception {
        // Signs in with the plain path and no seeded notification, since only the upload
        // notification is tapped.
        Phone phone = new Phone().start();
        phone.play(SignedIn.PATH + ";power;wait 2000;notification IMAGE UPLOAD;wait 4000");
        assertEquals(CloudServiceActivity.class, phone.current().getClass());
    }
}
