/*
 * Shows another user's profile together with their buddy relationship to the signed-in user, and
 * lets the user request, cancel, accept, reject or disconnect. loadBuddyInfo subscribes to the
 * user's record through UserSync. Each delivery fills in the profile fields, then reads the buddy
 * record through BuddyManager to derive the buddy state. Buttons do not act at once: each shows a
 * wait overlay, queues a StateCheck code in pendingAction and reloads. The queued action runs in
 * handlePendingAction only when the reloaded state still equals previousState; otherwise it is
 * dropped with a toast. The subscription is made in onResume and removed in onPause.
 */
package com.vallerix.divecomputer.android.more.buddylist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.cloud.BuddyManager;
import app.cloud.FirebaseHelper;
import app.cloud.UserSync;
import app.util.LifeControlActivity;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.BuddyObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.main.PhotoDetailActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BuddyInfoActivity extends LifeControlActivity {

    private static final String TAG = "BUDDY_INFO_ACTIVITY";

    /**
     * Reference to this activity, set in onCreate and used as the Context for toasts, popups and
     * intents from inner classes.
     */
    public BuddyInfoActivity self;
    public Toolbar toolbar;
    public ToolbarController toolbarController;

    public UserObject user;
    public Button actionButton;
    public TextView nameText;
    public TextView emailText;
    public TextView genderText;
    public TextView levelText;
    public TextView associationText;

    public CircleImageView profileImage;
    public LinearLayout oneButtonLayout;
    public LinearLayout twoButtonLayout;
    public RelativeLayout waitLayout;

    /**
     * Buddy state currently shown, using the codes listed above applyBuddyState; it drives which
     * action onOneBtn queues.
     */
    public int state = 0;
    /**
     * -1 means no state has been seen yet; loadBuddyInfo uses this to tell a first load from a
     * re-check after a button tap.
     */
    public int previousState = -1;
    /**
     * One of the StateCheck codes while an action waits for confirmation, or -1 when nothing is
     * queued.
     */
    public int pendingAction = -1;

    /**
     * Registration returned by UserSync; onPause removes it, and each loadBuddyInfo call replaces
     * it.
     */
    public ValueEventListener buddyListener;

    // Buddy states: 4 none, 1 request sent, 2 request received, 3 connected
    public void applyBuddyState(int state) {
        // Both button rows are hidden first, so at most one row is visible after the branches
        // below.
        oneButtonLayout.setVisibility(View.INVISIBLE);
        twoButtonLayout.setVisibility(View.INVISIBLE);

        // On the user's own profile both rows stay hidden, whatever the state.
        if (user.getUid().equals(FirebaseHelper.getInstance().getCurrentUser().getUid())) {
            Log.d(TAG, "ERE");
        }
        else if (state == 4) {
            oneButtonLayout.setVisibility(View.VISIBLE);

            actionButton.setText(R.string.request);
        }
        else if (state == 1) {
            oneButtonLayout.setVisibility(View.VISIBLE);

            actionButton.setText(R.string.request_cancel);
        }
        else if (state == 2) {
            twoButtonLayout.setVisibility(View.VISIBLE);
        }
        else if (state == 3) {
            oneButtonLayout.setVisibility(View.VISIBLE);

            actionButton.setText(R.string.disconnect);
        } else {
            // An unknown state is only logged and leaves both rows hidden.
            StringUtil.logValue("myDatabuddy state = ", state, "BUDDYINFO");
        }

        // Setting both fields means a later re-check compares against the state now on screen.
        this.state = state;
        this.previousState = state;
    }

    // Runs the action queued by a button once the buddy state is confirmed unchanged
    public void handlePendingAction() {
        // Each branch updates the local user's buddy state, calls BuddyManager and puts the user
        // in the result intent; reject, cancel and disconnect then close the screen, while accept
        // and request stay and redraw.
        if (pendingAction == StateCheck.RESPONSE_REJECT) {
            user.setBuddyState(4);
            BuddyManager.getInstance().rejectBuddy(user);
            getIntent().putExtra("UserObject", user);
            setResult(RESULT_OK, getIntent());
            waitLayout.setVisibility(View.GONE);
            finish();
        } else if (pendingAction == StateCheck.RESPONSE_ACCEPT) {
            Log.d("response", "myDatabuddy 수락");

            user.setBuddyState(3);
            BuddyManager.getInstance().setBuddyRejected(user);
            applyBuddyState(3);
            getIntent().putExtra("UserObject", user);
            setResult(RESULT_OK, getIntent());
            waitLayout.setVisibility(View.GONE);
        } else if (pendingAction == StateCheck.RESPONSE_REQUEST) {
            Log.d("response", "myDatabuddy 요청");

            user.setBuddyState(1);
            BuddyManager.getInstance().sendBuddyRequest(user);
            applyBuddyState(1);

            waitLayout.setVisibility(View.GONE);
            getIntent().putExtra("UserObject", user);
            setResult(RESULT_OK, getIntent());
        } else if (pendingAction == StateCheck.RESPONSE_CANCEL) {
            Log.d("response", "myDatabuddy 요청 취소");

            user.setBuddyState(4);
            BuddyManager.getInstance().removeBuddy(user);
            applyBuddyState(4);
            getIntent().putExtra("UserObject", user);
            setResult(RESULT_OK, getIntent());
            waitLayout.setVisibility(View.GONE);
            finish();
        } else if (pendingAction == StateCheck.RESPONSE_DISCONNECT) {
            Log.d("response", "myDatabuddy 친구 삭제");

            user.setBuddyState(4);
            applyBuddyState(4);
            BuddyManager.getInstance().removeBuddy(user);
            getIntent().putExtra("UserObject", user);
            setResult(RESULT_OK, getIntent());
            waitLayout.setVisibility(View.GONE);
            finish();
        }

        // Cleared after any branch so that later deliveries from the persistent listener do not
        // run the action again.
        pendingAction = -1;
    }

    public final void loadBuddyInfo() {
        final String userId = getIntent().getStringExtra("userID");

        FirebaseHelper.ValueCallback callback = new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                // The user object is replaced on every delivery, so the state set below always
                // applies to the newest copy.
                user = dataSnapshot.getValue(UserObject.class);
                BuddyManager.getInstance().listBuddies(userId, new FirebaseHelper.ValueCallback() {
                    @Override
                    public void onData(DataSnapshot dataSnapshot) {
                        BuddyObject buddyObject = dataSnapshot.getValue(BuddyObject.class);

                        // A missing buddy record means no relationship, state 4.
                        if (buddyObject == null) {
                            state = 4;
                        } else {
                            state = buddyObject.getBuddyState();

                            user.setBuddyState(state);

                            // When isDiff reports that the buddy record differs from the loaded
                            // user, acceptBuddy is called with the user.
                            if (buddyObject.isDiff(user)) {
                                BuddyManager.getInstance().acceptBuddy(user);
                            }
                        }

                        // Example: state 1 is shown, the user taps cancel (pendingAction 3) and
                        // the reload returns 1 again, so the cancel runs. If the reload returns 3
                        // instead, the toast appears and the screen redraws as connected. With
                        // nothing queued, a matching state makes handlePendingAction a no-op.
                        if (previousState != -1) {
                            if (previousState == state) {
                                handlePendingAction();
                            } else {
                                // The state changed underneath the user, so the queued action is
                                // dropped and the screen redraws; pendingAction is cleared.
                                pendingAction = -1;
                                Toast.makeText(self, BuddyInfoActivity.this.getString(R.string.buddyinfo_buddychange), Toast.LENGTH_SHORT).show();

                                user.setBuddyState(state);
                                applyBuddyState(state);
                                waitLayout.setVisibility(View.GONE);
                            }
                        } else {
                            user.setBuddyState(state);
                            applyBuddyState(state);
                        }

                        previousState = state;
                    }

                    @Override
                    public void onError(DatabaseError databaseError) {
                        // A failed buddy lookup falls back to state 4, so the screen offers a
                        // request.
                        user.setBuddyState(4);
                        state = user.getBuddyState();

                        applyBuddyState(state);

                        Log.e(TAG, databaseError.getMessage());
                    }
                });

                nameText.setText(user.getName());
                emailText.setText(user.getEmail());
                // The gender value indexes GENDER_LIST directly, without the bounds check applied
                // below.
                genderText.setText(UserObject.GENDER_LIST[user.getGender()]);

                // If either the association or the level is at or past its list's length, both
                // fields show entry 0. For example, association 7 against a list of 5 resets the
                // level text too, even when the level is valid.
                if (user.getDivingAssociation() >= UserObject.DVASSOCIATION_LIST.length
                        || user.getLevel() >= UserObject.LEVEL_LIST.length) {
                    associationText.setText(UserObject.DVASSOCIATION_LIST[0]);
                    levelText.setText(UserObject.LEVEL_LIST[0]);
                } else {
                    associationText.setText(UserObject.DVASSOCIATION_LIST[user.getDivingAssociation()]);
                    levelText.setText(UserObject.LEVEL_LIST[user.getLevel()]);
                }

                // Loads the cover image by uid, with the default profile drawable as placeholder
                // and no transition.
                MediaLoader.load(BuddyInfoActivity.this, profileImage, null, new MediaLoader.DataHandler(user.getUid(), user.getCoverImg(), true).setPlaceholder(R.drawable.default_profile).setUseTransition(false));
            }

            @Override
            public void onError(DatabaseError databaseError) {
                // If the user record fails before any user has loaded, the buttons are left
                // untouched.
                if (user != null) {
                    applyBuddyState(state);
                }
            }
        };

        buddyListener = UserSync.getInstance().listenToUserValue(userId, callback, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        setContentView(R.layout.activity_buddy_info);

        toolbar = findViewById(R.id.toolbar);
        nameText = findViewById(R.id.tv_name);
        emailText = findViewById(R.id.tv_email);
        genderText = findViewById(R.id.tv_gender);
        levelText = findViewById(R.id.tv_level);
        associationText = findViewById(R.id.tv_association);
        oneButtonLayout = findViewById(R.id.ll_one);
        twoButtonLayout = findViewById(R.id.ll_double);
        actionButton = findViewById(R.id.one_btn);
        profileImage = findViewById(R.id.imgv_profile);
        waitLayout = findViewById(R.id.wait_mini_layout);

        // Tapping the profile photo opens it full-screen through ProfilePhotoClickListener.
        profileImage.setOnClickListener(new ProfilePhotoClickListener(this));

        setSupportActionBar(toolbar);

        toolbarController = new ToolbarController(this, toolbar);
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();
        captions.add("");

        listeners.add(new ToolbarBackListener(this));
        fields.add(new ToolbarController.ToolbarField(21, listeners, captions, 0));
        toolbarController.setFields(fields, 0);

        // Starts each creation as a first load, so the first delivery only draws the state.
        previousState = -1;

        // Swallows touches while the wait overlay is shown
        waitLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    /**
     * Reject button of the two-button row, shown only for state 2; the rejection waits for the
     * reload to confirm the state.
     */
    public void onLeftBtn(View view) {
        waitLayout.setVisibility(View.VISIBLE);
        pendingAction = StateCheck.RESPONSE_REJECT;
        loadBuddyInfo();
    }

    /**
     * The queued action is picked from the shown state: 4 sends a request, 1 cancels it, and 3
     * first asks for confirmation in a popup. The popup is created on every tap but shown only for
     * state 3.
     */
    public void onOneBtn(View view) {
        waitLayout.setVisibility(View.VISIBLE);

        final DiveroidPopup popup = new DiveroidPopup(self);

        if (this.state == 4) {
            pendingAction = StateCheck.RESPONSE_REQUEST;
            loadBuddyInfo();
        } else if (this.state == 1) {
            pendingAction = StateCheck.RESPONSE_CANCEL;
            loadBuddyInfo();
        } else if (this.state == 3) {
            popup.setPopupType(12).setListener(new DiveroidPopup.Listener() {
                @Override
                public void onLeftBtn(View view) {
                    // Declining the disconnect popup hides the overlay without queuing anything.
                    waitLayout.setVisibility(View.GONE);
                }

                @Override
                public void onRightBtn(View view) {
                    pendingAction = StateCheck.RESPONSE_DISCONNECT;
                    loadBuddyInfo();
                }
            }).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The subscription ends when paused; onResume registers a new one through loadBuddyInfo.
        if (buddyListener != null) {
            FirebaseHelper.getInstance().removeListener(buddyListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBuddyInfo();
    }

    /**
     * Accept button of the two-button row; like reject, it is queued until the reload confirms the
     * state.
     */
    public void onRightBtn(View view) {
        waitLayout.setVisibility(View.VISIBLE);

        pendingAction = StateCheck.RESPONSE_ACCEPT;
        loadBuddyInfo();
    }

    /**
     * Codes stored in pendingAction; they are a separate numbering from the buddy state values.
     */
    public abstract class StateCheck {
        private static final int RESPONSE_ACCEPT = 1;
        private static final int RESPONSE_CANCEL = 3;
        private static final int RESPONSE_DISCONNECT = 4;
        private static final int RESPONSE_REJECT = 0;
        private static final int RESPONSE_REQUEST = 2;
    }

    /**
     * Opens the buddy's cover image read-only in PhotoDetailActivity, titled with their name; a
     * tap does nothing when the cover image string is empty.
     */
    private static class ProfilePhotoClickListener implements View.OnClickListener {
        public final BuddyInfoActivity activity;

        public ProfilePhotoClickListener(final BuddyInfoActivity that) {
            activity = that;
        }

        @Override
        public void onClick(final View view) {
            if (!activity.user.getCoverImg().equals("")) {
                Intent intent = new Intent(activity.self, PhotoDetailActivity.class);
                intent.putExtra("isReadOnly", true);
                intent.putExtra("toolbarTitle", activity.user.getName());
                intent.putExtra("mediaObject", new MediaObject(activity.user.getUid(), activity.user.getCoverImg(), 3));
                activity.self.startActivity(intent);
            }
        }
    }

    /**
     * Holds the profile screen for the popup listener ViewAsBuddyPopupListener, which reads the shown
     * buddy through activity.user.
     */
    private static class ViewAsBuddyPopupHost {
        public final BuddyInfoActivity activity;

        public ViewAsBuddyPopupHost(final BuddyInfoActivity that) {
            activity = that;
        }
    }

    /**
     * The right button sets FirebaseHelper's override user to the shown buddy's uid, read through
     * host; host starts null, so it must be assigned before that button is pressed. The left
     * button does nothing.
     */
    private static class ViewAsBuddyPopupListener implements DiveroidPopup.Listener {
        public ViewAsBuddyPopupHost host;

        public ViewAsBuddyPopupListener() {
        }

        @Override
        public void onLeftBtn(final View view) {
        }

        @Override
        public void onRightBtn(final View view) {
            FirebaseHelper.setOverrideUser(host.activity.user.getUid());
        }
    }

    /**
     * Sends toolbar back taps to the activity's onBackPressed.
     */
    private static class ToolbarBackListener implements View.OnClickListener {
        public final BuddyInfoActivity activity;

        public ToolbarBackListener(final BuddyInfoActivity that) {
            activity = that;
        }

        @Override
        public void onClick(final View view) {
            activity.onBackPressed();
        }
    }
}
