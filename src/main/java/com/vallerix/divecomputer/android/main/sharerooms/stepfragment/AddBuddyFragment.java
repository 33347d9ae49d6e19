/*
 * Runs the wizard step that picks buddies to invite to a shared album. onCreate first loads the
 * album's current members into existingBuddies, then loads every user, keeps confirmed buddies in
 * allBuddies, and marks current members as not changeable. Taps in the full list add or remove
 * clones in selectedBuddies, and the close button in the horizontal list clears the matching
 * entry's flag again. The search box filters allBuddies by name, and the toolbar's second action
 * passes the changeable selected buddies to the wizard callback.
 */
package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.AlbumAccessManager;
import app.cloud.BuddyManager;
import app.cloud.FirebaseHelper;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.BuddyObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.main.logbooks.OnWizardListener;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.BuddyListWithCloseAdapter;
import com.vallerix.divecomputer.android.more.buddylist.OtherListAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;

public class AddBuddyFragment extends NewAlbumFragment {
    /**
     * Keeps the last Editable from the search box so onAttach(Context) can put it back into
     * searchEdit when a view already exists.
     */
    public Editable searchText;
    public LinearLayout hintLayout;

    /**
     * Users already in the album, filled by the album listener before loadBuddies runs so they can
     * be flagged as not changeable.
     */
    public ArrayList<UserObject> existingBuddies;

    public RecyclerView selectList;
    /**
     * Holds clones of the picked users, shown by selectedListAdapter; entries are matched to
     * allBuddies by uid, not by identity.
     */
    public ArrayList<UserObject> selectedBuddies;
    public BuddyListWithCloseAdapter selectedListAdapter;
    public EditText searchEdit;
    public RecyclerView otherList;
    public OtherListAdapter otherListAdapter;
    /**
     * Shared with otherListAdapter as its first item list; filterBuddies swaps in a filtered copy
     * without changing this list.
     */
    public ArrayList<UserObject> allBuddies;
    public SwipeRefreshLayout swipeContainer;
    @Nullable
    public OnWizardListener wizardListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // searchEdit is only set in onCreateView, so this branch only runs when the fragment is
        // attached again with a view already built.
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher stores the text but does not filter; filtering comes from the
                    // watcher added in onCreateView.
                    searchText = s;
                }
            });
            searchEdit.setText(searchText);
        }
    }

    /**
     * A null query changes nothing. An empty query restores the full list and shows the search
     * hint. Any other query hides the hint and keeps buddies whose name contains it with case
     * ignored, so "ab" keeps a name containing "AB".
     */
    public final void filterBuddies(String query) {
        //Buddysを絞り込む
        if (query != null) {
            if (query.equals("")) {
                otherListAdapter.setItems(allBuddies);
                hintLayout.setVisibility(View.VISIBLE);
            } else {
                hintLayout.setVisibility(View.INVISIBLE);
                ArrayList<UserObject> filteredBuddies = new ArrayList<>();
                for (int i = 0; i < allBuddies.size(); i++) {
                    if (allBuddies.get(i).getName().toLowerCase().contains(query.toLowerCase()))
                        filteredBuddies.add(allBuddies.get(i));
                }
                otherListAdapter.setItems(filteredBuddies);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements OnWizardListener is kept as the listener, and its
        // failed verification flag is reset to false on attach.
        if (activity instanceof OnWizardListener) {
            wizardListener = (OnWizardListener) activity;

            wizardListener.setVerificationFailed(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callback comes from NewAlbumFragment and must already be set here, since
        // getAlbum().getId() is read at once.
        getArguments();

        allBuddies = new ArrayList<>();
        selectedBuddies = new ArrayList<>();
        existingBuddies = new ArrayList<>();
        //既に存在しているBuddyを弾くためにExistingBuddyListを作成する
        AlbumAccessManager.getInstance().listenAlbumNode(callback.getAlbum().getId(), new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                // Each child of the album node is read as a UserObject; loadBuddies is started
                // only after all of them are added, so the member check has the full list.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    UserObject userObject = snapshot.getValue(UserObject.class);
                    existingBuddies.add(userObject);
                }

                loadBuddies();
            }

            @Override
            public void onError(DatabaseError error) {

            }
        });
        otherListAdapter = new OtherListAdapter(allBuddies, new OtherListAdapter.ItemControl() {
            @Override
            public void onItemClick(UserObject userObject) {
                // When the clicked user's flag is false, the first selected entry with the same
                // uid is removed. When it is true, a clone flagged as selected is added, so the
                // horizontal list never shares objects with allBuddies.
                if (!userObject.isSelected) {
                    for (int i = 0; i < selectedBuddies.size(); i++)
                        if (selectedBuddies.get(i).getUid().equals(userObject.getUid())) {
                            selectedBuddies.remove(i);
                            break;
                        }
                } else
                {
                    UserObject clonedObject = userObject.cloneUserObject();
                    clonedObject.isSelected = true;
                    selectedBuddies.add(clonedObject);
                }
                selectedListAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isSelectionMode() {
                return true;
            }
        });
        //OtherListの選択をInvite予定リストに反映する
        selectedListAdapter = new BuddyListWithCloseAdapter(selectedBuddies, new BuddyListWithCloseAdapter.Updater() {
            @Override
            public void onRemove(UserObject removed) {
                // The removed object comes from selectedBuddies itself. The loop then clears the
                // flag on the matching uid in allBuddies so both lists show the same state.
                selectedBuddies.remove(removed);
                selectedListAdapter.notifyDataSetChanged();
                for (int i = 0; i < allBuddies.size(); i++) {
                    if (allBuddies.get(i).getUid().equals(removed.getUid())) {
                        allBuddies.get(i).isSelected = false;
                        break;
                    }
                }
                otherListAdapter.notifyDataSetChanged();
            }
        }, false);
    }


    @Override
    public ArrayList<ToolbarController.ToolbarField> getToolbarFields(Context context) {
        // Two titles and two listeners are built in the same order and handed to one ToolbarField.
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add(context.getString(R.string.newshareroom_step3_title));
        titles.add(context.getString(R.string.toolbar_finish));
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onFinished();
            }
        });
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<UserObject> selected = new ArrayList<>();
                // Only entries that are selected and still changeable are passed on, so users
                // already in the album are never sent again even if flagged as selected.
                for (UserObject buddy : allBuddies) {
                    if (buddy.isSelected && buddy.selectChangable)
                        selected.add(buddy);
                }

                callback.onBuddiesSelected(selected);
            }
        });

        fields.add(new ToolbarController.ToolbarField(5,
                listeners, titles, getStoredValue(0)));
        return fields;
    }

    @Override
    public int getStoredValue(int remove) {
        // The key is built from NewAlbumFragment.prefKeyBase and the number 2 with StringUtil
        // helpers, and the parameter is passed through to StringUtil.getInt unchanged.
        return StringUtil.getInt(StringUtil.concat(StringUtil.newBuilder("").append(NewAlbumFragment.prefKeyBase).toString(), 2), remove);
    }

    public void loadBuddies() {
        BuddyManager.getInstance().loadAllUsers(new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                // allBuddies is rebuilt from scratch on each load. Entries whose uid is
                // "OFFLINE_NOUID" are skipped, and a user is marked selected when any selected
                // entry has the same uid, so picks survive a refresh.
                allBuddies.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    UserObject userObject = new UserObject(snapshot.getValue(BuddyObject.class));
                    if (!userObject.getUid().equals("OFFLINE_NOUID"))
                    {
                        for (UserObject selected : selectedBuddies)
                            if (selected.getUid().equals(userObject.getUid()))
                                userObject.isSelected = true;
                        //フレンドとして認証されたフレンドリスト
                        if (userObject.getBuddyState() == 3)
                            allBuddies.add(userObject);
                        // This runs after the add but changes the same object, so a current member
                        // in allBuddies still ends up with selectChangable false.
                        for (UserObject existing : existingBuddies) {
                            if (userObject.getUid().equals(existing.getUid())) {
                                userObject.selectChangable = false;
                                break;
                            }
                        }
                    }
                }

                // Clearing the text fires the watcher from onCreateView, which calls
                // filterBuddies(""), so the adapter gets the full rebuilt list and the hint shows
                // again.
                if (searchEdit != null)
                    searchEdit.setText("");
                otherListAdapter.notifyDataSetChanged();
                // This ends the pull-to-refresh spinner started by the swipe listener; when the
                // load comes from onCreate there is no view yet and the check skips it.
                if (swipeContainer != null)
                    swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // This layout is the view the step returns, and all the lookups below use it.
        v = inflater.inflate(R.layout.fragment_newshareroom_step3, container, false);

        hintLayout = (LinearLayout) v.findViewById(R.id.ll_hint_search);
        selectList = (RecyclerView) v.findViewById(R.id.select_list);
        searchEdit = (EditText) v.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s;
                // Every edit re-runs the name filter on the current text.
                filterBuddies(searchText.toString());
            }
        });
        v.findViewById(R.id.ll_cover).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch on the cover view hides the keyboard. Returning false
                // leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (searchEdit != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        selectList.setAdapter(selectedListAdapter);
        // The picked buddies scroll sideways above the full list.
        selectList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));

        otherList = (RecyclerView) v.findViewById(R.id.ry_otherlist);
        StringUtil.setUpList(otherList);
        otherList.setLayoutManager(new LinearLayoutManager(getContext()));
        otherList.setAdapter(otherListAdapter);

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts loadBuddies on a new thread, and its callback stops the spinner
                // once the user list arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadBuddies();
                    }
                }).start();
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the base class state is saved; searchText, the lists and the selection are not
        // written to the bundle.
        super.onSaveInstanceState(outState);
    }

    /**
     * A raw AsyncTask whose background step returns null and whose result step refreshes the full
     * list. The fragment field must be set before it runs, or onPostExecute fails on a null
     * reference.
     */
    private static class OtherListRefreshTask extends AsyncTask {
        public AddBuddyFragment fragment;

        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            this.fragment.otherListAdapter.notifyDataSetChanged();
        }

        @Override
        public Object doInBackground(Object[] objs) {
            return runInBackground();
        }

        @Override
        public void onPostExecute(Object o) {
            // The raw Object override forwards to the Void overload, which does the notify.
            onPostExecute((Void) o);
        }

        public Void runInBackground() {
            return null;
        }
    }
}
