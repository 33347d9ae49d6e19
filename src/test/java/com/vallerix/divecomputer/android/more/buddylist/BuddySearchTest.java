/*
 * Checks the buddy list and the Online and SNS searches against a seeded set of users. users()
 * builds the tree, and rows() reads the visible rows of a RecyclerView as "name state" strings.
 * The tests assert list contents, adapter counts as further pages load after a result is opened,
 * and the profile a result opens.
 */
package com.vallerix.divecomputer.android.more.buddylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.more.SignedIn;

import host.FreshProcess;
import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(FreshProcess.class)
public class BuddySearchTest {

    /** Twelve users reef00..reef11; the signed-in user has sent a request to 01, has one from 02, is buddies with 03. */
    static String users() throws Exception {
        // Both objects are filled in one loop: every user goes into users, and only indexes 1 to 3
        // also into buddies.
        JSONObject users = new JSONObject(), buddies = new JSONObject();
        for (int i = 0; i < 12; i++) {
            String uid = String.format(Locale.ENGLISH, "reef-%02d", i);
            JSONObject user = new JSONObject().put("uid", uid).put("name", String.format(Locale.ENGLISH, "Reef Diver %02d", i))
                    .put("email", String.format(Locale.ENGLISH, "reef%02d@example.com", i)).put("level", 6).put("divingAssociation", 1);
            users.put(uid, user);
            // The buddy entry is a copy made through toString, so adding buddyState does not alter
            // the user entry; reef-01 gets state 1, reef-02 state 2, reef-03 state 3.
            if (i >= 1 && i <= 3) buddies.put(uid, new JSONObject(user.toString()).put("buddyState", i));
        }
        return new JSONObject().put("DIVEROID", new JSONObject().put("user", users)
                .put("userData", new JSONObject().put(SignedIn.UID, new JSONObject().put("buddy", buddies)))).toString();
    }

    /** Each row of a list as "name state". */
    static List<String> rows(View list) {
        RecyclerView recycler = (RecyclerView) list;
        List<String> rows = new ArrayList<>();
        // Counts laid-out children, not adapter items, so only rows currently on screen are
        // returned.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // trim removes the trailing space when the state text is empty, so a buddy with state
            // 3 reads as just "Reef Diver 03".
            rows.add((((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.state)).getText()).trim());
        }
        return rows;
    }

    @Test
    public void theLastRowOfTheSecondPageAsksForTheThird() throws Exception {
        JSONObject tree = new JSONObject(users());
        // Adds reef-12 to reef-24, without level or association, making 25 users whose email
        // contains "reef".
        for (int i = 12; i < 25; i++) {
            tree.getJSONObject("DIVEROID").getJSONObject("user").put("reef-" + i, new JSONObject().put("uid", "reef-" + i)
                    .put("name", "Reef Diver " + i).put("email", "reef" + i + "@example.com"));
        }
        Phone phone = new Phone();
        phone.lay(tree.toString());
        phone.start().play(SignedIn.PATH + ";tap More;tap Buddies;wait 500;tap Online;type et_search#1 reef;tap btn_search#1;wait 500;row ry_list#2 9;wait 500;back;wait 500");
        RecyclerView online = (RecyclerView) phone.find("ry_list#2");
        // After the first ten results, opening row 9 and going back must have grown the list to 19
        // items.
        assertEquals(19, online.getAdapter().getItemCount());
        phone.play("row ry_list#2 18;wait 500;back;wait 500");
        // Opening row 18, the last of those 19, must load the rest, so all 25 users are listed.
        assertEquals(25, online.getAdapter().getItemCount());
    }

    @Test
    public void buddiesAreListedWithTheirStateAndFoundByEmailTenAtATimeAndByName() throws Exception {
        Phone phone = new Phone();
        phone.lay(users());
        phone.start().play(SignedIn.PATH + ";tap More;tap Buddies;wait 500");
        // The label follows buddyState: state 1 and state 2 each show their own text, and state 3
        // shows none.
        assertEquals(Arrays.asList("Reef Diver 01 요청중...", "Reef Diver 02 요청받음", "Reef Diver 03"), rows(phone.find("ry_list#1")));

        // By email: the first ten; the last of them shown asks for the next page.
        phone.play("tap Online;type et_search#1 reef;tap btn_search#1;wait 500");
        RecyclerView online = (RecyclerView) phone.find("ry_list#2");
        // The email search returns only ten of the twelve matches at first.
        assertEquals(10, online.getAdapter().getItemCount());
        assertEquals("Reef Diver 01 요청중...", rows(online).get(1));
        phone.play("row ry_list#2 9;wait 500;back;wait 500");
        // Opening the last of the ten loads the remaining two.
        assertEquals(12, online.getAdapter().getItemCount());
        phone.play("row ry_list#2 11;wait 500");
        assertEquals(BuddyInfoActivity.class, phone.current().getClass());
        assertTrue(phone.texts().contains("reef11@example.com"));

        // A search that matches nobody empties the list.
        phone.play("back;wait 500;type et_search#1 nobody;tap btn_search#1;wait 500");
        assertEquals(0, online.getAdapter().getItemCount());

        // By name.
        phone.play("tap SNS;type et_search#2 Reef Diver 1;tap btn_search#2;wait 500");
        assertEquals(Arrays.asList("Reef Diver 10", "Reef Diver 11"), rows(phone.find("ry_list#3")));
    }
}
