/*
 * Runs the first album wizard step. The user enters a title, sees a date period and picks a cover
 * image for the AlbumObject taken from NewAlbumActivity in onCreate. onCreateView fills the fields
 * from that album and shows either the stored cover or a bitmap picked earlier. onSetCoverImg
 * starts a gallery pick, and onActivityResult loads the chosen image into the cover view.
 * validateInput gates the wizard through verifyStep and writes the title into the album, while
 * setPeriod stores the start and end as strings and as epoch milliseconds; album must be set
 * before onCreateView or any validation runs.
 */
package com.vallerix.divecomputer.android.main.sharerooms.stepfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.OnWizardListener;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewAlbumStep1 extends Fragment implements Step {



    /**
     * Album being edited; taken from NewAlbumActivity in onCreate and written by validateInput and
     * setPeriod.
     */
    public AlbumObject album;

    public ImageView coverImage;
    /**
     * Holds the picked cover once Glide delivers it; onCreateView shows it again instead of
     * loading the stored cover when the view is rebuilt.
     */
    public Bitmap coverBitmap = null;
    /**
     * Becomes true only after a picked image has finished loading, and this is what hasCoverImage
     * reports.
     */
    public boolean coverImageChanged = false;

    public TextView periodText;
    public TextView titleEdit;

    @Nullable
    public OnWizardListener wizardListener;

    public void showToast(String msg)
    {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * A null result lets the stepper move on, and an error with a fixed message blocks it; a
     * failing check also shows its toast and shake.
     */
    @Override
    public com.stepstone.stepper.VerificationError verifyStep() {
        if(!validateInput()){
            return new com.stepstone.stepper.VerificationError("not available in NewAlbumStep1");
        }else{
            return null;
        }
    }

    @Override
    public void onError(@NonNull com.stepstone.stepper.VerificationError error) {

    }

    @Override
    public void onSelected() {
        //update UI when selected
        if(wizardListener!=null)wizardListener.setVerificationFailed(validateInput());
    }

    @StringRes
    @Override
    public int getName() {
        return R.string.newshareroom_step1_title;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }
    public boolean hasCoverImage(){
        return coverImageChanged;
    }

    /**
     * Checks the title first and the period only when a title is present, so at most one field
     * shakes and one warning appears per call. On success the title is copied into the album and
     * the soft keyboard is hidden; on failure the album is left unchanged.
     */
    public boolean validateInput(){
        boolean isInputValid = true;
        String failedMessage ="";
        //validate all inputs in the editTexts
        String title = "" + titleEdit.getText();
        if(titleEdit.getText().length()==0) {
            isInputValid = false;
            failedMessage = getString(R.string.newshareroom_step1_title_warning);
            titleEdit.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_error));

        }else if(periodText.getText().length()==0) {
            isInputValid = false;
            failedMessage = getString(R.string.newshareroom_step1_period_warning);
            periodText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_error));
        }

        if(isInputValid){
            album.setTitle(title);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        }else showToast(failedMessage);
        return isInputValid;
    }
    /**
     * Puts section_number 0 in the arguments; the album itself comes from the activity, not from
     * these arguments.
     */
    public static NewAlbumStep1 newInstance() {
        Bundle args = new Bundle();
        args.putInt("section_number", 0);
        NewAlbumStep1 fragment = new NewAlbumStep1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Get the picked image for the cover
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 9031 is the request code onSetCoverImg uses, so only its gallery result is handled
            // here; data is read without a null check when the result is OK.
            if (requestCode == 9031) {

                //Get Realpath from URI
                Log.d("ImageLoad", "iscalled");
                // Resolves the content URI to a file path before handing it to the image loader.
                String path = MediaFileControl.getRealPathFromUri(data.getData(),getContext());
                MediaFileControl.loadImage(coverImage, getContext(), path, new RequestListener() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // On failure the cover fields keep their earlier values.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // The resource is cast to Bitmap, so the load has to deliver a bitmap.
                        return onBitmapLoaded(((Bitmap) resource));
                    }

                    public boolean onBitmapLoaded(Bitmap bitmap){
                        NewAlbumStep1.this.coverImageChanged = true;
                        NewAlbumStep1.this.coverBitmap = bitmap;
                        // Returning false lets Glide still put the image into the target view; the
                        // listener only records the bitmap.
                        return false;
                    }

                });

            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing OnWizardListener is kept, and its failed flag is cleared on
        // attach.
        if(context instanceof OnWizardListener){
            wizardListener = ((OnWizardListener) context);
            wizardListener.setVerificationFailed(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be NewAlbumActivity.
        NewAlbumActivity newAlbumAc = (NewAlbumActivity)getActivity();
        album = newAlbumAc.getAlbum();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newshareroom_step1, container, false);

        periodText = view.findViewById(R.id.tv_period);
        titleEdit = view.findViewById(R.id.et_title);
        coverImage = view.findViewById(R.id.iv_coverimg);

        titleEdit.setText(album.getTitle());
        // The period is shown only when a start string exists, as start and end joined by a tilde.
        if(album.getStartStringInGUI() != null )periodText.setText(album.getStartStringInGUI()+"~"+album.getEndStringInGUI());

        // With no picked bitmap, the album's stored cover file is loaded; otherwise the picked
        // bitmap is shown again without reloading.
        if(coverBitmap == null) MediaLoader.load(getContext(), coverImage, null, new MediaLoader.DataHandler(album.getCoverImgFileName(), false, 3));
        else coverImage.setImageBitmap(coverBitmap);
        // Runs validateInput on every view creation, so an empty title already triggers its toast
        // and shake at this point.
        if(wizardListener!=null)wizardListener.setVerificationFailed(validateInput());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onSetLocation(View view) {
    }

    public void onSetCoverImg(View view) {

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intent, 9031);

    }

    /**
     * Expects both strings in yyyy-MM-dd HH:mm:ss form. The date part before the space is split on
     * hyphens and shown as year.month.day, with start and end joined by " ~ ". The raw strings are
     * then stored in the album, and each is parsed in the device's default time zone into epoch
     * milliseconds.
     */
    public void setPeriod(String startString, String endString) {
        String[] startDate = startString.split(" ");
        String[] startTime = startDate[0].split("-");

        String[] endDate = endString.split(" ");
        String[] endTime = endDate[0].split("-");

        // A date part without three hyphen-separated pieces makes these index lookups throw before
        // anything is stored.
        String periodString = String.format("%s.%s.%s ~ %s.%s.%s",startTime[0],startTime[1],startTime[2],endTime[0],endTime[1],endTime[2]) ;
        periodText.setText(periodString);

        //java 시간계산
        album.setStartDate(startString);
        album.setEndDate(endString);

        DateFormat dateFormat;
        Date date;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = dateFormat.parse(album.getStartDate());
            long startmillis = date.getTime();
            album.setStartMillisecond(startmillis);

            date = dateFormat.parse(album.getEndDate());
            long endmillis = date.getTime();
            album.setEndMillisecond(endmillis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
