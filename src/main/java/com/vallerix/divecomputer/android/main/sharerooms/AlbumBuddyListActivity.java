/*
 * Shows an album's participants and lets the user add buddies to it. Tapping a registered user
 * opens their info screen. The toolbar's second action opens the buddy search screen, seeded with
 * the album's current buddies. When that screen returns, the session's buddy list is merged into
 * the album without duplicate uids. The participant count and the additions are sent through
 * AlbumAccessManager, the adapter is refreshed, and the updated album is returned as this
 * activity's result. The album field is the shared state that these steps edit in place.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import app.session.SessionHolder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;
import app.cloud.AlbumAccessManager;
import app.util.LifeControlActivity;

import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.more.buddylist.BuddyInfoActivity;
import com.vallerix.divecomputer.android.more.buddylist.OtherListAdapter;
import com.vallerix.divecomputer.android.more.buddylist.SearchOthersActivity;

import java.util.ArrayList;

public class AlbumBuddyListActivity extends LifeControlActivity {

    public Toolbar toolbar;
    public RecyclerView buddyList;
    public OtherListAdapter buddyAdapter;
    public AlbumObject album;
    public ToolbarController toolbarController;

    /**
     * Self-reference that the anonymous adapter callback uses as a Context for its toast.
     */
    public AlbumBuddyListActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // The intent must carry the album, because onCreate reads its buddy list without a null
        // check.
        album = getIntent().getParcelableExtra("AlbumObject");

        setContentView(R.layout.activity_trip_buddy_list);

        toolbar = findViewById(R.id.toolbar);
        buddyList = findViewById(R.id.rv_buddy);

        setupToolbar();

        buddyAdapter = new OtherListAdapter(album.getBuddyArrayList(), new OtherListAdapter.ItemControl() {
            @Override
            public boolean isSelectionMode() {
                return false;
            }

            @Override
            public void onItemClick(UserObject user) {
                Intent i = new Intent(getApplicationContext(), BuddyInfoActivity.class);
                // A user with the placeholder uid OFFLINE_NOUID has no profile to open, so only a
                // toast is shown.
                if(!user.getUid().equals("OFFLINE_NOUID")) {

                    i.putExtra("userID", user.getUid());
                    startActivityForResult(i, 9051);
                } else {
                    Toast.makeText(activity,"Not Registered Yet",Toast.LENGTH_SHORT).show();
                }
            }});
        buddyList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        StringUtil.setUpList(buddyList);
        buddyList.setAdapter(buddyAdapter);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //Plus버튼 눌렀을때 연결되는 page
                case 905:

                    // Reply from the search screen launched by performSearch; the session's buddy
                    // list holds the selection.
                    ArrayList<UserObject> newArray = SessionHolder.getBuddyList();
                    ArrayList<UserObject> oldArray = album.getBuddyArrayList();

                    // 2. oldarray에 없는 것만 추려낸다.
                    for (UserObject newUser : oldArray ) {
                        for (UserObject oldUser : newArray ) {
                            if(newUser.getUid().equals(oldUser.getUid())){
                                // For each album buddy, the first session entry with the same uid
                                // is removed. The break right after the removal stops iterating
                                // newArray, which would otherwise throw
                                // ConcurrentModificationException. For example, album [A,B] and
                                // session [B,C] leave newArray [C], and oldArray becomes [A,B,C]
                                // with a count of 3.
                                newArray.remove(oldUser);
                                break;
                            }
                        }
                    }

                    // 3. old array에 추려진 배열을 추가.
                    oldArray.addAll(newArray);

                    //서버 업데이트
                    album.setNumOfParti(oldArray.size());
                    // Both calls pass null callbacks, so their outcome is not checked here. The
                    // count is set first so it already includes the additions.
                    AlbumAccessManager.getInstance().updateParticipantCount(album, null);
                    AlbumAccessManager.getInstance().addParticipants(album, newArray, null);

                    //어댑터도 업데이트, 배열 업데이트
                    buddyAdapter.setItems(oldArray);
                    // The merged list is stored back on the album, and the album is returned in
                    // the intent, so the caller receives the new participant list.
                    album.setBuddyArrayList(oldArray);
                    getIntent().putExtra("AlbumObject", album);
                    setResult(RESULT_OK, getIntent());


                    break;
            }
        }
    }



    public static int formatCode(int code) {
        return StringUtil.toInt(StringUtil.concat(StringUtil.concat("", 9044), 0), code);
    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbarController = new ToolbarController(this, toolbar);

        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();


        // Listeners and labels are added in matching order: the first entry closes the screen, and
        // the second opens the buddy search.
        ArrayList<View.OnClickListener> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>();

        arrayList2.add(getString(R.string.album_buddy));
        arrayList2.add(getString(R.string.edit));

        arrayList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        arrayList.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                performSearch();
            }
        });
        ToolbarController.ToolbarField r = new ToolbarController.ToolbarField(
                5, arrayList, arrayList2, formatCode(0));
        fields.add(r);

        {
            toolbarController.setFields(fields, formatCode(0));
        }



    }


    private void performSearch() {
        Intent i = new Intent(this, SearchOthersActivity.class);

        // The search screen runs in buddy mode, and the album's current buddies are handed to it
        // through the application-wide holder before launch. Its result comes back under request
        // code 905.
        i.putExtra("isBuddyMode",true);

        //현재 버디리스트를 서치액티비티로 넘김.
        ArrayList<UserObject> currentBuddyArrayList = album.getBuddyArrayList();
        ///이전 버디를 메모리에 넘김.
        DiveroidApplication.AppNowLogObjHolder.setBuddyList(currentBuddyArrayList);

        startActivityForResult(i,905);
    }

}
