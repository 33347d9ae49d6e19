package com.vallerix.divecomputer.android.main.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.vallerix.divecomputer.android.main.adapter.MainViewPagerAdatper;

/**
 * State of the main screen (activity_new_main): the tab the pager shows.
 */
public class MainViewModel extends ViewModel {
    /**
     * Holds null until the first setSelectedTab.
     */
    public final MutableLiveData<MainViewPagerAdatper.MainTab> selectedTab = new MutableLiveData<>();

    public MutableLiveData<MainViewPagerAdatper.MainTab> getSelectedTab() {
        return selectedTab;
    }

    // 페이지가 바뀔 때 NewMainActivity가 호출
    public void setSelectedTab(MainViewPagerAdatper.MainTab tab) {
        // setValue must run on the main thread.
        selectedTab.setValue(tab);
    }
}
