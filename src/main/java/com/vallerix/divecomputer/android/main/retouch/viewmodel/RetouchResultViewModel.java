/*
 * Keeps the retouch screen's filter settings and share choice alive across configuration changes.
 * saveBitmap writes the image the user is currently seeing to the pictures folder, asks the media
 * scanner to pick it up, and then sets savedBitmap, which the activity observes to open the share
 * popup. shareBitmap later inserts that bitmap into MediaStore and sends it through the channel
 * held in shareType.
 */
package com.vallerix.divecomputer.android.main.retouch.viewmodel;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.vallerix.divecomputer.DiveroidActivity;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.common.FilterParams;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;

/**
 * State of the retouch result screen (activity_retouch_result) and its share popup
 * (popup_share_image): the red filter's parameters, saving, and the chosen share channel
 * (0 Facebook, 1 Instagram, 2 other apps).
 */
public class RetouchResultViewModel extends AndroidViewModel {
    public final FilterParams filterParams = new FilterParams();
    /**
     * Channel 0 is the starting choice until the popup changes it through setShareType.
     */
    public final ObservableInt shareType = new ObservableInt(0);
    // 저장이 끝난 이미지; 화면이 보고 공유 팝업을 연다
    public final MutableLiveData<Bitmap> savedBitmap = new MutableLiveData<>();

    public RetouchResultViewModel(@NonNull Application application) {
        super(application);
        // 결과 화면은 필터를 켠 상태로 시작한다
        filterParams.getEnabled().setValue(true);
    }

    public FilterParams getFilterParams() {
        return filterParams;
    }

    public ObservableInt getShareType() {
        return shareType;
    }

    public void setShareType(int type) {
        shareType.set(type);
    }

    // 필터가 적용된 이미지가 보이면 그것을, 아니면 원본을 DCIM/Diveroid 폴더에 저장
    public void saveBitmap(Bitmap original) {
        if (original == null) return;
        Bitmap bitmap = original;
        // Intensity 1 means the filtered image is on screen. The activity sets it to 0 while
        // Compare is held, so a save made then stores the original.
        Integer intensity = filterParams.getIntensity().getValue();
        // A recycled bitmap can no longer be written, so in that case the original is used
        // instead.
        if (filterParams.getFilteredBitmap() != null && !filterParams.getFilteredBitmap().isRecycled()
                && intensity != null && intensity == 1) {
            bitmap = filterParams.getFilteredBitmap();
        }
        Application app = getApplication();
        // picturesDir comes from MediaFileControl, so it is initialised before the path is built.
        if (!MediaFileControl.initialized) {
            MediaFileControl.initialize(app);
        }
        String path = MediaFileControl.picturesDir + "/" + MediaFileControl.newImageFileName();
        if (MediaFileControl.saveBitmap(path, bitmap) && new File(path).exists()) {
            // The scan request lets the gallery list the new file.
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            Toast.makeText(app, R.string.retouch_saved, Toast.LENGTH_SHORT).show();
            // LiveData.setValue must run on the main thread.
            savedBitmap.setValue(bitmap);
        } else {
            Toast.makeText(app, R.string.retouch_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void dismissPopupAndGoBack(PopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    // 고른 채널로 이미지를 보낸다: 0 페이스북, 1 인스타그램, 2 다른 앱(선택 창)
    public void shareBitmap(DiveroidActivity activity, Bitmap bitmap) {
        if (activity == null || bitmap == null) return;
        // Adds another copy of the bitmap to MediaStore and returns its content URI as a string,
        // or null when the insert fails.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Diveroid", null);
        if (uri == null) {
            Toast.makeText(activity, R.string.retouch_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        try {
            // Cases 0 and 1 send to one fixed app package; when that app is missing, startActivity
            // throws ActivityNotFoundException, which is caught below. Every other value, 2
            // included, opens the system chooser.
            switch (shareType.get()) {
                case 0:
                    intent.setPackage("com.facebook.katana");
                    activity.startActivity(intent);
                    break;
                case 1:
                    intent.setPackage("com.instagram.android");
                    activity.startActivity(intent);
                    break;
                default:
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                    break;
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
