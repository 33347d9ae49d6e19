/*
 * Feeds a RecyclerView of trip cards from a shared list of TripObject, with one extra blank item
 * after the last trip. Each card's root view and its title view carry the same TripsHolder as tag,
 * and the click listeners and cover-image callbacks use it to find the current position and child
 * views. The owning TripListFragment steers behaviour: its viewMode decides whether a tap toggles
 * a trip's check mark or opens the log list, and a long press calls its startModify. In select
 * mode the constructor also asks it to gather the album's log ids. Tapping an empty title, or one
 * equal to a fixed string, opens a dialog whose text is written to the trip and passed to
 * TripSync.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.TripSync;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.TripObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.LogListActivity;
import com.vallerix.divecomputer.android.main.logbooks.TripListFragment;

import java.util.ArrayList;

public class TripListAdapter extends RecyclerView.Adapter {
    /**
     * The same list object the caller passed in, so changes the fragment makes to it and inserts
     * made by addTrip are seen by both sides.
     */
    public ArrayList<TripObject> trips;
    /**
     * Fixed at construction; when true each bound card also shows its selected-log count.
     */
    public boolean selectMode;
    public TripListFragment fragment;
    /**
     * Used only as the parent when inflating the title dialog's layout; set through
     * setRecyclerView.
     */
    public RecyclerView recyclerView;


    /**
     * Looks up the card's child views once per inflated card; the root must be a LinearLayout
     * because the constructor casts it.
     */
    public static class TripsHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;

        public LinearLayout selectLogInfoLayout;
        public TextView titleView, locationView, periodView, diveCountView, unitDiveView, selectLogCountView;
        public ImageView coverImage;
        public View gradiationView;
        public RelativeLayout checkBackground;

        public TripsHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view;
            selectLogInfoLayout = (LinearLayout) view.findViewById(R.id.ll_selectlog_Info);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            locationView = (TextView) view.findViewById(R.id.tv_location);
            periodView = (TextView) view.findViewById(R.id.tv_period);
            diveCountView = (TextView) view.findViewById(R.id.tv_divecount);
            unitDiveView = (TextView) view.findViewById(R.id.unit_dive);
            gradiationView = (View) view.findViewById(R.id.gradiation);
            selectLogCountView = (TextView) view.findViewById(R.id.tv_cnt_log_select);
            coverImage = (ImageView) view.findViewById(R.id.imgv_cover);
            checkBackground = (RelativeLayout) view.findViewById(R.id.rl_check_bg);
        }
    }


    /**
     * In select mode the fragment is asked for the album's log ids before any card is bound.
     */
    public TripListAdapter(TripListFragment frag, boolean mode, ArrayList<TripObject> tripList) {
        trips = tripList;
        selectMode = mode;
        fragment = frag;

        if (selectMode) {
            fragment.getAlbumLogIds();
        }

        // Stable ids come from getItemId, which returns trip IDs, so each listed trip needs a
        // distinct ID for items to be matched across notifyDataSetChanged.
        setHasStableIds(true);
    }


    /**
     * Inflates one card and attaches its listeners once; each listener reads the adapter position
     * from the holder at click time, so a recycled card acts on whichever trip it currently shows.
     */
    public TripsHolder createHolder(ViewGroup parent) {
        //inflate a new view and set it inside a handler object
        LinearLayout itemLayout = (LinearLayout)
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_trips, parent, false);

        TripsHolder handler = new TripsHolder(itemLayout);
        // The tag lets listeners and the image-load callbacks get from a view back to its holder.
        itemLayout.setTag(handler);
        itemLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // In viewMode 1 a tap flips the trip's checked flag and the check overlay
                // directly, without rebinding the card.
                if (fragment.viewMode == 1) {
                    TripsHolder holder = (TripsHolder) view.getTag();
                    int position = holder.getAdapterPosition();
                    // NO_POSITION occurs when the item was removed or the data changed but has not
                    // been laid out again; the tap is then ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    boolean isChecked = !trips.get(position).isChecked();
                    trips.get(position).setChecked(isChecked);
                    // Called after the flag changes so the fragment's selection buttons reflect
                    // the new state.
                    fragment.updateSelectionButtons();
                    if (isChecked) {
                        holder.checkBackground.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBackground.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // In any other view mode the tapped trip is passed to LogListActivity, and its
                    // result returns to the fragment under request code 904.
                    Intent goLogListIntent = new Intent(fragment.getContext(), LogListActivity.class);
                    TripsHolder holder = (TripsHolder) view.getTag();
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    goLogListIntent.putExtra("TripObject", trips.get(position));
                    // In album mode the log list edits the album's whole selection and returns it.
                    if (fragment.fromAlbum) goLogListIntent.putExtra("myLogsInAlbum", new ArrayList<String>(fragment.albumLogIds));
                    fragment.startActivityForResult(goLogListIntent, 904);
                }
            }
        });

        itemLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.startModify();

                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            }
        });


        handler.titleView.setOnClickListener(new OnClickListener() {

            // Set on each qualifying click to the tapped title so the OK handler knows which view
            // to update; each holder gets its own listener, hence its own field.
            TextView titleView;

            @Override
            public void onClick(View view) {

                TextView aliasTextView = (TextView) view;

                // The dialog opens only when the title is empty or equals one of two fixed
                // strings; a tap on any other title does nothing.
                if (aliasTextView.getText().toString().equals("") || aliasTextView.getText().toString().equals("(Edit Title)") || aliasTextView.getText().toString().equals("\uC81C\uBAA9\uC744 \uD3B8\uC9D1\uD574\uC8FC\uC138\uC694")) {
                    titleView = aliasTextView;
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.getContext(), R.style.AppCompatAlertDialogStyle);
                    LayoutInflater inflater = fragment.getLayoutInflater();
                    // The parent only supplies layout parameters; with attachToRoot false the
                    // dialog view is not added to the list.
                    View customDialogView = inflater.inflate(R.layout.alertdialog_mypage, recyclerView, false);

                    builder.setView(customDialogView);
                    final EditText nameEdit = (EditText) customDialogView.findViewById(R.id.name);
                    TextView titleEdit = (TextView) customDialogView.findViewById(R.id.title);

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //hide keyboard
                            if (fragment.getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                            }

                        }
                    });
                    nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                    titleEdit.setText(R.string.enter_contact_name);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The view text is changed before the position check, so it updates
                            // even if the item has left the adapter; the holder comes from the tag
                            // set after this listener is attached.
                            titleView.setText(nameEdit.getText().toString());
                            TripsHolder holder = (TripsHolder) titleView.getTag();
                            int position = holder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) return;
                            trips.get(position).setTripTitle(nameEdit.getText().toString());
                            // The local TripObject is updated first, then handed to TripSync with
                            // a null second argument.
                            TripSync.getInstance().setTripTitle(trips.get(position), null);

                            //hide keyboard
                            if (fragment.getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                            }
                        }
                    });

                    builder.show();
                    // Focus goes to the field first so the forced keyboard types into it.
                    nameEdit.requestFocus();
                    //show keyboard
                    if (fragment.getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }

            }
        });
        // Shares the root's holder so the dialog's OK handler can find the card's position.
        handler.titleView.setTag(handler);


        return handler;
    }


    public void onBindViewHolder(TripsHolder holder, int position) {

        // The position equal to trips.size() is the extra trailing item from getItemCount; it is
        // made INVISIBLE, so it keeps its space, while every real trip card is made visible again.
        if (position == trips.size()) {
            holder.itemLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            TripObject trip = trips.get(position);
            if (fragment.viewMode == 1) {
                if (trip.isChecked()) {
                    holder.checkBackground.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBackground.setVisibility(View.INVISIBLE);
                }
            } else {
                // Outside viewMode 1 each trip that gets bound also loses its checked flag, so
                // leftover checks are cleared as cards come back on screen.
                holder.checkBackground.setVisibility(View.INVISIBLE);
                trips.get(position).setChecked(false);
            }
            if (selectMode) {
                holder.selectLogInfoLayout.setVisibility(View.VISIBLE);

                // String concatenation turns the numeric count into text.
                holder.selectLogCountView.setText(trip.getSelectLogCnt() + "");

            }


            holder.titleView.setText(trip.getTripTitle());
            holder.locationView.setText(trip.getTripLocation());
            holder.periodView.setText(trip.getDateString());
            holder.diveCountView.setText(trip.getTripDiveCount() + "");
            boolean isVideo = false;
            String fileName = trip.getCoverImgFileName();
            // Cover files whose name contains "VID_" are loaded as video; a trip may have no cover.
            if (fileName != null && fileName.contains("VID_")) {
                isVideo = true;
            }
            // The cover is loaded through MediaLoader with the trip ID passed to setTimestamp; the
            // callbacks restyle the card depending on whether a bitmap arrived.
            MediaLoader.load(fragment.getContext(), holder.coverImage, null, new MediaLoader.DataHandler(fileName, isVideo, 3) {


                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                    // The target's view is the cover ImageView; its grandparent is the card root
                    // whose tag holds the TripsHolder.
                    ImageViewTarget<Bitmap> target2 = (ImageViewTarget<Bitmap>) target;
                    if (target2.getView() != null) {
                        View view = target2.getView();
                        // the item root view carries its TripsHolder as tag
                        View parentView = (View) view.getParent().getParent();
                        TripsHolder holder = (TripsHolder) parentView.getTag();
                        // Without a cover the text turns grey and gradiationView is removed;
                        // onResourceReady sets the same four views back to white and visible, so a
                        // recycled card takes on the state of its latest load.
                        holder.periodView.setTextColor(Color.parseColor("#9B9B9B"));
                        holder.diveCountView.setTextColor(Color.parseColor("#9B9B9B"));
                        holder.unitDiveView.setTextColor(Color.parseColor("#9B9B9B"));
                        holder.gradiationView.setVisibility(View.GONE);
                    }

                    super.onLoadFailed(e, model, target, isFirstResource);
                    // Returning false lets Glide carry on with its default failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    ImageViewTarget<Bitmap> target2 = (ImageViewTarget<Bitmap>) target;
                    if (target2.getView() != null) {
                        View view = target2.getView();
                        View parentView = (View) view.getParent().getParent();
                        TripsHolder holder = (TripsHolder) parentView.getTag();
                        holder.periodView.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.diveCountView.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.unitDiveView.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.gradiationView.setVisibility(View.VISIBLE);
                    }

                    super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                    // Returning false lets Glide put the bitmap into the ImageView as usual.
                    return false;
                }
            }.setTimestamp(trip.getTripID()));
        }
    }


    public int getItemCount() {
        // one extra invisible item at the end of the list
        return trips.size() + 1;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent);
    }

    /**
     * Holders always come from createHolder, so the cast to TripsHolder holds.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((TripsHolder) holder, position);
    }


    public void addTrip(TripObject trip) {
        // New trips go to the top; every later position shifts by one, so the whole list is
        // refreshed.
        trips.add(0, trip);
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView reclyclerView) {
        this.recyclerView = reclyclerView;
    }

    @Override
    public long getItemId(int position) {
        // The trailing blank item is given id 0; real items use their trip ID.
        if (position == trips.size()) {
            return 0;
        } else {
            return trips.get(position).getTripID();
        }
    }

}
