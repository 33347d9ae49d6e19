/*
 * Shows the user's shared albums in two interchangeable layouts, a horizontal strip and a vertical
 * list, above a two-column grid of four fixed personal tag albums. onCreateView creates one albums
 * list and passes it to both list adapters, then fills it from a one-off album query and fills the
 * tag slots from a listener. Later changes mutate that same list and notify whichever adapter
 * viewMode selects. Child screens are started for a result, and onActivityResult merges the
 * returned album back into the list according to the request code. viewMode, the toolbar state and
 * the visibility of mainLayout are switched together by the show-more view and
 * BackToStripListener.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import app.session.SessionHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.cloud.AlbumAccessManager;
import app.cloud.FirebaseHelper;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.MyAlbumTagListAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.ShareListHorizonAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.ShareListVerticalAdapter;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.MyTagAlbumObject;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumAlertDialog;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.NewAlbumSliptActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The AdapterView item-click hook is implemented empty; album clicks arrive through the adapter
 * callbacks set up in onCreateView.
 */
public class AlbumListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    public RecyclerView shareList;
    public RecyclerView verticalShareList;
    public RecyclerView myAlbumsList;
    public NestedScrollView mainLayout;
    public View showMoreView;
    public View emptyView;

    public ShareListHorizonAdapter horizonAdapter;
    public ShareListVerticalAdapter verticalAdapter;
    public MyAlbumTagListAdapter myTagAdapter;

    public ToolbarController toolbarController;

    /**
     * Kept newest first by end date, and shared by reference with both list adapters, so every
     * insert, remove or sort here must be followed by notifyDataSetChanged on the adapter in use.
     */
    public ArrayList<AlbumObject> albums;
    /**
     * Four fixed slots whose index equals their type (0 to 3); the tag listener updates them in
     * place but never adds or removes any.
     */
    public ArrayList<MyTagAlbumObject> myTagAlbums;
    /**
     * 0 means the horizontal strip is shown, 1 the vertical list; each result handler uses it to
     * pick which adapter to notify.
     */
    public int viewMode = 0;
    /**
     * Set by onAlbumEdit before a title dialog or image picker opens, and read again when that
     * dialog confirms or the picked image comes back.
     */
    public AlbumObject selectedAlbum;

    @Override
    public void onAttach(Activity activity) {
        // Registers a back-press handler on the host, so this cast requires the fragment to be
        // attached to a NewMainActivity; pressing back switches to the first tab.
        super.onAttach(activity);
        ((NewMainActivity) activity).setOnKeyBackPressedListener(() -> {
            ((NewMainActivity) activity).showFirstTab();
        }); //BackPress
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StringUtil.logValue("requestCode=", requestCode, "AlbumListFragment");
        // Cancelled or failed results are ignored, so every branch below may assume data is
        // present.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9036 || requestCode == 904) {
                AlbumObject returnAlbum = data.getParcelableExtra("AlbumObject");
                // A 904 result is treated as mode 2 whatever extras it carries; a 9036 result uses
                // its own Mode extra and defaults to 1 when none is set.
                int mode = requestCode == 904 ? 2 : data.getIntExtra("Mode", 1);
                // Mode 2 (share, or the day list's album buddies) only changes the participant
                // count of an existing album. Any other mode adds the returned album as new and
                // re-sorts.
                if(mode == 2) {
                    // Only the first album with a matching id is updated; if none matches, the
                    // list is left unchanged.
                    for(AlbumObject album: albums) {
                        if(album.getId().equals(returnAlbum.getId())) {
                            album.setNumOfParti(returnAlbum.getNumOfParti());
                            break;
                        }
                    }
                } else {
                    // An album edited from the list comes back in place of its old entry.
                    for (int i = 0; i < albums.size(); i++) {
                        if (albums.get(i).getId().equals(returnAlbum.getId())) {
                            albums.remove(i);
                            break;
                        }
                    }
                    // Appending and then re-sorting puts the album at its end-date position, so an
                    // edit that changes the end date also moves it.
                    albums.add(returnAlbum);
                    // Descending by end date, because o2 is compared with o1: end dates 10, 30 and
                    // 20 sort to 30, 20, 10.
                    Collections.sort(albums, new Comparator<AlbumObject>() {
                        @Override
                        public int compare(AlbumObject o1, AlbumObject o2) {
                            return o2.getEndDate().compareTo(o1.getEndDate());

                        }
                    });
                }
                if (viewMode == 0) {
                    horizonAdapter.notifyDataSetChanged();
                } else {
                    verticalAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 9032) {
                Log.d("AlbumListFragment", "onActivityResult::NewAlbumActivity");
                AlbumObject returnAlbum = data.getParcelableExtra("AlbumObject");
                boolean isNewAlbum = data.getBooleanExtra("isNewAlbum", false);
                // A new album is inserted in front of the first entry with an earlier end date,
                // which keeps the descending order without a full sort. For end dates 30, 20, 10,
                // a new 25 stops at index 1 and gives 30, 25, 20, 10.
                if (isNewAlbum) {
                    int i = 0;
                    for (i = 0; i < albums.size(); i++) {
                        if (albums.get(i).getEndDate().compareTo(returnAlbum.getEndDate()) < 0) {
                            albums.add(i, returnAlbum);
                            break;
                        }
                    }
                    // Reached only when the loop ran to the end without inserting, meaning the
                    // list was empty or every end date is at least the new one; the album then
                    // goes last. After an insertion inside the loop the size has grown past i, so
                    // it is never added twice.
                    if(i == albums.size()) {
                        albums.add(i, returnAlbum);
                    }
                } else {
                    // An edited album keeps its old index, so its position is not re-sorted even
                    // if its end date changed.
                    for (int i = 0; i < albums.size(); i++) {
                        if (albums.get(i).getId().equals(returnAlbum.getId())) {
                            albums.remove(i);
                            albums.add(i, returnAlbum);
                            break;
                        }
                    }
                }
                if (viewMode == 0) {
                    horizonAdapter.notifyDataSetChanged();
                } else {
                    verticalAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 905) {
                String returnAlbumId = data.getStringExtra("AlbumId");
                // The buddies picked on the search screen; entries already in the album are
                // removed from this list before the rest are added.
                ArrayList<UserObject> buddyArray = SessionHolder.getBuddyList();
                Log.d("AlbumListFragment", "requestFromSearchOtherAc::Album="+returnAlbumId+" listSize="+buddyArray.size());
                for (int i = 0; i < albums.size(); i++) {
                    if (albums.get(i).getId().equals(returnAlbumId)) {
                        ArrayList<UserObject> users = albums.get(i).getBuddyArrayList();
                        for(UserObject user: users) {
                            for(UserObject buddy: buddyArray) {
                                // The break right after removing matters: it leaves the inner
                                // for-each before its iterator can notice the change to
                                // buddyArray.
                                if(user.getUid().equals(buddy.getUid())) {
                                    buddyArray.remove(buddy);
                                    break;
                                }
                            }
                        }
                        // The remaining buddies are added to the local album and written as
                        // participants, so the list and the stored album stay in step.
                        users.addAll(buddyArray);
                        AlbumAccessManager.getInstance().addParticipants(albums.get(i), buddyArray, null);
                        break;
                    }
                }
                if (viewMode == 0) {
                    horizonAdapter.notifyDataSetChanged();
                } else {
                    verticalAdapter.notifyDataSetChanged();
                }
            } else if(requestCode == NewMainActivity.Companion.getPICK_IMAGE_REQUST()) {
                // The picked image is copied into local storage first; only once the saved file
                // name is known does the album get its new cover.
                MediaFileControl.loadImageWithSave(null, getContext(), MediaFileControl.getRealPathFromUri(data.getData(), getContext()), new MediaFileControl.SaveInLocalListener() {
                    @Override
                    public void onPathSaved(String fileName, String filePath) {
                        // Relies on selectedAlbum having been set by onAlbumEdit's COVER branch
                        // before the picker opened.
                        selectedAlbum.setCoverImgFileName(fileName);
                        AlbumAccessManager.getInstance().updateCoverImage(selectedAlbum, null);
                        // Cover editing is offered only from the vertical list, so only that
                        // adapter is refreshed.
                        verticalAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_albumlist, container, false);
        mainLayout = layout.findViewById(R.id.main_layout);

        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        // Each new view starts on the horizontal strip, matching the initial toolbar state set
        // further down.
        viewMode = 0;

        // A fresh list is created here and handed to both adapters below, so it must exist before
        // either adapter is built.
        albums = new ArrayList<>();

        // The callback uses horizonAdapter and verticalAdapter, which are assigned later in this
        // method, so it depends on the query result arriving after onCreateView has finished.
        AlbumAccessManager.getInstance().queryAllAlbums(new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                ArrayList<AlbumObject> array = new ArrayList<AlbumObject>();
                for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    AlbumObject album = snapshot.getValue(AlbumObject.class);
                    // Entries with an empty id are skipped and never reach the list or the
                    // adapters.
                    if(album.getId().equals("")) {
                        continue;
                    }
                    array.add(album);
                    // Each key under the album's "log" child is added to the album's log ids; only
                    // the keys are kept, not the values.
                    DataSnapshot dsp = snapshot.child("log");
                    for (DataSnapshot logSnap : dsp.getChildren()) {
                        Log.d("AlbumListFragment", "album logid=" + logSnap);
                        album.getLogIds().add(logSnap.getKey());
                    }
                }
                Collections.sort(array, new Comparator<AlbumObject>() {
                    @Override
                    public int compare(AlbumObject o1, AlbumObject o2) {
                        return o2.getEndDate().compareTo(o1.getEndDate());
                    }
                });
                // Added to the existing list rather than replacing it, because the adapters hold
                // this same list.
                albums.addAll(array);
                if (viewMode == 0) {
                    horizonAdapter.notifyDataSetChanged();
                } else {
                    verticalAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(DatabaseError databaseError) {
            }
        });

        // Created in type order, so a slot's index equals the type that onTagClicked switches on;
        // the other values start empty or zero until the listener fills them in.
        myTagAlbums = new ArrayList<MyTagAlbumObject>();
        myTagAlbums.add(new MyTagAlbumObject(getString(R.string.mytagalbum_mine), "", 0,0));
        myTagAlbums.add(new MyTagAlbumObject(getString(R.string.mytagalbum_mine_vedio), "", 0, 1));
        myTagAlbums.add(new MyTagAlbumObject(getString(R.string.mytagalbum_mine_like), "", 0, 2));
        myTagAlbums.add(new MyTagAlbumObject(getString(R.string.mytagalbum_mine_location), "", 0, 3));

        AlbumAccessManager.getInstance().listenAllAlbums(new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                for(DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    // Each child is handled inside its own try, so a child that fails to convert
                    // is skipped and the rest are still applied.
                    try{
                        MyTagAlbumObject myTag = snapshot.getValue(MyTagAlbumObject.class);
                        myTag.setTagKey(snapshot.getKey());
                        int position = 0;
                        // A key that matches none of the four names leaves position at 0, so its
                        // values go into the first slot.
                        switch(snapshot.getKey()){
                            case "photos": position = 0;
                                break;
                            case "videos": position = 1;
                                break;
                            case "favorites": position = 2;
                                break;
                            case "places": position = 3;
                                break;
                            default:
                        }
                        // Only the cover file name and media count are copied into the existing
                        // slot; its title and type stay as they were created.
                        myTagAlbums.get(position).setCoverImgFileName(myTag.getCoverImgFileName());
                        myTagAlbums.get(position).setMediaNum(myTag.getMediaNum());
                    }catch(Exception e) {
                    }
                }
                myTagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(DatabaseError databaseError) {
            }
        });

        verticalAdapter = new ShareListVerticalAdapter(new ShareListVerticalAdapter.CallAlbum() {
            @Override
            public void onAlbumClicked(AlbumObject album) {
                // The day list, whose toolbar ids carry its request code 904.
                Intent new_intent = new Intent(getContext(), DateListActivity.class);
                new_intent.putExtra("AlbumObject", album);
                // Its result (904) brings back the album's participant count.
                startActivityForResult(new_intent, 904);
            }

            @Override
            public void onAlbumEdit(AlbumObject album, ShareListVerticalAdapter.EditAlbum type) {
                selectedAlbum = album;
                // Renaming happens in place through a dialog (mode 1); only the title is copied
                // from the dialog's album onto selectedAlbum before it is stored and the list
                // redrawn.
                if(type == ShareListVerticalAdapter.EditAlbum.TEXT) {
                    NewAlbumAlertDialog layer = new NewAlbumAlertDialog(getContext());
                    ViewGroup contentView = getActivity().findViewById(android.R.id.content);
                    layer.show(getContext(), contentView, 1, new NewAlbumAlertDialog.Callback() {
                        @Override
                        public void onConfirm(AlbumObject albumObject) {
                            selectedAlbum.setTitle(albumObject.getTitle());
                            AlbumAccessManager.getInstance().updateAlbumTitle(selectedAlbum, null);
                            verticalAdapter.notifyDataSetChanged();
                        }
                    });
                } else if(type == ShareListVerticalAdapter.EditAlbum.COVER) {
                    // Returns to onActivityResult under the pick-image request code, which puts
                    // the saved image on selectedAlbum as its cover.
                    Intent intent = new Intent( Intent.ACTION_PICK );
                    intent.setType( "vnd.android.cursor.dir/image" );
                    startActivityForResult( intent, NewMainActivity.Companion.getPICK_IMAGE_REQUST() );
                } else if(type == ShareListVerticalAdapter.EditAlbum.PHOTOS) {
                    // Photos and Share open the same screen under request 9036 and differ only in
                    // the Mode extra, which onActivityResult reads back to decide between a
                    // participant-count update and replacing the album.
                    Intent new_intent = new Intent(getContext(), NewAlbumSliptActivity.class);
                    new_intent.putExtra("AlbumObject", album);
                    new_intent.putExtra("Mode", 1);     //Photos
                    startActivityForResult(new_intent, 9036);
                } else if(type == ShareListVerticalAdapter.EditAlbum.SHARE) {
                    Intent new_intent = new Intent(getContext(), NewAlbumSliptActivity.class);
                    new_intent.putExtra("AlbumObject", album);
                    new_intent.putExtra("Mode", 2);     //Share
                    startActivityForResult(new_intent, 9036);
                }
            }
        }, albums);

        horizonAdapter = new ShareListHorizonAdapter(new ShareListHorizonAdapter.CallAlbum() {
            @Override
            public void onAlbumClicked(AlbumObject album) {
                // The strip opens the share screen under 9034, a code that onActivityResult does
                // not handle, so nothing is merged back from it.
                Intent new_intent = new Intent(getContext(), ShareAlbumActivity.class);
                new_intent.putExtra("AlbumObject", album);
                startActivityForResult(new_intent, 9034);
            }
        }, albums);

        myTagAdapter = new MyAlbumTagListAdapter(new MyAlbumTagListAdapter.Clicker() {
            @Override
            public void onTagClicked(MyTagAlbumObject obj) {
                // Types 0 to 2 open the same screen and differ only in the tag type extra; type 3
                // just shows a toast.
                switch(obj.getType()) {
                    case 0: {
                        Intent mine_intent = new Intent(getContext(), MyAlbumActivityTemp.class);
                        mine_intent.putExtra("curMyAlbumTagType", 0);
                        startActivityForResult(mine_intent, 9033);
                        break;
                    }
                    case 1: {
                        Intent mine_intent = new Intent(getContext(), MyAlbumActivityTemp.class);
                        mine_intent.putExtra("curMyAlbumTagType", 1);
                        startActivityForResult(mine_intent, 9033);
                        break;
                    }
                    case 2: {
                        Intent mine_intent = new Intent(getContext(), MyAlbumActivityTemp.class);
                        mine_intent.putExtra("curMyAlbumTagType", 2);
                        startActivityForResult(mine_intent, 9033);
                        break;
                    }
                    case 3: {
                        Toast.makeText(getContext(), getString(R.string.preparing), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        }, myTagAlbums);

        verticalShareList = layout.findViewById(R.id.rc_vertical_share);
        shareList = layout.findViewById(R.id.rc_sharelist);
        myAlbumsList = layout.findViewById(R.id.rc_myalbums);
        showMoreView = layout.findViewById(R.id.tv_showmore);
        // The view switches to the vertical list only from strip mode and only when the strip has
        // more than two albums; otherwise the click does nothing.
        showMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewMode == 0) {
                    if(horizonAdapter.getItemCount() > 2) {
                        viewMode = 1;
                        toolbarController.showField(toolbarStateFor(1));
                        verticalAdapter.notifyDataSetChanged();
                        // mainLayout is hidden rather than removed, and BackToStripListener makes
                        // it visible again.
                        mainLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        emptyView = layout.findViewById(R.id.album_empty);
        // Checked once, while the view is being built; later loads do not re-check it here.
        if(horizonAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }

        // The strip and the vertical list are both bound to the shared albums list through their
        // own adapters, with horizontal and vertical layout managers.
        shareList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        shareList.setLayoutManager(layoutManager);
        shareList.setAdapter(horizonAdapter);

        LinearLayoutManager verticalManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        verticalShareList.setLayoutManager(verticalManager);
        verticalShareList.setAdapter(verticalAdapter);
        verticalShareList.requestDisallowInterceptTouchEvent(true);

        // Two columns with nested scrolling off, so the grid sizes to its four slots and scrolls
        // with the enclosing NestedScrollView instead of by itself.
        GridLayoutManager myAlbumManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        myAlbumsList.setLayoutManager(myAlbumManager);
        myAlbumsList.setHasFixedSize(false);
        myAlbumsList.setNestedScrollingEnabled(false);
        myAlbumsList.setAdapter(myTagAdapter);

        View toolbar = layout.findViewById(R.id.toolbar);
        // The toolbar's title, and in the vertical list a back to the strip.
        toolbarController = new ToolbarController(getActivity(), (Toolbar) toolbar);
        // There are two toolbar fields, one per view mode, each tagged with toolbarStateFor of
        // that mode so showField can switch between them; both share the same title list.
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.albums));
        ArrayList<View.OnClickListener> stripListeners = new ArrayList<>();
        // The strip field gets two listeners that do nothing, while the list field gets the single
        // back-to-strip listener.
        stripListeners.add(new NoOpClickListener());
        stripListeners.add(new NoOpClickListener());
        fields.add(new ToolbarController.ToolbarField(4, stripListeners, titles, toolbarStateFor(0)));
        BackToStripListener backToStrip = new BackToStripListener();
        // BackToStripListener keeps no reference of its own until this assignment, and its onClick
        // dereferences the field.
        backToStrip.fragment = this;
        ArrayList<View.OnClickListener> listListeners = new ArrayList<>();
        listListeners.add(backToStrip);
        fields.add(new ToolbarController.ToolbarField(11, listListeners, titles, toolbarStateFor(1)));
        toolbarController.setFields(fields, toolbarStateFor(0));
        View newView = toolbar.findViewById(R.id.rl_new);
        // A new album goes through the dialog in mode 0, then the photo screen under 9036 with
        // Mode 1, so its result comes back as a replace-or-append followed by a re-sort.
        newView.setOnClickListener((v) -> {
            NewAlbumAlertDialog layer = new NewAlbumAlertDialog(getContext());
            ViewGroup contentView = getActivity().findViewById(android.R.id.content);
            layer.show(getContext(), contentView, 0, new NewAlbumAlertDialog.Callback() {
                @Override
                public void onConfirm(AlbumObject albumObject) {
                    Intent new_intent = new Intent(getContext(), NewAlbumSliptActivity.class);
                    new_intent.putExtra("AlbumObject", albumObject);
                    new_intent.putExtra("Mode", 1);     //Photos
                    startActivityForResult(new_intent, 9036);
                    // The album is written and the current user is added as a participant as soon
                    // as the dialog confirms, independently of what the photo screen later
                    // returns.
                    AlbumAccessManager.getInstance().setAlbumData(albumObject, null);
                    AlbumAccessManager.getInstance().addParticipant(albumObject, SessionHolder.getCurrentUser(), null);
                }
            });
        });

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the toolbar state number for a view mode from the pick-image request code and the
     * mode through StringUtil helpers; the same call with 0 or 1 is used wherever the toolbar
     * fields are built or switched, so those values must keep matching.
     */
    public static int toolbarStateFor(int mode) {
        return StringUtil.toInt(StringUtil.concat(StringUtil.newBuilder("").append(NewMainActivity.Companion.getPICK_IMAGE_REQUST()).toString(), 2), mode);
    }

    /**
     * Holds the fragment in a field and does the same work as the inline query callback in
     * onCreateView: skips empty ids, collects log keys, sorts newest first, appends to the
     * fragment's list and notifies the adapter for the current viewMode.
     */
    private static class AlbumsLoadCallback extends FirebaseHelper.ValueCallback {
        public final AlbumListFragment fragment;

        public AlbumsLoadCallback(AlbumListFragment albumListFragment) {
            this.fragment = albumListFragment;
        }

        @Override
        public void onData(DataSnapshot dataSnapshot) {
            ArrayList<AlbumObject> array = new ArrayList<AlbumObject>();
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                AlbumObject album = snapshot.getValue(AlbumObject.class);
                if (album.getId().equals("")) {
                    continue;
                }
                array.add(album);
                for (DataSnapshot snap : snapshot.child("log").getChildren()) {
                    Log.d("AlbumListFragment", "album logid=" + snap);
                    album.getLogIds().add(snap.getKey());
                }
            }
            Collections.sort(array, new Comparator<AlbumObject>() {
                @Override
                public int compare(AlbumObject o1, AlbumObject o2) {
                    return o2.getEndDate().compareTo(o1.getEndDate());
                }
            });
            // Appends through the fragment's field, so the fragment's albums list and adapters
            // must already exist when data arrives.
            this.fragment.albums.addAll(array);
            if (this.fragment.viewMode == 0) {
                this.fragment.horizonAdapter.notifyDataSetChanged();
            } else {
                this.fragment.verticalAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(DatabaseError databaseError) {
        }
    }

    /**
     * Maps each child key onto one of the fragment's four tag slots and copies its cover file name
     * and media count, swallowing per-child failures.
     */
    private static class TagAlbumsLoadCallback extends FirebaseHelper.ValueCallback {
        public final AlbumListFragment fragment;

        public TagAlbumsLoadCallback(AlbumListFragment albumListFragment) {
            this.fragment = albumListFragment;
        }

        @Override
        public void onData(DataSnapshot dataSnapshot) {
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                try {
                    MyTagAlbumObject tag = snapshot.getValue(MyTagAlbumObject.class);
                    tag.setTagKey(snapshot.getKey());
                    String key = snapshot.getKey();
                    // Starts at the largest char value, which no branch below tests for, so an
                    // unknown key leaves position at 0.
                    char c = 65535;
                    int position = 0;
                    // The hash only narrows the choice; each case still confirms the key with
                    // equals before setting c, so a colliding key keeps the default.
                    switch (key.hashCode()) {
                        case -1785238953:
                            if (key.equals("favorites")) {
                                c = 2;
                                break;
                            }
                            break;
                        case -989034367:
                            if (key.equals("photos")) {
                                c = 0;
                                break;
                            }
                            break;
                        case -985774004:
                            if (key.equals("places")) {
                                c = 3;
                                break;
                            }
                            break;
                        case -816678056:
                            if (key.equals("videos")) {
                                c = 1;
                                break;
                            }
                            break;
                    }
                    if (c == 0) {
                        position = 0;
                    } else if (c == 1) {
                        position = 1;
                    } else if (c == 2) {
                        position = 2;
                    } else if (c == 3) {
                        position = 3;
                    }
                    this.fragment.myTagAlbums.get(position).setCoverImgFileName(tag.getCoverImgFileName());
                    this.fragment.myTagAlbums.get(position).setMediaNum(tag.getMediaNum());
                } catch (Exception e) {
                }
            }
            // Notified once after all children have been applied, not per child.
            this.fragment.myTagAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(DatabaseError databaseError) {
        }
    }

    /**
     * Starts the photo screen for a confirmed new album under 9036 with Mode 1 and stores the
     * album data, taking the fragment through its constructor.
     */
    private static class NewAlbumConfirmCallback extends NewAlbumAlertDialog.Callback {
        public final AlbumListFragment fragment;

        public NewAlbumConfirmCallback(AlbumListFragment albumListFragment) {
            this.fragment = albumListFragment;
        }

        @Override
        public void onConfirm(AlbumObject albumObject) {
            Intent new_intent = new Intent(this.fragment.getContext(), NewAlbumSliptActivity.class);
            new_intent.putExtra("AlbumObject", albumObject);
            new_intent.putExtra("Mode", 1);
            this.fragment.startActivityForResult(new_intent, 9036);
            AlbumAccessManager.getInstance().setAlbumData(albumObject, null);
        }
    }

    /**
     * Same as NewAlbumConfirmCallback, but fragment has to be assigned before use or onConfirm throws.
     */
    private static class LateBoundNewAlbumConfirmCallback extends NewAlbumAlertDialog.Callback {
        public AlbumListFragment fragment;

        @Override
        public void onConfirm(AlbumObject albumObject) {
            Intent new_intent = new Intent(this.fragment.getContext(), NewAlbumSliptActivity.class);
            new_intent.putExtra("AlbumObject", albumObject);
            new_intent.putExtra("Mode", 1);
            this.fragment.startActivityForResult(new_intent, 9036);
            AlbumAccessManager.getInstance().setAlbumData(albumObject, null);
        }
    }

    /**
     * Returns from the vertical list to the strip, undoing what the show-more click did: resets
     * viewMode, switches the toolbar field, refreshes the strip and shows mainLayout again.
     */
    private static class BackToStripListener implements View.OnClickListener {
        public AlbumListFragment fragment;

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            this.fragment.viewMode = 0;
            this.fragment.toolbarController.showField(AlbumListFragment.toolbarStateFor(0));
            this.fragment.horizonAdapter.notifyDataSetChanged();
            this.fragment.mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills toolbar listener slots that need a click handler but no action.
     */
    private static class NoOpClickListener implements View.OnClickListener {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
        }
    }
}
