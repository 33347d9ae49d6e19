/*
 * Opens an image path passed by the starting intent, binds it with RetouchResultViewModel into
 * activity_retouch_result, and drives the shared FilterParams from the controls. The seek bar
 * writes the scale when a drag ends, the refresh button resets it to full, and the Compare label
 * flips intensity between 0 and 1 while pressed. Saving happens in the view model, whose
 * savedBitmap LiveData brings control back here to open the share popup. This activity owns that
 * popup and dismisses it on destroy.
 */
package com.vallerix.divecomputer.android.main.retouch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.opencv.android.OpenCVLoader;

import app.binding.ActivityRetouchResultBinding;
import app.binding.PopupShareImageBinding;

import com.vallerix.divecomputer.DiveroidActivity;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.main.retouch.viewmodel.RetouchResultViewModel;

/**
 * Shows a gallery image (extra IMAGE_URI_FROM_GALLERY, a file path) with the red filter; the seek
 * bar sets the filter level, "Compare" shows the original while pressed, Save stores the image and
 * opens the share popup. Started from NewMainActivity after the retouch tab's picker.
 */
public class RetouchResultActivity extends DiveroidActivity {
    public ActivityRetouchResultBinding binding;
    public RetouchResultViewModel viewModel;
    public PopupWindow sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 필터(ImageFilter)가 쓰는 OpenCV 라이브러리
        if (!OpenCVLoader.initDebug()) {
            Log.d("RetouchResultActivity", "OpenCV library not loaded");
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_retouch_result);
        viewModel = new ViewModelProvider(this).get(RetouchResultViewModel.class);
        // A lifecycle owner is needed so that LiveData used in the layout's expressions updates
        // the views.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        binding.setActivity(this);
        binding.setImageUrl(getIntent().getStringExtra("IMAGE_URI_FROM_GALLERY"));

        // 필터 강도: 1~100 → 0.01~1.0
        binding.filterScaleSeek.setMax(100);
        // Rounding matters here: 0.29 times 100 is 28.999999999999996 in double, which a plain
        // cast would cut to 28.
        binding.filterScaleSeek.setProgress((int) Math.round(viewModel.getFilterParams().getScale().getValue() * 100));
        binding.filterScaleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The scale changes only when the finger lifts, so a drag causes one filter update
            // rather than one per step. For example, releasing at 37 gives 0.37.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 0 is the filter's own default (full) strength: the lowest the bar gives is 0.01
                viewModel.getFilterParams().getScale().setValue(Math.max(1, seekBar.getProgress()) / 100.0);
            }
        });
        // setProgress does not call onStopTrackingTouch, so the scale is reset by hand as well.
        binding.seekRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.filterScaleSeek.setProgress(100);
                viewModel.getFilterParams().getScale().setValue(1.0);
            }
        });
        // 누르고 있는 동안 원본을 보여준다
        binding.txtCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        viewModel.getFilterParams().getIntensity().setValue(0);
                        // Consuming DOWN is what makes this view receive the matching UP or
                        // CANCEL.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Without a filtered bitmap the intensity stays 0, so the original stays
                        // on screen.
                        if (viewModel.getFilterParams().getFilteredBitmap() != null) {
                            viewModel.getFilterParams().getIntensity().setValue(1);
                        }
                        return true;
                }
                return false;
            }
        });
        // The view model sets this only after a successful save, and the null check skips an empty
        // value.
        viewModel.savedBitmap.observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                if (bitmap != null) {
                    showSharePopup(bitmap);
                }
            }
        });
    }

    public void showSharePopup(Bitmap bitmap) {
        // The popup is focusable (the last constructor argument) and fills the screen. Binding the
        // popup window and the view model lets the layout's buttons close it and share, and
        // executePendingBindings applies them before it is shown.
        PopupShareImageBinding popupBinding = PopupShareImageBinding.inflate(getLayoutInflater());
        sharePopup = new PopupWindow(popupBinding.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupBinding.setBitmap(bitmap);
        popupBinding.setPopupWindow(sharePopup);
        popupBinding.setActivity(this);
        popupBinding.setViewModel(viewModel);
        popupBinding.executePendingBindings();
        sharePopup.showAtLocation(binding.getRoot(), Gravity.CENTER, 0, 0);
    }

    public void onCloseClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity goes away would leak its window, so it is closed
        // first.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        super.onDestroy();
    }
}
