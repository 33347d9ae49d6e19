/*
 * Starts from the album tree in AlbumData, opens the album's buddy list from its day list, and
 * checks that a member's name opens that member's profile. It then invites Wreck Buddy from the
 * search screen and checks three stored entries for the invite. Finally it checks that the member
 * count has risen from 2 to 3 on the day list toolbar, the album list and the user's stored album.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ALBUMS_TAB;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ME;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.SIGN_IN;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.WRECK;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallerix.divecomputer.android.more.buddylist.BuddyInfoActivity;
import com.vallerix.divecomputer.android.more.buddylist.SearchOthersActivity;

import host.FreshProcess;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class AlbumBuddyListActivityTest {

    @Test
    public void theAlbumBuddiesOpenProfilesAndInviteABuddyFromTheSearch() throws Exception {
        Phone phone = new Phone();
        // The tree is laid before start, which is why the Phone is built without start first.
        phone.lay(AlbumData.tree());
        phone.start().play(SIGN_IN + ";" + ALBUMS_TAB + ";tap tv_showmore;wait 1000;tap Shared reef;wait 3000;tap Album buddies;wait 2000");

        assertEquals(AlbumBuddyListActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Reef Buddy"));
        phone.play("tap Reef Buddy;wait 2000");
        assertEquals(BuddyInfoActivity.class, phone.current().getClass());

        phone.play("back;wait 1000;tap toolbar_button1;wait 2000");
        assertEquals(SearchOthersActivity.class, phone.current().getClass());
        phone.play("tap Wreck Buddy;tap Done;wait 1000");
        assertEquals(AlbumBuddyListActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("Wreck Buddy"));
        // The invite writes three places: the member under the album, the album under the
        // invitee's own data, and a notification for the invitee.
        assertNotNull(at(phone.app, "album/A1/" + WRECK));
        assertNotNull(at(phone.app, "userData/" + WRECK + "/album/A1"));
        assertNotNull(at(phone.app, "userData/" + WRECK + "/notification"));

        // the day list's toolbar counts the new member, and so do the album list and the user's album
        phone.play("back;wait 1000");
        assertEquals(DateListActivity.class, phone.current().getClass());
        // The laid tree has numOfParti 2, so the toolbar's "3" counts the invited buddy.
        assertTrue(phone.texts().contains("3"));
        phone.play("back;wait 1000");
        assertTrue(phone.texts().contains("3 persons"));
        // The literal 3 is boxed to an Integer and compared with the parsed JSON number, so a
        // value parsed as another number type would fail the check.
        assertEquals(3, at(phone.app, "userData/" + ME + "/album/A1/numOfParti"));
    }
}
