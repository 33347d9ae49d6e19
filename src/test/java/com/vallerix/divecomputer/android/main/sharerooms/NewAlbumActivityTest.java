/*
 * Opens the new-album wizard from the existing album's day list through Add photos, changes the
 * title, adds the diver's fourth log by a long press in the trip's log list, and completes. It
 * then checks that the app returns to the day list, that the new title is stored on the user's
 * album, and that the log is filed under its day and owner in albumDay.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ALBUMS_TAB;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.L4;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ME;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.SIGN_IN;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumActivity;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshProcess.class)
public class NewAlbumActivityTest {
    /**
     * JUnit applies this rule around the test, so the local server is there while the wizard
     * saves.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void theWizardEditsTheAlbumOfTheDayList() throws Exception {
        Phone phone = new Phone();
        // The tree must be laid before start, which is why start is called on the next line.
        phone.lay(AlbumData.tree());
        phone.start().play(SIGN_IN + ";" + ALBUMS_TAB + ";tap tv_showmore;wait 1000;tap Shared reef;wait 3000;tap Add photos;wait 2000");

        assertEquals(NewAlbumActivity.class, phone.current().getClass());
        // The wizard opens already filled with the edited album's title.
        assertTrue(phone.texts().contains("Shared reef"));
        // the second step's trip lists its logs; a long press puts the dive of the 29th in
        phone.play("type et_title Shared wreck;tap Next;wait 2000;tap Tulamben;wait 2000;press #2  2017-09-29 13:00:00 13:00 ~ 13:40  Tulamben;back;wait 1000");
        phone.play("tap Next;wait 2000;tap Complete;wait 4000");

        assertEquals(DateListActivity.class, phone.current().getClass());
        assertEquals("Shared wreck", at(phone.app, "userData/" + ME + "/album/A1/title"));
        // The log is keyed by L4 under its day and the diver's uid, which is the same layout the
        // laid tree uses for the album's existing days.
        assertNotNull(at(phone.app, "albumDay/A1/2017-09-29/" + ME + "/" + L4));
    }
}
