/*
 * Hosts buddy tabs in a ViewPager: a buddy list and, unless started in buddy mode, an online email
 * search and an SNS search. onCreate reads the intent extras, creates the fragments, starts
 * loadBuddies, builds the toolbar from each fragment's fields and selects the starting tab, and
 * that selection drives selectTab. loadBuddies refills the shared buddies list from the cloud and
 * hands that same list to each fragment that exists; fragments call it again after a buddy
 * changes. Back presses go first to the listener that selectTab sets for the shown tab.
 */
package com.vallerix.divecomputer.android.more.buddylist;

import app.session.SessionHolder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.StringUtil;
import app.cloud.BuddyManager;
import app.cloud.FirebaseHelper;
import app.util.LifeControlActivity;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.BuddyObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.ToolbarController;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;

public class SearchOthersActivity extends LifeControlActivity {
    public String albumId;
    /**
     * Holds the tab shown before the running selectTab call, because it is updated only at the end
     * of that call.
     */
    public int currentTab;
    public int firstTabIndex = 0;
    /**
     * A single list object shared with the fragments, cleared and refilled in place by
     * loadBuddies.
     */
    public ArrayList<UserObject> buddies;
    public BuddyListFragment buddyFragment;
    public OnlineSearchFragment onlineFragment;
    public SnsSearchFragment snsFragment;
    public BuddyListFragment otherBuddyFragment;
    public ArrayList<UserObject> allBuddies;
    /**
     * Takes back presses in place of the default; when null, the superclass handles them.
     */
    public onKeyBackPressedListener keyBackPressedListener;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ToolbarController toolbarController;
    /**
     * When true, only the buddy list tab exists and onCreate never creates the search fragments.
     */
    public boolean buddyMode = false;
    public Toolbar toolbar;

    public interface onKeyBackPressedListener{
        public void onKeyBackPressed();
    }

    public void setKeyBackPressedListener(onKeyBackPressedListener listener) {
        this.keyBackPressedListener = listener;
        Log.d("TEST3", StringUtil.newBuilder("").append(this.keyBackPressedListener).toString());
    }

    /**
     * Shows the tab's toolbar field, sends back presses to its fragment and handles the keyboard.
     * The search tabs open it, and leaving the online tab (currentTab still 1) hides it there.
     * currentTab is written last because these checks read the previous tab.
     */
    public void selectTab(int tabIdx) {
        if (tabIdx == 0) {
            toolbarController.showField(buddyFragment.getToolbarTitleId());
            setKeyBackPressedListener(buddyFragment);
            buddyFragment.onShown();
            if (currentTab == 1) onlineFragment.hideKeyboard();
        } else if (tabIdx == 1) {
            toolbarController.showField(onlineFragment.getToolbarTitleId());
            setKeyBackPressedListener(onlineFragment);
            onlineFragment.showKeyboard();
        } else if (tabIdx == 2) {
            toolbarController.showField(snsFragment.getToolbarTitleId());
            setKeyBackPressedListener(snsFragment);
            snsFragment.showKeyboard();
            if (currentTab == 1) onlineFragment.hideKeyboard();
        }

        currentTab = tabIdx;
    }

    public String getAlbumId() {
        return albumId;
    }


    public ArrayList<UserObject> getBuddies() {
        return buddies;
    }

    /**
     * Selects firstTabIndex through the tab bar, so the normal tab-selected path updates the pager
     * and the toolbar.
     */
    public void selectInitialTab() {
        TabLayout.Tab tab = tabLayout.getTabAt(firstTabIndex);
        tab.select();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchothers);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);


        // isBuddyMode, AlbumId and FirstTabPosition come from the starting intent;
        // FirstTabPosition defaults to the buddy tab.
        buddyMode = getIntent().getBooleanExtra("isBuddyMode", false);
        allBuddies = SessionHolder.getBuddyList();


        albumId = getIntent().getStringExtra("AlbumId");
        firstTabIndex = getIntent().getIntExtra("FirstTabPosition", 0);
        buddies = new ArrayList<>();
        // The buddy fragment starts with the session's buddy list. The search fragments get
        // buddies later through loadBuddies.
        buddyFragment = BuddyListFragment.newInstance(0, 0, buddyMode, allBuddies);




        if (!buddyMode) {
            onlineFragment =OnlineSearchFragment.newInstance(1);
            snsFragment = SnsSearchFragment.newInstance(2);
        }
        // Loading starts before the fragments are attached. Its callback pushes buddies into
        // whichever fragments exist when it returns.
        loadBuddies();
        setSupportActionBar(toolbar);


        toolbarController = new ToolbarController(this, toolbar);

        // Fields from every created fragment go into one controller, and showField later switches
        // between them by each fragment's id.
        ArrayList<ToolbarController.ToolbarField> fields = new ArrayList<>();
        fields.addAll(buddyFragment.createToolbarFields(getApplicationContext(), toolbarController));
        if(!buddyMode) {
            fields.addAll(onlineFragment.createToolbarFields(getApplicationContext(), toolbarController));
            fields.addAll(snsFragment.createToolbarFields(getApplicationContext(), toolbarController));
        }

        // The initial field matches the starting tab. For the search tabs, back presses use the
        // default until selectTab sets a listener.
        if (firstTabIndex == 0) {
            toolbarController.setFields(fields, buddyFragment.getToolbarMenuId());
            setKeyBackPressedListener(buddyFragment);
        }
        else if (firstTabIndex == 1) {
            toolbarController.setFields(fields, onlineFragment.getToolbarMenuId());
            setKeyBackPressedListener(null);
        }
        else if (firstTabIndex == 2) {
            toolbarController.setFields(fields, snsFragment.getToolbarMenuId());
            setKeyBackPressedListener(null);
        }




        // The pager has three pages without buddy mode and one with it. An offscreen limit of 2
        // keeps all three pages alive while switching.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), !buddyMode ? 3 : 1));
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


            // The pager moves to the tab first, then selectTab updates the toolbar, back handling
            // and keyboard.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("SearchOthersActivity", "onTabSelected");
                viewPager.setCurrentItem(tab.getPosition());
                selectTab(tab.getPosition());
            }
        });
        // Selecting the starting tab here runs the same listener path as a user's tap.
        TabLayout.Tab tab = tabLayout.getTabAt(firstTabIndex);
        if (tab != null) tab.select();
    }

    /**
     * Each result replaces the list content and leaves out entries with the OFFLINE_NOUID id.
     * Because the same list object goes to the fragments, references they already hold stay valid.
     */
    public void loadBuddies() {
        BuddyManager.getInstance().loadAllUsers(new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot dataSnapshot) {
                buddies.clear();
                for (DataSnapshot value : dataSnapshot.getChildren()) {
                    BuddyObject buddyVO = value.getValue(BuddyObject.class);
                    UserObject buddy = new UserObject(buddyVO);

                    if (!buddy.getUid().equals("OFFLINE_NOUID")) buddies.add(buddy);
                }
                if (buddyFragment != null) buddyFragment.setBuddies(buddies);
                if (otherBuddyFragment != null) otherBuddyFragment.setBuddies(buddies);
                if (onlineFragment != null) onlineFragment.setExistingBuddies(buddies);
                if (snsFragment != null) snsFragment.setExistingBuddies(buddies);
            }

            @Override
            public void onError(@NonNull DatabaseError databaseError) {
                // Failures log and show a short toast, and the buddies list keeps its previous
                // content.
                Log.e("SearchOthersActivity", databaseError.getMessage());
                Toast.makeText(SearchOthersActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result of request 9051 starts a reload, whatever the result code.
        if (requestCode == 9051) {
            loadBuddies();
            UserObject modifiedUser = data != null ? data.getParcelableExtra("UserObject") : null;

        }
    }
    @Override
    public void onBackPressed() {
        // The current tab's listener takes the back press; with none set, the superclass handles
        // it.
        if (keyBackPressedListener != null)
            keyBackPressedListener.onKeyBackPressed();
        else super.onBackPressed();
    }
    /**
     * The View parameter fits a click-handler signature and is not used. Nothing happens if the
     * online fragment was never created.
     */
    public void onSearch(View view) {
        if (onlineFragment != null)
            onlineFragment.searchFromInput();
    }





    public void onCompleteSelect(android.view.View view) {
        buddyFragment.onCompleteSelect(view);
    }

    /**
     * Hands out the fragments built in onCreate. A fragment is created here only if its field is
     * still null, and that new fragment then also takes back presses.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        public int pageCount;
        public String[] titles;

        public TabPagerAdapter(FragmentManager manager, int pageCount) {
            super(manager);
            this.pageCount = pageCount;
            // All three titles always exist, while pageCount limits how many pages the pager asks
            // for.
            titles = new String[]{getString(R.string.buddy),
                    getString(R.string.online),
                    getString(R.string.SNS)};
        }

        @Override
        public Fragment getItem(int i) {
            Fragment getFragment = null;

            switch (i) {
                case 0:
                    if (buddyFragment == null) {
                        buddyFragment = BuddyListFragment.newInstance(0,0,false,null);
                        setKeyBackPressedListener(buddyFragment);
                    }
                    getFragment = buddyFragment;
                    break;
                case 1:
                    if (onlineFragment == null) {
                        onlineFragment = OnlineSearchFragment.newInstance(1);
                        setKeyBackPressedListener(onlineFragment);
                    }
                    getFragment =onlineFragment ;
                    break;
                case 2:
                    if (snsFragment == null) {
                        snsFragment =SnsSearchFragment.newInstance(2);
                        setKeyBackPressedListener(snsFragment);
                    }
                    getFragment = snsFragment;
                    break;
            }
            return getFragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
