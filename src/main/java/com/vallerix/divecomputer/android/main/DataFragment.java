/*
 * A plain fragment that sets setRetainInstance(true), so its instance survives configuration
 * changes of its activity instead of being rebuilt.
 */
package com.vallerix.divecomputer.android.main;

import android.app.Fragment;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class DataFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
