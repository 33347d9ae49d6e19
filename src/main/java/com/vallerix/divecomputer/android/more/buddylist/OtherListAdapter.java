/*
 * Shows UserObject rows with name, level, association, profile image and a buddy-state text. It
 * draws straight from the list passed to its constructor, so a caller that changes that list only
 * needs to notify. Row taps go through ItemControl, which also turns on a checkbox selection mode,
 * and binding the last row calls LoadNextItemCallback so the caller can fetch more.
 * getSelectedItems returns the rows marked through that selection mode.
 */
package com.vallerix.divecomputer.android.more.buddylist;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StringUtil;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;

import java.util.ArrayList;
import java.util.Map;

public class OtherListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<UserObject> items;
    public Map<String, Long> stableIds;
    public ItemControl itemControl;
    public LoadNextItemCallback loadNextCallback;

    /**
     * Caller hooks: isSelectionMode decides whether taps toggle the checkbox and whether binding
     * shows it, and onItemClick receives the tapped item.
     */
    public static abstract class ItemControl{
        public abstract boolean isSelectionMode();
        public abstract void onItemClick(UserObject item);
    }

    public static class BuddyHolder extends RecyclerView.ViewHolder {
        public AppCompatCheckBox checkBox;
        public ImageView profileImage;
        public TextView nameText;
        public TextView levelText;
        public TextView associationText;
        public TextView stateText;

        public BuddyHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.checkbox);
            profileImage = v.findViewById(R.id.circleimg_profile);
            nameText = v.findViewById(R.id.name);
            levelText = v.findViewById(R.id.level);
            associationText = v.findViewById(R.id.association);
            stateText = v.findViewById(R.id.state);
        }
    }

    public OtherListAdapter(ArrayList<UserObject> items, ItemControl itemControl) {
        this.itemControl = itemControl;
        this.items = items;
        stableIds = new ArrayMap<>();
        hasStableIds();
    }

    public void setLoadNextItemCallback(LoadNextItemCallback callback) {
        loadNextCallback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) return 0;
        else if (position == items.size() + 1) return 1;


        Long stableId = stableIds.get(items.get(position - 1).getUid());
        if (stableId == null) {
            stableId = (long) (Math.random() * 4294967295l);
            stableIds.put(items.get(position - 1).getUid(), stableId);
        }

        return stableId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBuddyHolder(parent);
    }

    public BuddyHolder createBuddyHolder(ViewGroup parent) {

        // The parent's context is kept for MediaLoader in onBindViewHolder, so a holder has to be
        // created before any bind.
        this.context = parent.getContext();
        View view;
        view = StringUtil.inflate(parent, R.layout.list_item_buddy, parent, false);

        // The listener is set once per view and finds its row through the holder stored as the
        // view's tag, so after recycling it follows the holder's current position.
        view.findViewById(R.id.ll_clicklayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = ((BuddyHolder) v.getTag()).getAdapterPosition();
                // A holder whose row was removed or not yet laid out reports NO_POSITION, and the
                // tap is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                UserObject item = items.get(position);
                // Rows without selectChangable ignore taps completely. In selection mode, a tap
                // flips isSelected and the checkbox before the item is passed on.
                if (item.selectChangable) {
                    if (itemControl.isSelectionMode()) {
                        item.isSelected = !item.isSelected;
                        ((BuddyHolder) v.getTag()).checkBox.setChecked(item.isSelected);
                    }
                    itemControl.onItemClick(items.get(position));
                }
            }
        });
        BuddyHolder holder = new BuddyHolder(view);
        // The click listener casts this tag back to BuddyHolder, so the tag must be set here.
        view.findViewById(R.id.ll_clicklayout).setTag(holder);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BuddyHolder) holder, position);
    }

    public void onBindViewHolder(BuddyHolder holder, int position) {

        // Binding the last row asks for the next page before the row is filled; the callback
        // decides whether a page is due.
        if (loadNextCallback != null && position == items.size() - 1) {
            loadNextCallback.onLoadNextItem(position);
        }
        UserObject item = items.get(position);
        holder.nameText.setText(item.getName());
        // If either index lies past its list, both the level and the association fall back to
        // entry 0.
        if (item.getDivingAssociation() < UserObject.DVASSOCIATION_LIST.length
                && item.getLevel() < UserObject.LEVEL_LIST.length) {
            holder.levelText.setText(UserObject.LEVEL_LIST[item.getLevel()]);
            holder.associationText.setText(UserObject.DVASSOCIATION_LIST[item.getDivingAssociation()]);
        }
        else {
            holder.levelText.setText(UserObject.LEVEL_LIST[0]);
            holder.associationText.setText(UserObject.DVASSOCIATION_LIST[0]);
        }

        MediaLoader.load(context, holder.profileImage, null,
                new MediaLoader.DataHandler(item.getUid(), item.getCoverImg(), true)
                        .setPlaceholder(R.drawable.default_profile)
                        .setUseTransition(false)
                        .setCenterCrop(false)
        );

        // States 1 and 2 show a status text. Every other state clears it, so a recycled view keeps
        // no old text.
        switch (item.getBuddyState()) {
            default:
                holder.stateText.setText("");
                break;
            case 1:
                holder.stateText.setText("요청중...");
                break;
            case 2:
                holder.stateText.setText("요청받음");
                break;
        }

        // The checkbox state and visibility change only in selection mode; outside it the checkbox
        // stays as inflated.
        if (itemControl.isSelectionMode()) {
            holder.checkBox.setChecked(item.isSelected);
            if (item.selectChangable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else holder.checkBox.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Replaces the list reference, so changes made to the old list no longer show.
     */
    public void setItems( ArrayList<UserObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Walks all items and collects those with isSelected set, in list order.
     */
    public ArrayList<UserObject> getSelectedItems() {
        ArrayList<UserObject> selectedItems = new ArrayList<>();
        for (UserObject item : items) {
            if (item.isSelected) selectedItems.add(item);
        }
        return selectedItems;
    }

    public static abstract class LoadNextItemCallback {
        public abstract void onLoadNextItem(int position);
    }

}
