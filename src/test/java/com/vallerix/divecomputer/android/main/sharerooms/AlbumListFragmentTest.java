package com.vallerix.divecomputer.android.main.sharerooms;

import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ALBUMS_TAB;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ME;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.SIGN_IN;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.WRECK;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumSliptActivity;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;

@RunWith(FreshProcess.class)
public class AlbumListFragmentTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void theAlbumsTabListsAlbumsAndCollectionsAndEditsAlbumsInTheFullList() throws Exception {
        Phone phone = new Phone();
        phone.lay(AlbumData.tree());
        phone.start().play(SIGN_IN + ";" + ALBUMS_TAB);

        // the strip, and the collections with the cover and count of each tag album
        List<String> texts = phone.texts();
        // The date range comes from A1's startDate and endDate, and "2 persons" from its
        // numOfParti.
        assertTrue(texts.containsAll(java.util.Arrays.asList("Shared reef", "2017.09.27 ~ 09.28", "2 persons")));
        int photos = texts.indexOf("My photos");
        // Each collection's count is the text right after its title.
        assertEquals("7", texts.get(photos + 1));
        assertEquals("2", texts.get(texts.indexOf("Favorites") + 1));

        // a tap on a collection's title opens the collection
        phone.play("tap My photos;wait 2000");
        assertEquals(MyAlbumActivityTemp.class, phone.current().getClass());
        phone.play("back;wait 1000");

        // the full list; a swiped row renames its album
        phone.play("tap tv_showmore;wait 1000;drag ll_main_item#1 -500 0 400;wait 500;tap Title;type et_album_title Wreck days;tap bt_dialog_confirm;wait 1000");
        assertTrue(phone.texts().contains("Wreck days"));
        // The new title is written into the diver's own album node.
        assertEquals("Wreck days", at(phone.app, "userData/" + ME + "/album/A1/title"));

        // add buddies: the album's members are locked, a chosen buddy is invited
        phone.play("drag ll_main_item#1 -500 0 400;wait 500;tap Share;wait 2000");
        assertEquals(NewAlbumSliptActivity.class, phone.current().getClass());
        // the search hint stands above the list, not over its first row
        int[] hint = new int[2], list = new int[2];
        phone.find("ll_hint_search").getLocationInWindow(hint);
        phone.find("ry_otherlist").getLocationInWindow(list);
        // The hint's bottom edge must not pass the list's top.
        assertTrue(hint[1] + phone.find("ll_hint_search").getHeight() <= list[1]);
        phone.play("tap Wreck Buddy;tap toolbar_button1;wait 1000");
        assertTrue(phone.texts().contains("3 persons"));
        assertEquals(3, at(phone.app, "userData/" + ME + "/album/A1/numOfParti"));
        assertNotNull(at(phone.app, "album/A1/" + WRECK));
        // The invitee's copy of the album has myState 1, while the diver's copy was laid with 0.
        assertEquals(1, at(phone.app, "userData/" + WRECK + "/album/A1/myState"));

        // photos: the edited album comes back in its place, not as a second entry
        phone.play("drag ll_main_item#1 -500 0 400;wait 500;tap Photos;wait 3000;tap toolbar_button1;wait 2000");
        assertEquals(NewMainActivity.class, phone.current().getClass());
        // Exactly one row carries the title after the photo edit.
        assertEquals(1, Collections.frequency(phone.texts(), "Wreck days"));

        // delete, after the popup's confirmation
        phone.play("drag ll_main_item#1 -500 0 400;wait 500;tap Delete;tap btn_right;wait 1000");
        // A delete removes both the diver's album entry and the diver's membership.
        assertNull(at(phone.app, "userData/" + ME + "/album/A1"));
        assertNull(at(phone.app, "album/A1/" + ME));
        assertTrue(!phone.texts().contains("Wreck days"));

        // back to the strip
        phone.play("tap toolbar_back;wait 500");
        // Back on the strip, "Show more" is visible again.
        assertTrue(phone.texts().contains("Show more"));
    }
}
