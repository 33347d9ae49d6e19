/*
 * Shows comments as swipeable rows, each with author name, date, message, an avatar and a delete
 * view revealed by swiping. inflateHolder builds every row with the activity's inflater and adds a
 * swipe listener that tracks the single open row in openLayout. Binding hooks the row's delete
 * view to onDelete with that row's comment, so activity and onDelete must be set before rows
 * appear. UserLookupCallback stores a fetched user on its adapter, and each later bind loads that
 * user's cover image as the avatar.
 */
package com.vallerix.divecomputer.android.main.logbooks.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.FirebaseHelper;

import com.daimajia.swipe.SwipeLayout;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.CommentObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter
{

    public ArrayList<CommentObject> comments;
    public Activity activity;
    /**
     * Put on every avatar before any image load. A null value leaves the image view empty until
     * the load fills it.
     */
    public Bitmap defaultImage;
    /**
     * The row that last started opening. onStartOpen closes it before recording the new one.
     */
    public SwipeLayout openLayout;
    public UserObject user;
    /** Told when the user taps a row's swiped-open delete. */
    public OnDelete onDelete;

    public interface OnDelete {
        void onDelete(CommentObject comment);
    }

    public class CommentHolder extends RecyclerView.ViewHolder{
        public CircleImageView profileImage;
        public TextView nameText, dateText, messageText;
        public CommentHolder(View itemView) {
            super(itemView);

            profileImage = (CircleImageView)itemView.findViewById(R.id.profile_image);
            nameText = (TextView)itemView.findViewById(R.id.tv_name);
            dateText = (TextView)itemView.findViewById(R.id.tv_date);
            messageText = (TextView)itemView.findViewById(R.id.tv_message);
        }
    }

    public CommentAdapter.CommentHolder inflateHolder(ViewGroup parent){
        SwipeLayout contentView = (SwipeLayout) (activity.getLayoutInflater())
                .inflate(R.layout.layout_comment, parent, false);
        contentView.setShowMode(SwipeLayout.ShowMode.LayDown);
        contentView.addSwipeListener(new SwipeLayout.SwipeListener()
        {
            @Override
            public void onStartOpen(SwipeLayout layout)
            {
                // keep only one item swiped open at a time
                if(openLayout!=null){
                    openLayout.close();
                }
                openLayout = layout;
            }

            @Override
            public void onStartClose(SwipeLayout layout)
            {
                Log.d("Comment", "onStartClose");
            }

            @Override
            public void onUpdate(SwipeLayout layout, int x, int y)
            {
            }

            @Override
            public void onOpen(SwipeLayout layout)
            {
                Log.d("Comment", "onOpen");
            }

            @Override
            public void onClose(SwipeLayout layout)
            {
                Log.d("Comment", "onOpen");
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xOffset, float yOffset)
            {
                Log.d("Comment", "onOpen");
            }

        });
        return new CommentHolder(contentView);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((CommentAdapter.CommentHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent);
    }

    public void onBindViewHolder(CommentAdapter.CommentHolder holder, int position)
    {
        int index = position;
        // Clamps a position past the end to the last comment and logs the mismatch instead of
        // throwing. For example, position 5 in a list of 5 binds index 4.
        if (index >= comments.size())
        {
            Log.e("CommentAdapter", "Dataset Out of Range");
            index = comments.size()-1;
        }
        // Captured as a final local so the delete lambda reports the comment bound now. The
        // listener is set again on every bind, so a recycled row never keeps an older comment.
        CommentObject commentObject = comments.get(index);
        holder.itemView.findViewById(R.id.tv_comment_delete).setOnClickListener(v -> onDelete.onDelete(commentObject));
        holder.messageText.setText(commentObject.getMessage());
        holder.nameText.setText(commentObject.getWriter_name());
        // Concatenating with an empty string turns the stored date into text in its default string
        // form, whatever its type.
        holder.dateText.setText(""+commentObject.getCreatedDate());
        holder.profileImage.setImageBitmap(defaultImage);
        // Every row loads the cover image of the single user field, not a per-comment writer; until
        // the lookup callback fills user in, the default picture stays.
        if (user != null) MediaLoader.load(activity.getApplicationContext(), holder.profileImage, null,
                new MediaLoader.DataHandler(user.getCoverImg(), true, 3).setPlaceholder(R.drawable.default_profile));
    }

    /**
     * Set both fields before handing this to a lookup. onData writes into adapter, and onError
     * needs activity for the message string and the toast.
     */
    public static class UserLookupCallback extends FirebaseHelper.ValueCallback
    {
        public Activity activity;
        public CommentAdapter adapter;

        @Override
        public void onData(DataSnapshot data)
        {
            // Only stores the user and makes no notify call. Rows bound earlier keep the default
            // bitmap until they are bound again.
            adapter.user = data.getValue(UserObject.class);
        }



        @Override
        public void onError(DatabaseError error)
        {
            Log.e("CommentAdapter", error.getMessage());
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, activity.getString(R.string.error_restart), 0).show();
        }
    }
}
