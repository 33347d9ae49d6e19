/*
 * Dialog that shows a published log's share link and, when media remain to be uploaded, walks the
 * user through starting MediaUploadService and following its progress. uploadState drives the
 * screens: 0 is the continue layout with copy and share buttons, 1 is the upload prompt in
 * step1Layout, and 2 is the progress view in step2Layout once the service has started.
 * showUploadStep sets state 1 before showing, and onCreate, which runs on the first show, reads
 * the state to pick the opening layout. Afterwards the button listeners, onBackPressed and the
 * upload callbacks fade between layouts and update the state. Dismissing clears
 * LogShareManager.mergedMedia.
 */
package com.vallerix.divecomputer.android.main.logbooks;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.login.AppUtils;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.popup.DiveroidPopup;
import com.vallerix.divecomputer.firebaseStorage.MediaUploadService;
import com.stepstone.stepper.util.AnimationUtil;

import java.util.Locale;

public class LogSharePopup extends Dialog {

    public Context context;
    public int uploadState = 0;
    public String shareUrl;
    public int itemCount;
    public View continueLayout;
    public TextView continuePreviousText;
    public View step1Layout;
    public View step2Layout;

    public ProgressBar progressBar;
    public TextView restPhotoText;
    public TextView copyLinkButton;
    public TextView snsShareButton;
    public TextView skipButton;
    public TextView uploadNowButton;
    public TextView cancelButton;
    public TextView shareUrlText;
    public TextView shareUrlSecondaryText;

    /**
     * Only stores the arguments; views are looked up in onCreate, so every view field stays null
     * until the dialog is first shown.
     */
    public LogSharePopup(@NonNull Context _context, int _itemCount, String _shareUrl) {
        super(_context);
        itemCount = _itemCount;

        shareUrl = _shareUrl;
        context = _context;
    }

    public void updateProgress(int totalCount, int uploadedItemCount) {
        // restPhotoText is null before onCreate, so early calls are ignored, and a zero total
        // leaves the views unchanged. Progress is a whole percentage: 3 of 8 uploaded gives 0.375
        // × 100 = 37.5, truncated to 37, and the text reads 3 / 8 followed by the unit string.
        if (totalCount != 0 && restPhotoText != null) {
            progressBar.setProgress((int) (((float)uploadedItemCount / (float )totalCount) * 100));
            restPhotoText.setText(String.format(Locale.ENGLISH, "%d / %d %s", uploadedItemCount, totalCount, getContext().getString(R.string.popup_media_upload_request_uploadprogress_unit)));
        }
    }

    public final String getLocalizedString(int id) {
        return context.getString(id);
    }

    /**
     * Stops MediaUploadService only if it is running, using the application context for the check
     * and the intent.
     */
    public void stopUploadService() {
        if (AppUtils.isServiceRunning(context.getApplicationContext(), MediaUploadService.class)) {
            Intent intent = new Intent(context.getApplicationContext(), MediaUploadService.class);
            context.stopService(intent);
        }
    }

    /**
     * Sends the link as plain text through the system chooser, then closes the dialog, which also
     * clears the merged media list.
     */
    public final void shareLink(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        intent.putExtra(Intent.EXTRA_SUBJECT, "Logbook");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, "Share link!"));
        dismiss();
    }

    /**
     * Returns true when an upload was started or the mobile-data prompt was shown. Returns false
     * when offline, or when on Wi-Fi the service is already running. The caller uses the result to
     * decide whether to show the progress view.
     */
    public boolean startMediaUpload() {
        if(!AppUtils.isNetworkConnected(context)){
            Toast.makeText(context, getLocalizedString(R.string.imgupload_networkerror), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (AppUtils.isWifiConnected(context)) {
            if(!AppUtils.isServiceRunning(context ,MediaUploadService.class)){
                Intent startIntent = new Intent(context.getApplicationContext(), MediaUploadService.class);
                // From Android O on, the service is started as a foreground service; earlier
                // versions use startService.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(startIntent);
                } else {
                    context.startService(startIntent);
                }

                return true;
            }else{
                return false;
            }
        } else {
            // Off Wi-Fi the user is asked first: the left button leaves the progress view, and the
            // right one starts the service with the DATAUSE action, which the Wi-Fi path does not
            // set.
            new DiveroidPopup(context).setListener(new DiveroidPopup.Listener() {
                @Override
                public void onLeftBtn(View v)
                {
                    hideStepView(step2Layout);
                }

                @Override
                public void onRightBtn(View v) // upload over mobile data
                {
                    if(!AppUtils.isServiceRunning(context ,MediaUploadService.class)){
                        Intent startIntent = new Intent(context.getApplicationContext(), MediaUploadService.class);
                        startIntent.setAction("DATAUSE");
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            context.startForegroundService(startIntent);
                        } else {
                            context.startService(startIntent);
                        }
                    }
                }
            }).setTitleText(getLocalizedString(R.string.imgupload_title))
                    .setSubtitleText(getLocalizedString(R.string.imgupload_subtitle))
                    .show();
            // Returns true while the prompt is still open, so the progress view is already showing
            // if the user accepts.
            return true;
        }

    }

    /**
     * Must run before the first show so onCreate opens on the upload prompt.
     */
    public void showUploadStep() {
        uploadState = 1;
        show();

    }

    public void showShareChoice() {
        uploadState = 0;
        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing here covers copy, share and every other path that ends in dismiss.
        LogShareManager.mergedMedia = null;
    }

    /**
     * Called from the upload listener; shows the continue layout with a completion message and
     * sets state 0 so back closes the dialog. showUploadFailed does the same with a failure
     * message.
     */
    public void showUploadComplete() {
        continuePreviousText.setVisibility(View.VISIBLE);
        continuePreviousText.setText(getLocalizedString(R.string.popup_media_upload_complete_body_with_shareURL));

        AnimationUtil.fadeViewVisibility(step2Layout, View.GONE, true);
        AnimationUtil.fadeViewVisibility(continueLayout, View.VISIBLE, true);
        uploadState = 0;
    }

    public void showUploadFailed() {
        continuePreviousText.setVisibility(View.VISIBLE);
        continuePreviousText.setText(getLocalizedString(R.string.popup_media_upload_fail_body_with_shareurl));

        AnimationUtil.fadeViewVisibility(step2Layout, View.GONE, true);
        AnimationUtil.fadeViewVisibility(continueLayout, View.VISIBLE, true);
        uploadState = 0;
    }

    @Override
    public void onBackPressed() {
        // States 0 and 1 fall through to the dialog's default back handling. State 2, set once the
        // upload has started, instead returns to the continue layout and stops the service.
        if (uploadState == 0) {
            super.onBackPressed();
        } else if (uploadState == 1) {
            super.onBackPressed();
        } else {
            View currentStep = step2Layout;
            continuePreviousText.setVisibility(View.GONE);
            AnimationUtil.fadeViewVisibility(currentStep, View.GONE, true);
            AnimationUtil.fadeViewVisibility(continueLayout, View.VISIBLE, true);
            uploadState = 0;
            stopUploadService();
        }

    }

    /**
     * Runs on first show: inflates the layout, binds the views and listeners, and picks the
     * opening screen from uploadState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_logshare);

        // A touch outside the dialog does not close it; back is handled by onBackPressed.
        setCanceledOnTouchOutside(false);

        continueLayout = findViewById(R.id.layout_share_continue);
        step1Layout = findViewById(R.id.layout_step1);
        step2Layout = findViewById(R.id.layout_step2);

        progressBar = findViewById(R.id.progress_bar);

        continuePreviousText = findViewById(R.id.continue_previous_state);
        restPhotoText = findViewById(R.id.share_rest_photo);

        shareUrlText = findViewById(R.id.share_url);
        shareUrlSecondaryText = findViewById(R.id.share_url0);
        copyLinkButton = findViewById(R.id.btn_share_log_copy);
        snsShareButton = findViewById(R.id.btn_share_log_sns);

        skipButton = findViewById(R.id.btn_upload_skip);
        uploadNowButton = findViewById(R.id.btn_upload_now);

        cancelButton = findViewById(R.id.cancel_upload);

        shareUrlText.setText(shareUrl);
        shareUrlSecondaryText.setText(shareUrl);

        // Any state other than 0 opens on the upload prompt with the progress view hidden.
        if (uploadState == 0) {
            continueLayout.setVisibility(View.VISIBLE);
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
        } else {
            continueLayout.setVisibility(View.GONE);
            step1Layout.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.GONE);
        }

        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("logbook share link", shareUrl);
                clipboard.setPrimaryClip(clip);
                dismiss();
            }

        });

        snsShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLink(shareUrl);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStepView(step1Layout);
            }
        });

        uploadNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the prompt fades into the progress view, and state 2 makes back stop
                // the service; on failure the continue layout returns.
                if (startMediaUpload()) {
                    AnimationUtil.fadeViewVisibility(step1Layout, View.GONE, true);
                    AnimationUtil.fadeViewVisibility(step2Layout, View.VISIBLE, true);

                    uploadState = 2;
                } else {
                    hideStepView(step1Layout);
                }
            }
        });

        // Cancel returns to the continue layout and stops the service.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStepView(step2Layout);
                stopUploadService();
            }
        });

        // Shows 0 / itemCount before any upload; with itemCount 0 updateProgress leaves the text
        // unchanged.
        updateProgress(itemCount, 0);
        // Any upload service still running when the dialog is created is stopped here.
        stopUploadService();
    }

    @Override
    public void show() {
        try{
            super.show();
        }catch(Exception e){
            //WindowManager$BadTokenException will be caught and the app would not display
            // the 'Force Close' message
        }
    }

    /**
     * Fades the given layout out and the continue layout in, hides the status text and sets state
     * 0.
     */
    public final void hideStepView(View layout) {
        continuePreviousText.setVisibility(View.GONE);
        AnimationUtil.fadeViewVisibility(layout, View.GONE, true);
        AnimationUtil.fadeViewVisibility(continueLayout, View.VISIBLE, true);
        uploadState = 0;
    }




}
