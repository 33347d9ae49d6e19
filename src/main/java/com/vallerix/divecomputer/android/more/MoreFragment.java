package com.vallerix.divecomputer.android.more;

import app.session.SessionHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.more.buddylist.SearchOthersActivity;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The "more" tab of the main screen: the signed-in user's name, email and profile photo, and the
 * entries to the buddy list and the settings. A logout in the settings comes back as "isLogout";
 * the tab then leaves the signed-in screens for InitialActivity.
 */
public class MoreFragment extends Fragment {
    /**
     * Matched in onActivityResult to spot the settings screen's answer.
     */
    public static final int REQUEST_SETTING = 906;

    public TextView nameText;
    public TextView emailText;
    public CircleImageView profileImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Preloads the placeholders (the default profile photo) that MediaLoader shows.
        MediaLoader.init(getContext());

        nameText = view.findViewById(R.id.tv_name);
        emailText = view.findViewById(R.id.tv_email);
        profileImage = view.findViewById(R.id.imgv_profile);

        view.findViewById(R.id.ll_buddy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchOthersActivity.class);
                // Opens the search screen on its first tab.
                intent.putExtra("FirstTabPosition", 0);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.ll_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(new Intent(getContext(), SettingActivity.class), REQUEST_SETTING);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Names and the photo can change on other screens, so they are read again each time the tab
        // shows.
        UserObject user = SessionHolder.getCurrentUser();
        // With no signed-in user, the fields keep their layout values.
        if (user != null) {
            nameText.setText(user.getName());
            emailText.setText(user.getEmail());
            // The photo is keyed by uid and cover image, with default_profile until it loads. The
            // transition is off so the photo doesn't fade in again on every resume.
            MediaLoader.load(getContext(), profileImage, null, new MediaLoader.DataHandler(user.getUid(), user.getCoverImg(), true).setPlaceholder(R.drawable.default_profile).setUseTransition(false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with isLogout set leaves. Back from settings, or a missing extra,
        // keeps the tab.
        if (requestCode == REQUEST_SETTING && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("isLogout", false)) {
            Intent intent = new Intent(getContext(), InitialActivity.class);
            // Clearing the task means Back cannot return to the signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The activity is null once the fragment is detached.
            if (getActivity() != null) getActivity().finish();
        }
    }
}
