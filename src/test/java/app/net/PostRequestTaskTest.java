/*
 * Drives PostRequestTask through the main looper and checks both the reply string and the Firebase
 * database state the call leaves behind. Each test seeds data with setValue, posts with post(),
 * then asserts on the reply and on paths fetched by read() with a single-value listener. JUnit
 * makes a fresh instance for every test, so reply starts null without a reset.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import host.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostRequestTaskTest {
    @Rule
    public final LocalServer server = new LocalServer();

    private String reply;

    /**
     * The varargs list alternates names and values, as each test passes them, and a null value is
     * handed to the task unchanged. The wait allows up to 1000 rounds of idling and sleeping 10
     * ms, about ten seconds.
     */
    private void post(String url, String... params) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        new PostRequestTask(app, url, new PostRequestTask.PostCallback() {
            @Override
            public void onResponse(String response) {
                reply = response;
            }
        }).execute(params);
        for (int i = 0; i < 1000 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Object read(String path) throws InterruptedException {
        // Slot 0 holds the value and slot 1 marks that the listener answered. A separate flag is
        // needed because a path with no data yields a null value, and null alone could not tell
        // "done" from "pending".
        final Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Only 100 idle rounds with no sleep. If the listener never fires, or onCancelled runs,
        // null is returned, just as for an empty path.
        for (int i = 0; i < 100 && value[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value[0];
    }

    @Test
    public void logOutRemovesTheDeviceToken() throws Exception {
        FirebaseDatabase.getInstance().getReference("DIVEROID/user/u1/fcmID/dev1").setValue("token");

        post("https://functions.example/log_out", "userID", "u1", "deviceUUID", "dev1");

        assertEquals("OK", reply);
        assertNull(read("DIVEROID/user/u1/fcmID/dev1"));
    }

    @Test
    public void mediaCheckListsTheThumbnailsMissingFromStorage() throws Exception {
        FirebaseDatabase.getInstance().getReference("DIVEROID/userData/u1/media/86400000/11/fileName").setValue("a.jpg");
        FirebaseDatabase.getInstance().getReference("DIVEROID/userData/u1/media/86400000/11/mediaID").setValue(11);

        post("https://functions.example/media_check_thumb", "userID", "u1", "logID", "86400000");

        JSONObject json = new JSONObject(reply);
        assertEquals("OK", json.getString("status"));
        assertEquals("thumb_a.jpg", json.getJSONArray("misThumb").getJSONObject(0).getString("fileName"));
    }

    @Test
    public void aNullParameterAnswersErr() throws Exception {
        post("https://functions.example/log_out", "userID", null);

        assertEquals("ERR", reply);
    }
}
