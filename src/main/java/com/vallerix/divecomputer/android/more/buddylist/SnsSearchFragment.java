package com.vallerix.divecomputer.android.more.buddylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * SNS tab of the buddy search screen: the online search by the name users show on their SNS
 * profile instead of their email. Paging, buddy states and the profile screen work as in
 * OnlineSearchFragment.
 */
public class SnsSearchFragment extends OnlineSearchFragment {

    public static SnsSearchFragment newInstance(int searchType) {
        SnsSearchFragment fragment = new SnsSearchFragment();
        // Only searchType is set. Everything else keeps OnlineSearchFragment's defaults.
        fragment.searchType = searchType;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The layout's search button calls the activity's onSearch, which searches the online tab;
     * here it searches this tab's own input.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFromInput();
            }
        });
        return view;
    }

    /** The online tab's toolbar under this tab's title. */
    @Override
    public ArrayList<ToolbarController.ToolbarField> createToolbarFields(Context context, final ToolbarController controller) {
        ArrayList<ToolbarController.ToolbarField> fields = super.createToolbarFields(context, controller);
        // Replaces the first title of the first field, so super must return at least one field
        // with one title.
        fields.get(0).strings.set(0, context.getString(R.string.sns_search));
        return fields;
    }

    /**
     * prevEmail is the typed text on the first page, or the email of the last listed result for a
     * further page; that page then continues from the result's name.
     */
    @Override
    public ValueEventListener runSearch(String prevEmail, String query, FirebaseHelper.ValueCallback callback) {
        String start = prevEmail;
        // Finds the listed result with that email. On the first page the typed text matches none
        // and is used as typed.
        for (UserObject result : buddyResults) {
            if (prevEmail.equals(result.getEmail()) && result.getName() != null) {
                start = result.getName();
                break;
            }
        }
        return FirebaseHelper.getInstance().addQueryListener(DbPaths.USER_ROOT, "name", start, query + "\uf8ff", 10, callback, false);
    }
}
