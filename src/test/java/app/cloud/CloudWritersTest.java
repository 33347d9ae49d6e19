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
import com.vallerix.divecomputer.android.Objects.DiveDataObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudWritersTest {
    private final List<DataSnapshot> answers = new ArrayList<>();
    private String uid;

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
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("local-facebook-token"));
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DataSnapshot read(String[] path) {
        answers.clear();
        FirebaseHelper.getInstance().addValueListener(path, collect, true);
        idle();
        return answers.get(0);
    }

    @Test
    public void diveDataWrittenIsReadBackForItsLog() {
        DiveDataObject dive = new DiveDataObject(0, 24.5f, 30f, 12.5f, 2.25f, null, null);
        dive.setDiveLogId(1500L);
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
        ValueEventListener listener = FirebaseHelper.getInstance().addValueListener(path, collect, false);
        idle();
        NotificationWriter writer = new NotificationWriter();
        writer.updateReadStatus(2, "7", null);
        idle();
        assertEquals(2, answers.size());
        assertEquals(2L, answers.get(1).child("readStatus").getValue());

        FirebaseHelper.getInstance().removeListener(listener);
        writer.removeNotification("7", null);
        idle();
        assertEquals(2, answers.size());
        assertFalse(read(path).exists());
    }

    @Test
    public void batchedWritesLandTogetherAndOverrideUserSkipsThem() {
        java.util.Map<String, Object> batch = new java.util.HashMap<>();
        new NotificationWriter().updateReadStatus(1, "8", batch);
        new NotificationWriter().updateReadStatus(1, "9", batch);
        FirebaseHelper.getInstance().updateValues(batch);
        idle();
        assertEquals(2, read(new String[]{"userData", ":uid", "notification"}).getChildrenCount());

        FirebaseHelper.setOverrideUser("buddy");
        FirebaseHelper.getInstance().setChildValue(new String[]{"userData", ":uid"}, "x", 1);
        FirebaseHelper.setOverrideUser(null);
        idle();
        assertNull(read(new String[]{"userData", "buddy", "x"}).getValue());
        FirebaseHelper.getInstance().setChildValue(new String[]{"userData", ":uid"}, "x", 1);
        idle();
        assertEquals(1L, read(new String[]{"userData", uid, "x"}).getValue());
    }
}
