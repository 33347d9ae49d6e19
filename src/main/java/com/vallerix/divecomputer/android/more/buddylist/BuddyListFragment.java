package com.vallerix.divecomputer.android.more.buddylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;

import java.util.ArrayList;

/**
 * Buddy tab of the buddy search screen: lists the signed-in user's buddy records. In buddy mode
 * (adding album members) only connected buddies (state 3) are listed with check boxes; the album's
 * current members stay checked and locked, and onCompleteSelect hands the checked buddies back for
 * request 905. Otherwise a row opens BuddyInfoActivity for request 9051.
 */
public class BuddyListFragment extends Fragment implements SearchOthersActivity.onKeyBackPressedListener {
    /**
     * searchType feeds the toolbar id in getToolbarTitle.
     */
    public int searchType = 0;
    public int tabIndex = 0;
    public boolean buddyMode = false;
    // The album's current members in buddy mode; null otherwise.
    public ArrayList<UserObject> existingBuddies;
    public ArrayList<UserObject> shownBuddies = new ArrayList<>();
    public OtherListAdapter adapter;
    public RecyclerView buddyList;

    /**
     * existingBuddies is kept by reference, not copied.
     */
    public static BuddyListFragment newInstance(int searchType, int tabIndex, boolean buddyMode, ArrayList<UserObject> existingBuddies) {
        BuddyListFragment fragment = new BuddyListFragment();
        fragment.searchType = searchType;
        fragment.tabIndex = tabIndex;
        fragment.buddyMode = buddyMode;
        fragment.existingBuddies = existingBuddies;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public int getToolbarTitleId() {
        return getToolbarTitle(0);
    }

    public int getToolbarMenuId() {
        return getToolbarTitle(0);
    }

    /**
     * The toolbar field id keyed by the search type, as in OnlineSearchFragment: 905, the search
     * type and the index joined as digits.
     */
    public int getToolbarTitle(int idx) {
        String label = StringUtil.concat("", 905);
        label += searchType + "";
        return StringUtil.toInt(label, idx);
    }

    /**
     * Called when the tab is selected again; redraws the rows with the latest states.
     */
    public void onShown() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * One field: the title depends on the mode, and its click closes the whole search screen.
     */
    public ArrayList<ToolbarController.ToolbarField> createToolbarFields(Context context, final ToolbarController controller) {
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<View.OnClickListener> clickListeners = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        titles.add(context.getString(buddyMode ? R.string.album_buddy_add : R.string.buddy));
        clickListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        fields.add(new ToolbarController.ToolbarField(11, clickListeners, titles, getToolbarTitle(0)));
        return fields;
    }

    /**
     * Shows the loaded buddy records. In buddy mode it keeps only connected buddies and marks the
     * album's members as selected and not changeable.
     */
    public void setBuddies(ArrayList<UserObject> buddies) {
        shownBuddies.clear();
        // buddies must be non-null. Outside buddy mode every record is shown and its flags are
        // left unchanged.
        for (UserObject buddy : buddies) {
            if (buddyMode) {
                if (buddy.getBuddyState() != 3) continue;
                boolean member = false;
                if (existingBuddies != null) {
                    for (UserObject existing : existingBuddies) {
                        // Members are matched by uid, so each existing member needs a non-null
                        // uid.
                        if (existing.getUid().equals(buddy.getUid())) {
                            member = true;
                            break;
                        }
                    }
                }
                // The flags are set on the passed objects themselves, so the caller's records
                // carry them too.
                buddy.isSelected = member;
                buddy.selectChangable = !member;
            }
            shownBuddies.add(buddy);
        }
        // Before onCreateView there is no adapter. The rows still show, because the adapter is
        // later built on shownBuddies.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Hands the checked buddies to the caller through the application's buddy list and returns
     * RESULT_OK (request 905).
     */
    public void onCompleteSelect(View view) {
        // Does nothing before the view exists or after the fragment is detached.
        if (adapter == null || getActivity() == null) return;
        // The checked buddies go through the application's holder. The result Intent carries
        // nothing, so the caller reads the holder on RESULT_OK.
        DiveroidApplication.AppNowLogObjHolder.setBuddyList(adapter.getSelectedItems());
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buddylist, container, false);

        // The adapter shares shownBuddies, so setBuddies updates it in place.
        adapter = new OtherListAdapter(shownBuddies, new OtherListAdapter.ItemControl() {
            @Override
            public boolean isSelectionMode() {
                return buddyMode;
            }

            @Override
            public void onItemClick(UserObject item) {
                // In buddy mode a row click opens nothing.
                if (buddyMode) return;
                // "OFFLINE_NOUID" marks a record with no account, so there is no profile to open.
                if (!item.getUid().equals("OFFLINE_NOUID")) {
                    Intent intent = new Intent(getContext(), BuddyInfoActivity.class);
                    intent.putExtra("userID", item.getUid());
                    startActivityForResult(intent, 9051);
                } else {
                    Toast.makeText(getContext(), "Not Registered Yet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buddyList = view.findViewById(R.id.ry_list);
        StringUtil.setUpList(buddyList);
        buddyList.setLayoutManager(new LinearLayoutManager(getContext()));
        buddyList.setAdapter(adapter);

        // The complete button exists only for selecting album members.
        view.findViewById(R.id.btn_complete).setVisibility(buddyMode ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A changed relation on the profile screen reloads the list for every tab.
        if (requestCode == 9051 && getActivity() != null) {
            ((SearchOthersActivity) getActivity()).loadBuddies();
        }
    }

    @Override
    public void onKeyBackPressed() {
        // Back closes the whole search screen, not just this tab.
        getActivity().finish();
    }
}
