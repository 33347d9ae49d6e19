package com.vallerix.divecomputer.android.main.retouch.viewmodel;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModel;

import org.opencv.android.OpenCVLoader;

import app.analytics.AnalyticsWrapper;

import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.retouch.RetouchFragment;

/**
 * Actions of the retouch tab (fragment_retouch): the second button and the auto colour switch.
 */
public class RetouchViewModel extends ViewModel {

    // 두 번째 버튼: 저장소 권한을 확인하고 갤러리의 사진을 고른다
    public void onSecondButtonClicked(RetouchFragment fragment) {
        // Nothing is done once the fragment has no activity.
        if (fragment == null || fragment.getActivity() == null) return;
        fragment.checkStoragePermission();
        // The picker opens in the same call, right after checkStoragePermission returns.
        fragment.openImagePicker();
    }

    // 자동 색 보정 스위치: 설정을 저장하고 필터를 켜거나 끄고 이벤트를 보낸다
    public void onAutoColorChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferenceHelper.init(buttonView.getContext());
        SharedPreferenceHelper.instance.putBoolean("TRUE_FILTER_AUTO_FILTERING", isChecked);
        // MediaLoader.init loads the filter once per process; the switch turns it on or off now
        MediaLoader.DataHandler.autoFiltering = isChecked && OpenCVLoader.initDebug();
        AnalyticsWrapper analytics = AnalyticsWrapper.getInstance(buttonView.getContext());
        // Analytics may be unavailable; the setting is still saved and applied.
        if (analytics != null) {
            analytics.bundleFor("TRUE_COLOR_AUTO_COLORECTION").putBoolean("AUTO_FILTERING", isChecked);
            analytics.logEvent("TRUE_COLOR_AUTO_COLORECTION", true);
        }
    }
}
