package com.vallerix.divecomputer.android.main.retouch.viewmodel;

import android.widget.CompoundButton;

import androidx.lifecycle.ViewModel;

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
        if (fragment == null || fragment.getActivity() == null) return;
        fragment.checkStoragePermission();
        fragment.openImagePicker();
    }

    // 자동 색 보정 스위치: 설정을 저장하고 이벤트를 보낸다. 켜진 필터는 다음 MediaLoader.init 때 로드된다
    public void onAutoColorChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferenceHelper.init(buttonView.getContext());
        SharedPreferenceHelper.instance.putBoolean("TRUE_FILTER_AUTO_FILTERING", isChecked);
        if (!isChecked) {
            MediaLoader.DataHandler.autoFiltering = false;
        }
        AnalyticsWrapper analytics = AnalyticsWrapper.getInstance(buttonView.getContext());
        if (analytics != null) {
            analytics.bundleFor("TRUE_COLOR_AUTO_COLORECTION").putBoolean("AUTO_FILTERING", isChecked);
            analytics.logEvent("TRUE_COLOR_AUTO_COLORECTION", true);
        }
    }
}
