/*
 * Supplies the splash screen's view by inflating the fragment_splash layout with no further setup,
 * so the screen's look comes entirely from that layout.
 */
package com.vallerix.divecomputer.android.untilogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallerix.divecomputer.R;

public class SplashFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_splash, null);

        return rootView;
    }
}
