/*
 * Feeds a sticky-header grid of shared album media. Headers come from the headers list, each a day
 * group (type 0) or a log (type 1), plus one dummy header at the end. Cells come from the flat
 * mediaList by position. setData swaps the lists without redrawing. getView loads each thumbnail
 * and its owner's icon through MediaLoader; a tap toggles selection or goes to CallPhotoDetail,
 * depending on selectMode. getHeaderView fills the matching header layout and asks a
 * ShareAlbumActivity for the next page when the last real header is drawn. headers stays null
 * until setData, so setData must run before headers are requested.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import app.session.SessionHolder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.adapters.BuddyIconListAdapter;
import com.vallerix.divecomputer.android.main.logbooks.customviews.GridImageView;
import com.vallerix.divecomputer.android.main.sharerooms.ShareAlbumActivity;
import com.vallerix.divecomputer.android.main.sharerooms.object.DayGroupObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.ShareLogObject;
import com.vallerix.divecomputer.android.main.sharerooms.view.ImgCheckBox;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ShareAlbumGridAdapter extends BaseAdapter
		implements StickyGridHeadersBaseAdapter{

	public String logTag="ShareAlbumGridAdapter";

	// ShareAlbumActivity pages its days in through requestPage; ShareAlbumActivity2 shows one day.
	public Activity activity;

	public boolean selectMode=false;

	public CallPhotoDetail photoListener;

	public int imageSize=0;

	public int spanCount;

	public ArrayList<HeaderObject> headers;
	public ArrayList<MediaObject> mediaList;

	/**
	 * imageSize is divided by spanCount for a cell's side, e.g. 1080 and 3 give 360 px.
	 */
	public ShareAlbumGridAdapter(ShareAlbumActivity activity, int spanCount, int imageSize, CallPhotoDetail listener){

		this.photoListener=listener;
		this.activity=activity;
		new ArrayList<HeaderObject>();
		mediaList=new ArrayList<>();
		this.spanCount=spanCount;
		this.imageSize=imageSize;
	}

	/** For ShareAlbumActivity2: one day's grid, images sized from the screen width. */
	public ShareAlbumGridAdapter(boolean selectMode, Activity activity, CallPhotoDetail listener){
		// The activity goes in as null and is set right after. With spanCount 1, a cell is the
		// full screen width until setData changes spanCount; holders built earlier keep the size
		// they were made with.
		this(null, 1, activity.getResources().getDisplayMetrics().widthPixels, listener);
		this.activity=activity;
		this.selectMode=selectMode;
	}
	public static class HeaderObject{

		/**
		 * Type 1 takes a ShareLogObject and shares its media list. Type 0 takes a DayGroupObject
		 * and gets an empty list, so a day header has no cells, plus a label from the start date
		 * of the first log of its first entry. Other types get an empty list. The data must match
		 * the type, or the cast throws.
		 */
		public HeaderObject(int type,Object data){

			this.data=data;
			this.type=type;

			if(type== 1){

				mediaList=((ShareLogObject)data).getMediaList();
			}else if(type==0)
			{

				mediaList=new ArrayList<>();

				DayGroupObject dayGroup=(DayGroupObject)data;

				Locale locale= SessionHolder.getLocale();
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);

				// A start date that does not parse as yyyy-MM-dd HH:mm:ss is only printed as a
				// stack trace, so label stays null; the header's string concatenation then shows
				// the text null.
				try {
					Date date=format.parse(dayGroup.getSlogList().get(0).getLogList().get(0).getLogStartDate());

					format.applyPattern("MMM ddd");

					label=format.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else{
				mediaList=new ArrayList<>();
			}
		}
		public int type=-1;

		public Object data;

		public String label;
		public ArrayList<MediaObject> mediaList;
	}
	
	/**
	 * No redraw happens here, so the caller must notify the adapter. Each header's mediaList must
	 * hold the same items as mediaList, in the same order, so that sections match cell positions.
	 */
	public void setData(ArrayList<HeaderObject> headers, ArrayList<MediaObject> mediaList,int spanCount){
		this.spanCount=spanCount;
		this.headers=headers;
		this.mediaList=mediaList;
	}

	public class ItemHolder{
		public GridImageView image;
		public ImgCheckBox checkBox;
		public ImageView ownerImage;
		public int position=-1;
		public ItemHolder(View root){
			image=(GridImageView)root.findViewById(R.id.backimg);
			// The cell size is fixed when the holder is built, using the spanCount of that moment.
			image.setSize(imageSize/spanCount,imageSize/spanCount);
			checkBox=(ImgCheckBox)root.findViewById(R.id.cb_select);
			checkBox.setSize(imageSize/spanCount,imageSize/spanCount);
			ownerImage=(ImageView)root.findViewById(R.id.circle_owner);
		}
	}

	@Override
	public View getView(
			int position, View convertView, ViewGroup parent){
		ItemHolder holder;
		/* ViewHolder*/
		if(convertView==null){
			convertView= LayoutInflater.from(activity).inflate(R.layout.grid_item_sharealbum_image,parent,false);
			holder=new ItemHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ItemHolder)convertView.getTag();
		}


		// Cells of users marked not visible are hidden but keep their position. The else branch
		// resets recycled views.
		if(mediaList.get(position).getUser().isVisible()==false){
			convertView.setVisibility(View.GONE);
		}else{
			convertView.setVisibility(View.VISIBLE);
		}
		// The click listener reads this through the view's tag, so a recycled view acts on the
		// item from its latest bind.
		holder.position=position;

		MediaLoader.load(
				activity.getApplicationContext(),
				holder.image,
				null,
				new MediaLoader.DataHandler(
						mediaList.get(position).getUserID(),
						mediaList.get(position).getFileName(),
						true,
						mediaList.get(position).getMediaType(),
						false
				)
						.useDefaultPlaceholders()
						.setSize(imageSize / spanCount, imageSize / spanCount)
		);

		// The owner icon uses the user's uid and cover image, with the default profile placeholder
		// and no transition.
		MediaLoader.load(
				activity.getApplicationContext(),
				holder.ownerImage,
				null,
				new MediaLoader.DataHandler(
						mediaList.get(position).getUser().getUid(),
						mediaList.get(position).getUser().getCoverImg(),
						true
				)
						.setPlaceholder(R.drawable.default_profile)
						.setUseTransition(false)
		);


		/* 選択が入った */
		if(selectMode){

			holder.checkBox.setVisibility(View.VISIBLE);
			holder.ownerImage.setVisibility(View.INVISIBLE);
			holder.checkBox.setCheckState(mediaList.get(position).isSelected());
		}
		else
		{
			holder.ownerImage.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		// A new listener is set on each bind. It takes the holder from the tag instead of
		// capturing the position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemHolder holder=(ItemHolder)v.getTag();

				/* 選択モード中なら */
				if(selectMode){
					// Flips the item's flag and the checkbox directly, with no adapter redraw.
					boolean select=mediaList.get(holder.position).isSelected();
					mediaList.get(holder.position).setIsSelected(!select);
					holder.checkBox.setCheckState(!select);
				}
				else 	// 普通のクリックなら、写真の詳細に飛ばす
				{
					photoListener.onPhotoClick(mediaList.get(holder.position),holder.position);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCountForHeader(int section) {

			// The section equal to headers.size() is the dummy header at the end, and it has no
			// cells.
			if(headers.size()==section){
				return 0;
			}else{
				return headers.get(section).mediaList.size();
			}


	}


	/***********************************************************************************
	 * ヘッダーセッションを表示するためのコードです
	 */

	public class headerHolder{

		public TextView dummyView;


		public LinearLayout dateHeader;

		public TextView midDateText;

		public LinearLayout logHeader;



		public TextView orderText;

		public TextView timeText;


		public RecyclerView buddyList;
		public BuddyIconListAdapter buddyAdapter;

		public headerHolder(View root){
			dateHeader=(LinearLayout)root.findViewById(R.id.rl_dateheader);
			logHeader=(LinearLayout)root.findViewById(R.id.rl_logheader);
			dummyView=(TextView)root.findViewById(R.id.layout_dumy) ;
			midDateText=(TextView)root.findViewById(R.id.tv_mid_date);
			orderText=(TextView)root.findViewById(R.id.tv_order);
			timeText=(TextView)root.findViewById(R.id.tv_time);

			buddyList=(RecyclerView)root.findViewById(R.id.ry_buddy);

			buddyAdapter=new BuddyIconListAdapter(new ArrayList<>());
			// The buddy icons are laid out six per row.
			final GridLayoutManager bLayoutManage=new GridLayoutManager(root.getContext(),6);


			buddyList.setLayoutManager(bLayoutManage);
			buddyList.setAdapter(buddyAdapter);



		}
	}
	@Override
	public int getHeaderCount() {
		// One more than the header list, so 3 headers give 4 sections, the last being the dummy.
		return headers.size()+1;// ダミーヘッダーを作る
	}

	@Override
	public View getHeaderView(int section, View convertView, ViewGroup parent) {
		
		// 最後の seciton に来たなら、追加する
		if(section==headers.size()-1){
			Log.d(logTag,"Load more data");
			if(activity instanceof ShareAlbumActivity) ((ShareAlbumActivity) activity).requestPage(section);
		}

		Context context=parent.getContext();

		if (convertView == null) {

			LayoutInflater inflater=LayoutInflater.from(context);

			convertView=inflater.inflate(R.layout.grid_item_sharealbums_header,parent,false);

			headerHolder holder=new headerHolder(convertView);

			convertView.setTag(holder);

		}


		headerHolder holder=(headerHolder)convertView.getTag();

		/* dummy ならば */
		if(headers.size()==section){
			holder.dummyView.setVisibility(View.VISIBLE);
			holder.logHeader.setVisibility(View.GONE);
			holder.dateHeader.setVisibility(View.GONE);

		}
		/* date */
		else if(headers.get(section).type==0) {
			holder.dummyView.setVisibility(View.GONE);
			holder.logHeader.setVisibility(View.GONE);
			holder.dateHeader.setVisibility(View.VISIBLE);

			holder.midDateText.setText(""+headers.get(section).label);
			//バディーを設定
			holder.buddyAdapter.setUsers(((DayGroupObject)headers.get(section).data).getBuddyArray());
			// Day headers refresh the buddy grid here; log headers below set users without a
			// notify call.
			holder.buddyAdapter.notifyDataSetChanged();

			/* Log  */
		}else if(headers.get(section).type==1)
		{
			holder.logHeader.setVisibility(View.VISIBLE);
			holder.dummyView.setVisibility(View.GONE);
			holder.dateHeader.setVisibility(View.GONE);


			ShareLogObject log=(ShareLogObject)headers.get(section).data;

			holder.buddyAdapter.setUsers(log.getUserList());

			// The order gets a # prefix, e.g. order 3 shows #3. The time comes from the first
			// entry of the log list, so that list must not be empty.
			holder.orderText.setText("#"+log.getOrder());
			holder.timeText.setText(log.getLogList().get(0).getLogStartTime());
		} 

		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int i) {
		return false;
	}

	public interface CallPhotoDetail{

		void onPhotoClick(MediaObject asset,int position);

	}
}
