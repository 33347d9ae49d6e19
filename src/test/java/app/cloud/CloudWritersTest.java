/*
 * Tests the cloud writer classes and AnalyticsWrapper under Robolectric. Each test signs in with a
 * Facebook credential, writes through a writer, then runs the main looper so the queued callbacks
 * fire. It reads values back by path with FirebaseHelper.addValueListener, and the collect
 * callback appends every snapshot to answers. A path segment ":uid" stands for the signed-in
 * user's id, as batchedWritesLandTogetherAndOverrideUserSkipsThem shows by writing under ":uid"
 * and reading the value back under uid.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import app.analytics.AnalyticsWrapper;
import app.cache.SyncDatabase;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.android.Objects.DiveDataObject;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudWritersTest {
    /**
     * Snapshots are kept in arrival order. Tests clear the list and then index into it, so when
     * two listeners are registered before one idle(), the order of registration decides which
     * snapshot lands at which index.
     */
    private final List<DataSnapshot> answers = new ArrayList<>();
    private String uid;

    /**
     * onError records nothing. A failed read therefore shows up only as a missing entry in
     * answers.
     */
    private final FirebaseHelper.ValueCallback collect = new FirebaseHelper.ValueCallback() {
        @Override
        public void onData(DataSnapshot dataSnapshot) {
            answers.add(dataSnapshot);
        }

        @Override
        public void onError(DatabaseError databaseError) {
        }
    };

    @Before
    public void signIn() {
        // FirebaseHelper keeps its database and user in static fields, which outlive a test.
        FirebaseHelper.instance = null;
        FirebaseHelper.database = null;
        FirebaseHelper.currentUser = null;
        FirebaseHelper.setOverrideUser(null);
        // The test relies on idle() running the sign-in's queued work, so that getCurrentUser()
        // returns a user on the next line.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("local-facebook-token"));
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserObject me = new UserObject();
        me.setUid(uid);
        // The application's user carries the same uid as the Firebase user.
        DiveroidApplication.Companion.setUser(me);
    }

    private static UserObject buddy() {
        UserObject buddy = new UserObject();
        buddy.setUid("buddy-uid");
        return buddy;
    }

    /**
     * Robolectric's main looper holds posted work until idle() runs it. Every write or listener
     * registration needs an idle() before its effect can be checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * answers is cleared first, so index 0 is the first snapshot delivered for this path after
     * registration.
     */
    private DataSnapshot read(String[] path) {
        answers.clear();
        FirebaseHelper.getInstance().addValueListener(path, collect, true);
        idle();
        return answers.get(0);
    }

    @Test
    public void diveDataWrittenIsReadBackForItsLog() {
        // 12.5 here is the value read back later as the depth.
        DiveDataObject dive = new DiveDataObject(0, 24.5f, 30f, 12.5f, 2.25f, null, null);
        dive.setDiveLogId(1500L);
        // Log id 1500 and data id 3 become the path segments diveData/1500/3 under the user, as
        // the last assertion checks.
        dive.setDiveDataDbId(3);

        DiveDataSync.getInstance().saveDiveData(dive, null);
        idle();

        answers.clear();
        DiveDataSync.getInstance().loadDivesOfLog(1500L, collect);
        idle();
        DataSnapshot dives = answers.get(0);
        assertEquals(1, dives.getChildrenCount());
        assertEquals(12.5, ((Number) dives.child("3").child("depth").getValue()).doubleValue(), 0.001);
        assertTrue(read(new String[]{"userData", uid, "diveData", "1500", "3"}).exists());
    }

    @Test
    public void aRemovedListenerHearsNoMoreChanges() {
        String[] path = {"userData", ":uid", "notification", "7"};
        answers.clear();
        // With false, the listener stays attached. It delivers the initial snapshot and then the
        // readStatus change, which gives the two answers asserted below.
        ValueEventListener listener = FirebaseHelper.getInstance().addValueListener(path, collect, false);
        idle();
        NotificationWriter writer = new NotificationWriter();
        writer.updateReadStatus(2, "7", null);
        idle();
        assertEquals(2, answers.size());
        assertEquals(2L, answers.get(1).child("readStatus").getValue());

        // Once the listener is removed, deleting the notification adds no third snapshot.
        // read(path) then attaches a new listener to confirm that the node is gone.
        FirebaseHelper.getInstance().removeListener(listener);
        writer.removeNotification("7", null);
        idle();
        assertEquals(2, answers.size());
        assertFalse(read(path).exists());
    }

    @Test
    public void batchedWritesLandTogetherAndOverrideUserSkipsThem() {
        java.util.Map<String, Object> batch = new java.util.HashMap<>();
        // Passing a map collects each write into it. The single updateValues call then lands both
        // notifications, giving two children.
        new NotificationWriter().updateReadStatus(1, "8", batch);
        new NotificationWriter().updateReadStatus(1, "9", batch);
        FirebaseHelper.getInstance().updateValues(batch);
        idle();
        assertEquals(2, read(new String[]{"userData", ":uid", "notification"}).getChildrenCount());

        // The write made while the override user "buddy" is set leaves nothing under
        // userData/buddy. After the override is cleared, the same call lands under the signed-in
        // uid with value 1.
        FirebaseHelper.setOverrideUser("buddy");
        FirebaseHelper.getInstance().setChildValue(new String[]{"userData", ":uid"}, "x", 1);
        FirebaseHelper.setOverrideUser(null);
        idle();
        assertNull(read(new String[]{"userData", "buddy", "x"}).getValue());
        FirebaseHelper.getInstance().setChildValue(new String[]{"userData", ":uid"}, "x", 1);
        idle();
        assertEquals(1L, read(new String[]{"userData", uid, "x"}).getValue());
    }

    @Test
    public void aTripWithItsLogIsReadBack() {
        TripObject trip = new TripObject();
        trip.setTripID(2L);
        trip.setTripTitle("Pescador island");
        TripSync.getInstance().setTrip(trip, null);
        LogObject log = new LogObject();
        log.setLogID(1500L);
        log.setLogTripId(2L);
        log.setLogLocation("Pescador");
        LogSync.getInstance().saveLogAndTrip(log, null);
        idle();

        answers.clear();
        // The trip listener is registered first, so answers[0] is trip 2 and answers[1] holds its
        // logs.
        TripSync.getInstance().listenToTrip(2L, collect);
        LogSync.getInstance().loadLogsForTrip(2L, collect);
        idle();
        assertEquals("Pescador island", answers.get(0).child("tripTitle").getValue());
        assertEquals(1, answers.get(1).getChildrenCount());
    }

    @Test
    public void aBuddyRequestIsAcceptedOnBothSides() {
        // After the request, the buddy's entry for this user holds state 2, and the buddy has
        // exactly one notification.
        BuddyManager.getInstance().sendBuddyRequest(buddy());
        idle();
        assertEquals(2L, read(new String[]{"userData", "buddy-uid", "buddy", uid, "buddyState"}).getValue());
        assertEquals(1, read(new String[]{"userData", "buddy-uid", "notification"}).getChildrenCount());

        // BuddyInfoActivity's accept answer goes through setBuddyRejected.
        BuddyManager.getInstance().setBuddyRejected(buddy());
        idle();
        // After setBuddyRejected, both sides hold state 3.
        assertEquals(3L, read(new String[]{"userData", uid, "buddy", "buddy-uid", "buddyState"}).getValue());
        assertEquals(3L, read(new String[]{"userData", "buddy-uid", "buddy", uid, "buddyState"}).getValue());
    }

    @Test
    public void anAlbumIsIndexedForItsMembers() {
        AlbumObject album = new AlbumObject();
        album.setId(AlbumAccessManager.getInstance().getUserRoot());
        album.setTitle("Moalboal 2026");
        AlbumAccessManager.getInstance().setAlbumData(album, null);
        // Adding the buddy as a participant indexes the album under userData/buddy-uid/album,
        // keyed by the album id from getUserRoot.
        AlbumAccessManager.getInstance().addParticipants(album, new ArrayList<>(java.util.Collections.singletonList(buddy())), null);
        idle();

        answers.clear();
        AlbumAccessManager.getInstance().queryAllAlbums(collect);
        idle();
        assertEquals(1, answers.get(0).getChildrenCount());
        assertTrue(read(new String[]{"userData", "buddy-uid", "album", album.getId()}).exists());
    }

    @Test
    public void aMediaRecordIsWrittenThenMarkedDeleted() {
        // A fresh SyncDatabase singleton bound to this test's application is created before the
        // writer runs.
        SyncDatabase.instance = null;
        SyncDatabase.getInstance(RuntimeEnvironment.getApplication());
        MediaObject media = new MediaObject(77L, "IMG_1.jpeg", 3, 1500L, 12f, 24f);
        MediaRecordWriter.getInstance().updateMediaData(media, null);
        idle();
        String[] path = {"userData", uid, "media", "1500", "77"};
        assertEquals("IMG_1.jpeg", read(path).child("fileName").getValue());

        // Marking as deleted keeps the record and sets its deleted field to true, so the node can
        // still be read.
        MediaRecordWriter.getInstance().markMediaDeleted(media, null);
        idle();
        assertEquals(true, read(path).child("deleted").getValue());
    }

    @Test
    public void anEventIsSentOnlyWhenItIsDue() {
        AnalyticsWrapper analytics = AnalyticsWrapper.getInstance(RuntimeEnvironment.getApplication());
        // Logging sends nothing until the event's bundle holds isNeedToSendEvent true. The flag
        // set on the bundle from the second bundleFor call takes effect on the next logEvent.
        analytics.bundleFor("TRUE_COLOR_EVENT");
        analytics.logEvent("TRUE_COLOR_EVENT", false);
        assertEquals(0, FirebaseAnalytics.getLoggedEvents().size());

        analytics.bundleFor("TRUE_COLOR_EVENT").putBoolean("isNeedToSendEvent", true);
        analytics.logEvent("TRUE_COLOR_EVENT", false);
        assertEquals("TRUE_COLOR_EVENT", FirebaseAnalytics.getLoggedEvents().get(0).first);
    }
}
