/*
 * First step of the new-trip wizard: a stepper fragment that collects a trip's period, title,
 * location and cover image and writes them into the TripObject it takes from the host
 * NewTripActivity. In edit mode it fills the fields from the existing trip. It lets the user pick
 * a cover from the gallery, and when the trip has no location text it takes one location fix and
 * reverse-geocodes it into an address. setTripDates fills the period. validateInput is the gate
 * for the stepper: it requires a period, copies location and title into the trip, and its result
 * is passed to the attached OnWizardListener.
 */
package com.vallerix.divecomputer.android.main.logbooks.stepfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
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

import com.android.volley.Response;
import app.geocode.GeocodeClient;
import app.login.AppUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.NewTripActivity;
import com.vallerix.divecomputer.android.main.logbooks.OnWizardListener;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewTripStep1 extends Fragment implements Step {
    public TextView locationView;
    public TextView periodView;
    public TextView titleView;
    public ImageView coverView;

    @Nullable
    public OnWizardListener wizardListener;

    /**
     * Obtained from the host activity in onCreate; every edit made by this fragment goes into it,
     * so it must be set before onCreateView runs.
     */
    public TripObject trip;

    public LocationManager locationManager;
    /**
     * Last listener passed to startLocationUpdates, kept so stopLocationUpdates can remove it.
     */
    public LocationListener locationListener;

    /**
     * Set together with coverImgSet once Glide delivers a gallery pick; a cover loaded in edit
     * mode through MediaLoader leaves both untouched.
     */
    public Bitmap coverBitmap = null;
    public boolean coverImgSet = false;
    public NewTripStep1() {
    }

    public static NewTripStep1 newInstance() {
        NewTripStep1 fragment = new NewTripStep1();
        Bundle args = new Bundle();
        args.putInt("section_number", 0);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs locationManager from onCreate. Updates are requested only while the GPS provider is
     * enabled, and the listener is registered on the network provider with zero minimum time and
     * distance. A missing location permission surfaces as SecurityException and is only logged.
     */
    public void startLocationUpdates(LocationListener listener) {
        locationListener = listener;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Removes the stored listener whenever one was set, whether or not GPS is still enabled.
     */
    public void stopLocationUpdates() {
        if (locationListener != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public VerificationError verifyStep() { // implement Step interface method
        // Under the stepper's contract a null error lets the wizard advance; a non-null error
        // keeps it on this step.
        return (validateInput()) ? null : new VerificationError("not available in NewTripStep1");
    }

    @Override
    public void onSelected() {
        if (wizardListener != null) {

            // Runs validateInput again on each selection, so the trip picks up the current
            // location and title, or an empty period shakes and toasts.
            wizardListener.setVerificationFailed(validateInput());

        }
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public boolean isCoverImgSet(){
        return coverImgSet;
    }

    public boolean validateInput() {
        boolean result;
        String toastString = "";
        // Only the period is checked; location and title may be empty.
        if (periodView.getText().length() == 0) {
            periodView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_error));
            toastString = getString(R.string.new_trip_step1_period_warning);
            result= false;
        } else {
            result=true;
        }

        // Only a valid step writes location and title into the trip, so a rejected step leaves the
        // trip's earlier values in place.
        if (result) {// success
            trip.setTripLocation(locationView.getText().toString());
            Log.d("TEST","="+trip.getTripLocation());
            // Appending an empty string turns the CharSequence into a String.
            trip.setTripTitle(titleView.getText()+""); // trip title final
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        } else {
            showToast(toastString);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled pick is ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                // Request code sent by onSetCoverImg.
                case 9031:
                    Log.d("ImageLoad", "iscalled");
                    // The picked content URI is turned into a file path before it is loaded into
                    // coverView.
                    MediaFileControl.loadImage(coverView, getContext(),
                            MediaFileControl.getRealPathFromUri(data.getData(), getContext()),
                            new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    coverImgSet = true;
                                    coverBitmap = resource;
                                    // Returning false leaves the event unconsumed, so Glide still
                                    // hands the bitmap to the target; the flag and bitmap stay
                                    // available through the getters.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                            Target<Bitmap> target, boolean isFirstResource) {
                                    // A failed load keeps whatever cover state was there before.
                                    return false;
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnWizardListener) {
            wizardListener = (OnWizardListener) context;

            // Starts the wizard in a not-failed state before any view exists.
            wizardListener.setVerificationFailed(false);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The cast requires the host to be NewTripActivity; onCreateView and validateInput rely on
        // trip being set here.
        trip=((NewTripActivity)getActivity()).getTrip();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_newtrip_step1, container, false);
        // 위젯 초기화
        locationView=rootView.findViewById(R.id.tv_location);

        periodView=rootView.findViewById(R.id.tv_period);
        titleView=rootView.findViewById(R.id.et_title);
        coverView=rootView.findViewById(R.id.iv_coverimg);


        // In edit mode 2 the fields are filled from the existing trip, with the period shown as
        // start~end.
        if(NewTripActivity.editMode==2){

            locationView.setText(trip.getTripLocation());
            periodView.setText(trip.getStartStringInGUI()+"~"+trip.getEndStringInGUI());
            titleView.setText(trip.getTripTitle());
            MediaLoader.load(getContext(),coverView,null,new MediaLoader.DataHandler(trip.getCoverImgFileName(), false, 3));
        }
        if (wizardListener != null) {
            // Validation runs right after the fields are filled, so in edit mode the trip already
            // holds the shown location and title. An empty period triggers the shake and warning
            // toast as soon as the view is created.
            wizardListener.setVerificationFailed(validateInput());
        }

        // A location lookup starts only when the trip has no location text, so a trip being edited
        // keeps its stored one.
        if(trip.getTripLocation().equals("")) {

            final Context appContext = getContext().getApplicationContext();
            // Define a listener that responds to location updates
            LocationListener locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    // Stops after the first fix so only one geocoding request is made per view.
                    stopLocationUpdates();
                    final double latitude = location.getLatitude();
                    final double longitude = location.getLongitude();
                    trip.setTripLatitude(latitude);
                    trip.setTripLongitude(longitude);

                    // geocode location
                    GeocodeClient.initCaches(appContext);

                    Response.Listener<String> listener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String status = json.getString("status");
                                if (status.equals("OK")) {
                                    JSONArray results = json.getJSONArray("results");
                                    // Only the first result's formatted address is used; an empty
                                    // results array throws inside the try and is only logged.
                                    JSONObject result = (JSONObject) results.get(0);
                                    final String currentLocation = result.getString("formatted_address");

                                    // The reply arrives asynchronously. The address is applied
                                    // only while the fragment is resumed, because its views may be
                                    // gone otherwise. A reply that arrives at any other time is
                                    // dropped from both the trip and the label.
                                    if(NewTripStep1.this.isResumed()){
                                        NewTripStep1.this.setTripLocation(currentLocation);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    new GeocodeClient(appContext)
                            .geocode(latitude, longitude, false, listener);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {}

                public void onProviderEnabled(String provider) {}

                public void onProviderDisabled(String provider) {}
            };
            startLocationUpdates(locationListener);
        }



        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the location listener along with the views, so no fix arrives after locationView
        // is gone.
        stopLocationUpdates();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public void onSetCoverImg(@Nullable View v) {

        //앨범으로 이동
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to image items
        galleryIntent.setType("vnd.android.cursor.dir/image");


        // The chosen image comes back in onActivityResult under this same request code.
        startActivityForResult(galleryIntent, 9031);

    }
    public void onSetLocation(@Nullable View v) {
        AppUtils.isNetworkConnected(getActivity());
    }
    public void showToast(String message)
    {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Each date is expected as a date part, a space, then anything else. The date part is split on
     * '-' into three fields and shown dot-separated; for example, Y-M-D hh:mm becomes Y.M.D. A
     * date part with fewer than three dash fields throws ArrayIndexOutOfBoundsException. The full
     * strings, time included, are stored in the trip.
     */
    public void setTripDates(String startDate, String endDate){
        // show the period in small caption box
        String s[] = startDate.split(" ");
        String[] d=s[0].split("-");
        String startString = String.format("%s.%s.%s",d[0], d[1], d[2]);

        s = endDate.split(" ");
        d=s[0].split("-");
        String endString = String.format("%s.%s.%s",d[0], d[1], d[2]);
        periodView.setText(startString+" ~ "+endString);

        trip.setTripStartDate(startDate);
        trip.setTripEndDate(endDate);
    }
    /**
     * Keeps the trip and the label in step; the geocoding reply calls this.
     */
    public void setTripLocation(String currentLocation){


        trip.setTripLocation(currentLocation);
        locationView.setText(currentLocation);
    }
    @Override
    public void onError(@NonNull VerificationError error) {

    }

    @Override
    @StringRes
    public int getName() { // implement Step Interface
        return R.string.new_trip_step1_title;
    }
}
