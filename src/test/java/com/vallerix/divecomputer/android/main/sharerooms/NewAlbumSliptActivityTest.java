package com.vallerix.divecomputer.android.main.sharerooms;

import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ALBUMS_TAB;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.L4;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ME;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.SIGN_IN;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallerix.divecomputer.android.main.NewMainActivity;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(FreshProcess.class)
public class NewAlbumSliptActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    /** The album the user made, found by its title in the user's albums. */
    static JSONObject album(Phone phone, String title) throws Exception {
        // The user must already have an album node; without one this is null and keys() throws.
        JSONObject albums = (JSONObject) at(phone.app, "userData/" + ME + "/album");
        for (java.util.Iterator<String> ids = albums.keys(); ids.hasNext(); ) {
            JSONObject album = albums.getJSONObject(ids.next());
            if (title.equals(album.optString("title"))) return album;
        }
        return null;
    }

    @Test
    public void aNewAlbumWithAPickedLogIsWrittenAndListedWithItsDayAndCreator() throws Exception {
        Phone phone = new Phone();
        phone.lay(AlbumData.tree());
        phone.start().play(SIGN_IN + ";" + ALBUMS_TAB);

        // an empty title is refused and the dialog stays
        phone.play("tap rl_new#2;tap bt_dialog_confirm;wait 500");
        assertTrue(phone.texts().contains("New album"));
        // Confirming with an empty title leaves the user on the main screen, with the dialog still
        // shown.
        assertEquals(NewMainActivity.class, phone.current().getClass());

        // a title, then both logs of the newest trip (29 and 27 September), then Done
        phone.play("type et_album_title Reef week;tap bt_dialog_confirm;wait 3000");
        // the second log's header stands below the first log's photo row
        android.view.ViewGroup grid = (android.view.ViewGroup) phone.find("grid_view");
        // The taps below rely on this layout: grid index 0 picks the first log and index 8 the
        // second.
        assertTrue(grid.getChildAt(8).getTop() >= grid.getChildAt(4).getBottom());
        // Rows 0 and 8 pick the logs of the 29th and the 27th; toolbar_button1 is Done.
        phone.play("row grid_view 0;row grid_view 8;tap toolbar_button1;wait 4000");
        List<String> texts = phone.texts();
        assertTrue(texts.contains("Reef week"));
        // The range runs from the earliest log day to the latest, with the year printed once: 27
        // to 29 September.
        assertTrue(texts.contains("2017.09.27 ~ 09.29"));
        // Only the creator is a member so far.
        assertTrue(texts.contains("1 persons"));
        JSONObject album = album(phone, "Reef week");
        String id = album.getString("id");
        // the cover is the earliest log's photo
        assertEquals("m1.jpg", album.getString("coverImgFileName"));
        assertEquals(ME, album.getString("coverImgOwnerUid"));
        assertNotNull(at(phone.app, "album/" + id + "/" + ME));
        // the log under its UTC day and its owner, the day's photos apart, their count in the day
        assertNotNull(at(phone.app, "albumDay/" + id + "/2017-09-29/" + ME + "/" + L4));
        assertEquals(1, at(phone.app, "albumDay/" + id + "/2017-09-29/imgCount"));
        // The photo's key is 600000 past the key its log is filed under.
        assertNotNull(at(phone.app, "albumMedia/" + id + "/2017-09-29/" + (L4 + 600000)));
        // The image count lives only under albumDay, never under albumMedia.
        assertNull(at(phone.app, "albumMedia/" + id + "/2017-09-29/imgCount"));

        // an album with no logs is listed too, without days
        phone.play("tap rl_new#2;type et_album_title Empty days;tap bt_dialog_confirm;wait 3000;tap toolbar_button1;wait 2000");
        assertTrue(phone.texts().contains("Empty days"));
        // No albumDay node is written at all for an album without logs.
        assertNull(at(phone.app, "albumDay/" + album(phone, "Empty days").getString("id")));
    }
}
