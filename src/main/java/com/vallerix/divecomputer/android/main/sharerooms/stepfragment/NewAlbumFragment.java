/*
 * Base class for the album fragments that handle a single section. Its factory picks the subclass
 * by section number: 1 yields the photo fragment, and any other value yields the buddy fragment.
 * Chanel is the contract the host implements to receive the selection, supply the album and close.
 */
package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.util.StringUtil;

import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.main.NewMainActivity;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;

import java.util.ArrayList;

public abstract class NewAlbumFragment extends Fragment {

    /**
     * Read once, when the class is loaded, from the main activity's companion.
     */
    public static final int prefKeyBase = NewMainActivity.Companion.getSectionKeyBase();
    public Chanel callback=null;
    public int sectionNumber;

    public abstract static class Chanel {
        public abstract void onBuddiesSelected(ArrayList<UserObject> users);
        public abstract void onLogsSelected(ArrayList<LogObject> remainder, ArrayList<LogObject> removeTarget);
        public abstract AlbumObject getAlbum();
        public abstract void onFinished();
    }

    public static NewAlbumFragment newInstance(int sectionNumber, Chanel callback) {

        NewAlbumFragment fragment;
        switch (sectionNumber) {

            case 1:
                fragment = new AddPhotoFragment();
                break;
            default:
                fragment = new AddBuddyFragment();
                break;
        }
        // The callback is held only in a field, while the section number is also put in the
        // arguments, which the framework restores when it recreates a fragment.
        fragment.sectionNumber = sectionNumber;
        fragment.callback = callback;


        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Returns null unless a subclass overrides it.
     */
    public ArrayList<ToolbarController.ToolbarField> getToolbarFields(Context context) {
        return null;
    }

    public int getDefaultValue() {
        return getStoredValue(0);
    }

    /**
     * The key is prefKeyBase followed directly by the section number as text. For a base of 100
     * and section 1, the key is "1001", and defaultVal is returned when nothing is stored under
     * it.
     */
    public int getStoredValue(int defaultVal) {
        return StringUtil.getInt(StringUtil.newBuilder(StringUtil.newBuilder("")
                .append(prefKeyBase)
                .toString()).append(sectionNumber).toString(),defaultVal);
    }
}
