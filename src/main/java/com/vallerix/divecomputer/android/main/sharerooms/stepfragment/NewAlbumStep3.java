/*
 * Third album wizard step, where the user picks buddies to share the album with. loadBuddies reads
 * all users from BuddyManager and keeps those with buddy state 3 and a real uid. It locks users
 * already listed in the AlbumBuddyList argument and re-marks those already in selectedUsers. Two
 * adapters share the selection: buddyAdapter shows buddyList or a filtered copy, selectedAdapter
 * shows selectedUsers, and their callbacks keep both in step by uid. Typing in the search field
 * filters by name, pull-to-refresh reloads the list, and isValid always returns true, so
 * verifyStep never blocks.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.BuddyManager;
import app.cloud.FirebaseHelper;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.BuddyObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.main.logbooks.OnWizardListener;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.BuddyListWithCloseAdapter;
import com.vallerix.divecomputer.android.more.buddylist.OtherListAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;

public class NewAlbumStep3 extends Fragment implements Step {


    //data list for selected users
    public ArrayList<UserObject> selectedUsers;
    /**
     * Full set of eligible buddies from the last load; filterBuddies never changes it, only what
     * the adapter shows.
     */
    public ArrayList<UserObject> buddyList;

    //feat for select buddy
    public RecyclerView buddyRecyclerView;
    public OtherListAdapter buddyAdapter;

    public BuddyListWithCloseAdapter selectedAdapter;

    @Nullable
    public OnWizardListener wizardListener;

    public EditText searchEdit;
    public Editable searchText;
    public LinearLayout hintLayout;
    public SwipeRefreshLayout refreshLayout;


    /**
     * Users already in the album, read from the AlbumBuddyList argument; loadBuddies marks each of
     * them as not changeable.
     */
    public ArrayList<UserObject> albumBuddyList;

    /**
     * A null keyword is ignored. An empty keyword restores the full list and shows the search
     * hint; any other keyword shows a new list of users whose names contain it. Matching is
     * case-sensitive: "am" keeps "Sam", but "sa" drops it.
     */
    public final void filterBuddies(String keyword) {

        if (keyword == null) return;

        if (keyword.equals("")) {
            buddyAdapter.setItems(buddyList);
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.INVISIBLE);
            ArrayList<UserObject> newItems = new ArrayList<UserObject>();
            for (int i = 0; i < buddyList.size(); i++) {
                    if (buddyList.get(i).getName().contains(keyword))
                        newItems.add(buddyList.get(i));
                }
            buddyAdapter.setItems(newItems);
        }
    }



    @Override
    public VerificationError verifyStep() {
        if(!isValid()){
            return new VerificationError("not available in newTripStep2");
        }else{
            return null;
        }
    }

    @Override
    public void onSelected() {

        //update UI when selected
        if(wizardListener!=null)wizardListener.setVerificationFailed(isValid());
    }

    //adapter로부터 selected users 받아옴
    public ArrayList<UserObject> getAdapterUsers() {

        // Returns the adapter's own selection, not the selectedUsers list this fragment keeps for
        // the selected strip.
        return buddyAdapter.getSelectedItems();

    }


    @StringRes
    @Override
    public int getName() {
        return R.string.newshareroom_step3_title;
    }

    @Override
    public void onError(@NonNull VerificationError error) {

    }

    /**
     * Keeps the host only if it implements OnWizardListener and clears its failed flag. The
     * Context overload below reaches this method through super.onAttach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnWizardListener) {
            wizardListener = ((OnWizardListener) activity);
            wizardListener.setVerificationFailed(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        //get arguments - AlbumCollaborator 들어옴
        Bundle intent = getArguments();
        // Must be present, because loadBuddies iterates this list for every user it reads.
        albumBuddyList = intent.getParcelableArrayList("AlbumBuddyList");

        buddyList = new ArrayList<>();
        selectedUsers = new ArrayList<>();

        loadBuddies();
        buddyAdapter = new OtherListAdapter(buddyList, new OtherListAdapter.ItemControl() {
            @Override
            public void onItemClick(UserObject user) {

                // Branches on the user's isSelected flag as the adapter passes it. A selected user
                // is added to selectedUsers as a clone marked selected; a deselected one removes
                // the first entry with the same uid.
                if (user.isSelected) { // 선택
                    UserObject clonedUser = user.cloneUserObject();
                    clonedUser.isSelected = true;
                    selectedUsers.add(clonedUser);

                } else {
                    //선택 해제
                    for (int i = 0; i < selectedUsers.size(); i++) {
                        if (selectedUsers.get(i).getUid().equals(user.getUid())) {
                            selectedUsers.remove(i);
                            break;
                        }
                    }
                }
                // The selected strip is redrawn after every toggle.
                selectedAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isSelectionMode() {
                return true;
            }
        });

        selectedAdapter = new BuddyListWithCloseAdapter(selectedUsers, new BuddyListWithCloseAdapter.Updater() {
            @Override
            public void onRemove(UserObject user) {

                // Removes the entry by equality, then clears isSelected on the buddy with the same
                // uid so the main list no longer shows that user checked.
                selectedUsers.remove(user);
                selectedAdapter.notifyDataSetChanged();

                for (int i = 0; i < buddyList.size(); i++) {
                    if (buddyList.get(i).getUid().equals(user.getUid())) {
                        buddyList.get(i).isSelected = false;
                        break;
                    }
                }

                buddyAdapter.notifyDataSetChanged();
            }
        }, false);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_newshareroom_step3, container, false);

        hintLayout = v.findViewById(R.id.ll_hint_search);
        RecyclerView selectedRecyclerView = v.findViewById(R.id.select_list);

        searchEdit = v.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the list, including the reset to empty text that
                // loadBuddies performs.
                searchText = s;
                filterBuddies(searchText.toString());

            }
        });

        View ly_cover = v.findViewById(R.id.ll_cover);
        ly_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch down on the cover area hides the keyboard; returning false leaves the
                // event to other handlers.
                if(event.getAction() == MotionEvent.ACTION_DOWN && searchEdit != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });

        //여기서 어댑터로 연결
        buddyRecyclerView = v.findViewById(R.id.ry_otherlist);
        StringUtil.setUpList(buddyRecyclerView);
        buddyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        buddyRecyclerView.setAdapter(buddyAdapter);

        refreshLayout = v.findViewById(R.id.swipeContainer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is started from a separate thread, and the spinner is stopped in the
                // data callback.
                new Thread(new Runnable() {
                    public void run() {
                        loadBuddies();
                    }
                }).start();
            }
        });
        // Configure the refreshing colors
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return v;
    }

    /**
     * Each snapshot rebuilds buddyList from scratch. For every child user, selectChangable is
     * cleared if its uid is in albumBuddyList, and isSelected is set if its uid is in
     * selectedUsers, so earlier picks survive a refresh. Both checks run for every user read,
     * including users that are not added to the list.
     */
    public void loadBuddies() {

        BuddyManager.getInstance().loadAllUsers(new FirebaseHelper.ValueCallback(){


            @Override
            public void onData(DataSnapshot ds) {


                buddyList.clear();


                for(DataSnapshot j : ds.getChildren()) {
                    UserObject user = new UserObject(j.getValue(BuddyObject.class));

                    // Keeps only users whose buddy state is 3 and skips the placeholder uid
                    // OFFLINE_NOUID.
                    if(!user.getUid().equals("OFFLINE_NOUID") && user.getBuddyState() == 3 ){
                        buddyList.add(user);
                    }

                    for(UserObject user2 : albumBuddyList){

                        if(user.getUid().equals(user2.getUid())){
                            user.selectChangable = false;
                            break;
                        }
                    }

                    for(UserObject selected : selectedUsers){
                        if(user.getUid().equals(selected.getUid())){
                            user.isSelected = true;
                            break;
                        }
                    }


                }

                // Resetting the search fires afterTextChanged, which calls filterBuddies("") and
                // shows the full, reloaded list. Before onCreateView, searchEdit is null and the
                // adapter already holds the whole list.
                if (searchEdit != null)
                    searchEdit.setText("");
                // The adapter is notified even when searchEdit is null, which happens when data
                // arrives before the view exists.
                buddyAdapter.notifyDataSetChanged();

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onError(DatabaseError error) {

            }
         });

        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * searchEdit is non-null here only when the fragment is attached again after its view was
     * built. A second watcher then keeps searchText current, and writing the last text back fires
     * the first watcher, which refilters the list.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(searchEdit != null) {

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
                }
            });

            searchEdit.setText(searchText);
        }
    }


    /**
     * Always returns true, so the collaborator step never fails verification.
     */
    public boolean isValid(){
        boolean hasCollaborato = true;
        //validate in selected logs  -  do nothing
        return hasCollaborato;
    }




    /**
     * doInBackground does nothing, so executing this task only runs onPostExecute on the main
     * thread, which redraws the owner's buddy list; owner must be assigned before execute.
     */
    private static class BuddyListRefreshTask extends AsyncTask<Void, Void, Void> {
        public NewAlbumStep3 owner;

        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
            owner.buddyAdapter.notifyDataSetChanged();
        }
    }
}
