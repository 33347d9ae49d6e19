/*
 * Searches cloud-stored users by email one page at a time and lists them, marking each result with
 * the buddy state it has among the host activity's buddies. A search starts from the input field
 * (Enter key or the host's onSearch), resets the paging and calls searchBuddies. searchBuddies
 * keeps one cloud listener at a time through runSearch, and its callback writes rows into
 * buddyResults, the same list OtherListAdapter draws. When the adapter binds the last row of a
 * full page, the load-next callback runs searchBuddies again from that row's email.
 * existingBuddies is the host's own list, refilled by its loadBuddies, and the fragment must be
 * hosted by SearchOthersActivity because several methods cast the activity to it.
 */
package com.vallerix.divecomputer.android.more.buddylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;
import app.cloud.BuddyManager;
import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class OnlineSearchFragment extends Fragment implements SearchOthersActivity.onKeyBackPressedListener{
    /**
     * Set by newInstance and read only to build the toolbar key in getToolbarTitle.
     */
    public int searchType=0;
    public RecyclerView resultList;
    public ArrayList<UserObject> buddyResults;
    public ArrayList<UserObject> existingBuddies;
    public OtherListAdapter adapter;
    /**
     * Index in buddyResults where the first result of the latest page is written: 0 for a new
     * search, then the position of the row that triggered the next page.
     */
    public int pageOffset;
    /**
     * Listener of the search in flight, kept so it can be removed before a new search starts and
     * in onPause.
     */
    public ValueEventListener searchListener;
    public TextInputEditText searchInput;

    public static OnlineSearchFragment newInstance(int searchType){
        OnlineSearchFragment fragment = new OnlineSearchFragment();
        fragment.searchType = searchType;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores the list it is given rather than a copy, so the host's later refills through
     * loadBuddies show up here.
     */
    public void setExistingBuddies(ArrayList<UserObject> existingBuddies) {
        this.existingBuddies = existingBuddies;
    }

    public int getToolbarTitleId() {
        return getToolbarTitle(0);
    }
    public int getToolbarMenuId() {
        return getToolbarTitle(0);
    }

    /**
     * Does nothing until onCreateView has set searchInput.
     */
    public void hideKeyboard() {
        if (searchInput != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }
    public void showKeyboard() {
        if (searchInput != null) {
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A fresh search sets the offset back to 0 and drops the old rows before the query runs, so
     * the callback writes from index 0. The input text serves as both the start email and the
     * query.
     */
    public void searchFromInput() {
        pageOffset = 0;
        buddyResults.clear();
        searchBuddies(searchInput.getText().toString(), searchInput.getText().toString());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, and 9051 is the request code used when a row opens
        // BuddyInfoActivity.
        if (requestCode == 9051 && resultCode == -1) {
            UserObject modifiedUser = data.getParcelableExtra("UserObject");
            // Copies the returned buddy state onto the matching local buddy. State 4 removes that
            // buddy from the list, and the break right after the removal ends the loop before the
            // iterator sees the changed list.
            for (UserObject prevLocalBuddy : existingBuddies) {
                if (modifiedUser.getUid().equals(prevLocalBuddy.getUid())) {
                    prevLocalBuddy.setBuddyState(modifiedUser.getBuddyState());
                    if (prevLocalBuddy.getBuddyState() == 4) {
                        existingBuddies.remove(prevLocalBuddy);
                        break;
                    }
                }
            }
            // Redraws the results, then has the host reload all buddies from the cloud, which
            // refills existingBuddies in place.
            adapter.notifyDataSetChanged();
            if (getActivity() != null) ((SearchOthersActivity) getActivity()).loadBuddies();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchOthersActivity activity=(SearchOthersActivity)getActivity();
        buddyResults = new ArrayList<>();
        // existingBuddies starts as the host's buddies list, which can still be empty while the
        // host's first loadBuddies is pending.
        existingBuddies = ((SearchOthersActivity)getActivity()).getBuddies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view;
        view = inflater.inflate(R.layout.fragment_onlinesearchlist, container, false);
        // A touch on the cover layout hides the keyboard. Returning false lets the touch carry on
        // to the views below.
        view.findViewById(R.id.ll_cover).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(searchInput != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                    else Toast.makeText(getActivity(), R.string.error_restart, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        // The adapter shares buddyResults, so the search callback only has to notify it after
        // changing the list. Selection mode is always off here, so taps on selectable rows go
        // straight to onItemClick.
        adapter = new OtherListAdapter(buddyResults, new OtherListAdapter.ItemControl() {
            @Override
            public boolean isSelectionMode() {
                return false;
            }

            @Override
            public void onItemClick( UserObject item) {
                Intent intent = new Intent(getContext(), BuddyInfoActivity.class);
                // Rows with the OFFLINE_NOUID id have no account to open, so they only show a
                // toast.
                if (!item.getUid().equals("OFFLINE_NOUID")) {
                    intent.putExtra("userID", item.getUid());

                    startActivityForResult(intent, 9051);
                } else {
                    Toast.makeText(getContext(), "Not Registered Yet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        adapter.setLoadNextItemCallback(new OtherListAdapter.LoadNextItemCallback() {
            @Override
            public void onLoadNextItem(int position) {
                // Requests the next page only when the bound row is the last of a full page of 10
                // counted from the last page start. For example, with 10 results the last row is
                // position 9, so the offset becomes 9. The last result's email is the point the
                // next query continues from.
                if (position == pageOffset + 9) {
                    pageOffset = position;
                    searchBuddies(buddyResults.get(position).getEmail(), searchInput.getText().toString());
                }
            }
        });

        searchInput = view.findViewById(R.id.et_search);

        resultList = view.findViewById(R.id.ry_list);
        StringUtil.setUpList(resultList);
        resultList.setLayoutManager( new LinearLayoutManager(getContext()));
        resultList.setAdapter(adapter);

        // Searches on key-down of Enter only, so one press starts one search. Returning false
        // leaves the key to the field's default handling.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_ENTER :
                            searchFromInput();
                            break;
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the live search listener so results stop arriving while the fragment is paused;
        // the next search registers a new one.
        if(searchListener != null) FirebaseHelper.getInstance().removeListener(searchListener);
    }

    /**
     * Builds this tab's single toolbar field, with the online search title and a click that
     * finishes the host activity. Its id is getToolbarTitle(0), the same value getToolbarTitleId
     * returns, so selectTab can show this field.
     */
    public ArrayList<ToolbarController.ToolbarField> createToolbarFields(Context context, final ToolbarController controller) {
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();

        ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        titles.add(context.getString(R.string.online_search));
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        fields.add(new ToolbarController.ToolbarField(11, clickListeners, titles, getToolbarTitle(0)));

        return fields;
    }
    public int getToolbarTitle(int idx) {
        // Looks up the toolbar id keyed by the search type
        String label = "";
        label = StringUtil.concat(label, 905);
        // The searchType digits go after the prefix from StringUtil.concat, so each search type
        // gets its own key.
        label += searchType + "";

        int resId = StringUtil.toInt(label, idx);
        return resId;
    }
    public void searchBuddies(final String prevEmail, String query) {
        // A null or empty start email ends the call with no query, so Enter on an empty field does
        // nothing beyond clearing the list.
        if (prevEmail == null || prevEmail.equals("")) return ;

        // The query is also skipped when the start email belongs to an existing buddy. For a fresh
        // search, that means typing a buddy's exact email leaves the cleared list empty.
        for(UserObject user : existingBuddies) {
            if(user.getEmail().equals(prevEmail)) return;
        }

        // Only one search listener is kept: the previous one is removed before the new query
        // registers its own.
        if(searchListener != null) FirebaseHelper.getInstance().removeListener(searchListener);
        searchListener = runSearch(prevEmail, query, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                // Results that arrive after the fragment has left its activity are ignored.
                if (getActivity() == null) return;

                // An empty page redraws the list and puts focus and the keyboard back on the
                // input.
                if(!dataSnapshot.hasChildren()) {
                    adapter.notifyDataSetChanged();
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }

                int idx = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    UserObject userObject = child.getValue(UserObject.class);
                    if (userObject == null) continue;
                    int i;
                    // Matches by uid against existingBuddies. A match copies that buddy's state,
                    // and running off the end marks the result with state 4, the value
                    // onActivityResult treats as dropped from the buddies.
                    for (i = 0; i < existingBuddies.size(); ++i) {
                        if (existingBuddies.get(i).getUid().equals(userObject.getUid())) {
                            userObject.setBuddyState(existingBuddies.get(i).getBuddyState());
                            break;
                        }
                    }

                    if (i == existingBuddies.size()) {
                        userObject.setBuddyState(4);
                    }

                    // Rows are written from pageOffset onward, overwriting rows that already exist
                    // and appending past the end. Example: after a first page of 10, the next page
                    // sets pageOffset to 9, so its first child replaces row 9 and the rest land at
                    // 10, 11 and so on.
                    if(buddyResults.size() > pageOffset + idx) buddyResults.set(pageOffset + idx, userObject);
                    else buddyResults.add(userObject);
                    idx += 1;
                }

                adapter.notifyDataSetChanged();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }

            @Override
            public void onError(@NonNull DatabaseError databaseError) {
                // Errors are only logged, and the list stays as it was.
                Log.e("BuddyListFragment", databaseError.getMessage());
            }
        });
    }
    /**
     * Asks the cloud for one page of 10 users by email, from prevEmail up to what starts with
     * query; SnsSearchFragment searches by name instead.
     */
    public ValueEventListener runSearch(String prevEmail, String query, FirebaseHelper.ValueCallback callback) {
        return BuddyManager.getInstance().searchUsersByEmail(prevEmail, query, 10, callback);
    }

    /**
     * Back on this tab returns to the activity's initial tab instead of leaving the activity.
     */
    @Override
    public void onKeyBackPressed() {
        ((SearchOthersActivity) getActivity()).selectInitialTab();
    }
}
