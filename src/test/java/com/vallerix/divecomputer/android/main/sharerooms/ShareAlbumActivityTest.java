package com.vallerix.divecomputer.android.main.sharerooms;

import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.ALBUMS_TAB;
import static com.vallerix.divecomputer.android.main.sharerooms.AlbumData.SIGN_IN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.vallerix.divecomputer.android.main.sharerooms.view.ShareAlbumActivity2;

import host.FreshProcess;
import host.LocalServer;
import host.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

@RunWith(FreshProcess.class)
public class ShareAlbumActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void theAlbumAndItsDayListShowTheDaysLogsPhotosAndLikes() throws Exception {
        Phone phone = new Phone();
        phone.lay(AlbumData.tree());
        phone.start().play(SIGN_IN + ";" + ALBUMS_TAB + ";tap Shared reef;wait 3000");

        // one header per day of the album; the toolbar drawn once
        assertEquals(ShareAlbumActivity.class, phone.current().getClass());
        List<String> texts = phone.texts();
        // Headers are matched exactly as the app renders them, with a three-digit day.
        assertTrue(texts.containsAll(java.util.Arrays.asList("Sep 027", "Sep 028")));
        // A second "Add" would mean the toolbar was inflated twice.
        assertEquals(1, Collections.frequency(texts, "Add"));

        // the user adds the log of the 29th; back on the album, its listeners are back and show it
        phone.play("tap toolbar_button1;wait 3000;row grid_view 0;tap toolbar_button1;wait 4000");
        assertEquals(ShareAlbumActivity.class, phone.current().getClass());
        // The new day shows up without reopening the album.
        assertTrue(phone.texts().contains("Sep 029"));

        // the full list opens the album's days: the first day shows its two photos, the second its one
        phone.play("back;wait 1000;tap tv_showmore;wait 1000;tap Shared reef;wait 3000");
        // The two children are the first day's two photos.
        assertEquals(2, ((ViewGroup) phone.find("grid_likelist")).getChildCount());
        // The drag moves the wheel on to the second day.
        phone.play("drag date_wheel_picker 0 -80 300;wait 2000");
        assertEquals(DateListActivity.class, phone.current().getClass());
        assertEquals(1, ((ViewGroup) phone.find("grid_likelist")).getChildCount());
        phone.play("tap iv_photo;wait 1000");
        assertEquals(PhotoDetailActivity.class, phone.current().getClass());

        // a tap on the day opens that day's logs
        phone.play("back;wait 1000;hold date_wheel_picker 50;wait 3000");
        assertEquals(ShareAlbumActivity2.class, phone.current().getClass());
        assertTrue(phone.texts().contains("#1"));
        // the day's buddies over the blurred day
        phone.play("tap toolbar_button1;wait 500");
        // isShown needs the popup and all its parents to be visible, not just the popup.
        assertTrue(phone.find("rl_popup_bg").isShown());
        assertTrue(phone.texts().contains("Reef Buddy"));
        // iv_cancel closes the popup first, so back then leaves the day screen.
        phone.play("tap iv_cancel;back;wait 1000");
        assertEquals(DateListActivity.class, phone.current().getClass());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDayListShowsABuddysPhotoFromTheBuddysFolder() throws Exception {
        Phone phone = new Phone();
        phone.lay(AlbumData.tree());
        // The thumbnail is stored under the buddy's uid folder, not the signed-in user's.
        phone.store("DIVEROID/images/" + AlbumData.BUDDY + "/thumb_m3.jpg");
        phone.start().play(SIGN_IN + ";" + ALBUMS_TAB + ";tap tv_showmore;wait 1000;tap Shared reef;wait 3000;drag date_wheel_picker 0 -80 300;wait 2000");
        // the buddy's photo (red, as laid), not the grey placeholder
        View photo = phone.find("iv_photo");
        Bitmap shown = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(shown));
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8);
        // A grey placeholder has near-equal channels, so requiring red to exceed blue by more than
        // 40 rules it out.
        assertTrue(Color.red(pixel) > Color.blue(pixel) + 40);
    }
}
