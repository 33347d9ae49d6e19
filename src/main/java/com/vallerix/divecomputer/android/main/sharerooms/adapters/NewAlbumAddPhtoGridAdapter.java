/*
 * Feeds a sticky-header grid for choosing media, grouped by log. Each header is a log from logs,
 * and the cells under it are drawn by position from the flat mediaItems list. setLogsAndMedia
 * swaps both lists and redraws. getView loads each cell's thumbnail through MediaLoader in one of
 * three ways (gallery item, media type 4, other app media) and mirrors its selection.
 * getHeaderView shows a countdown number and the log's start date. toggleLogSelection flips a
 * whole log and records the change in a map keyed by log id. Binding the last cell asks the
 * fragment to raise its index.
 */
package com.vallerix.divecomputer.android.main.sharerooms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;
import com.vallerix.divecomputer.android.imgapi.MediaLoader;
import com.vallerix.divecomputer.android.main.logbooks.customviews.GridImageView;
import com.vallerix.divecomputer.android.main.sharerooms.stepfragment.AddPhotoFragment;
import com.vallerix.divecomputer.android.main.sharerooms.view.ImgCheckBox;
import com.vallerix.divecomputer.android.main.sharerooms.view.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.Map;

public class NewAlbumAddPhtoGridAdapter extends BaseAdapter
		implements StickyGridHeadersBaseAdapter
{


	public AddPhotoFragment fragment;

	/**
	 * Cells per row. With gridWidth it gives each cell's side, gridWidth/columnCount in integer
	 * pixels, e.g. 1080/4 = 270.
	 */
	public int columnCount;
	public int gridWidth=0;


	public ArrayList<LogObject> logs;

	public ArrayList<MediaObject> mediaItems;


	/**
	 * width is the grid's width in pixels, and the column count is fixed at 4. Both lists start
	 * empty until setLogsAndMedia.
	 */
	public NewAlbumAddPhtoGridAdapter(AddPhotoFragment fragment, int width, Chanel chanel) {

		this.fragment = fragment;
		logs=new ArrayList<>();
		mediaItems=new ArrayList<>();
		gridWidth=width;
		columnCount=4;
	}


	/**
	 * Both lists are kept as given. mediaItems must hold the logs' media in header order, so that
	 * the section sizes from getCountForHeader line up with the positions getView receives.
	 */
	public void setLogsAndMedia(ArrayList<LogObject> logs,ArrayList<MediaObject> medias){

		this.logs=logs;
		this.mediaItems=medias;
		notifyDataSetChanged();
	}


	/***
	 * アイテムを選択するためのチェックボックス付きレイアウト
	 */
	public class ItemHolder{

		public int position;

		public GridImageView image;

		public ImgCheckBox checkBox;

		public ImageView cloudStatus;

		public View videoIcon;


		/**
		 * Every sub view is sized to one cell's side, so gridWidth must be set before the first
		 * holder is built. The cloud status icon is hidden when the holder is made.
		 */
		public ItemHolder(View root){
			// 背景画像
			image=(GridImageView)root.findViewById(R.id.backimg);
			// リサイズ
			image.setSize(gridWidth/columnCount, gridWidth/columnCount);
			// 選択チェックボックス
			checkBox=(ImgCheckBox)root.findViewById(R.id.cb_select);
			checkBox.setSize(gridWidth/columnCount,gridWidth/columnCount);
			// 動画ならば再生ボタンを出すため
			videoIcon=root.findViewById(R.id.videoicon);
			videoIcon.setMinimumHeight(gridWidth/columnCount);
			// Cloud Status
			cloudStatus=(ImageView)root.findViewById(R.id.cloud_status);
			cloudStatus.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(
			int position,
			View convertView,
			ViewGroup parent)
	{
		// Binding the last cell asks the fragment for the cell after it, so it loads the next log.
		if(position==(mediaItems.size()-1))
		{
			fragment.raiseMaxIndex(position + 1);
		}
		ItemHolder holder;
		/* ViewHolder*/
		if(convertView==null){
			convertView= LayoutInflater
					.from(fragment.getContext())
					.inflate(R.layout.grid_item_albums_image,parent,false);

			holder=new ItemHolder(convertView);
			convertView.setTag(holder);

			// Made visible once, at inflation; recycled views keep that state.
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder=(ItemHolder)convertView.getTag();
		}

		holder.position=position;

		/* ギャラリーの写真 */
		if(mediaItems.get(position).isGalleryPhotos())
		{
			// Gallery items load their thumb path but pass the local path of the full file name to
			// readOrientation. Bitmap mode is set on this branch only.
			MediaLoader.load(
					fragment.getContext(),
					holder.image,
					null,
					new MediaLoader.DataHandler(
							mediaItems.get(position).getGalleryThumbPath(),
							true,
							mediaItems.get(position).getFileType()
					)
							.setSize(gridWidth / columnCount, gridWidth / columnCount)
							.readOrientation(MediaFileControl.getLocalMediaPath(mediaItems.get(position).getFileName(),false))
							.setBitmapMode(true)
							.useDefaultPlaceholders()
			);

			holder.videoIcon.setVisibility(View.INVISIBLE);
		}
		/* アプリ内のメディア */
		else {
			// Media type 4 shows the play icon and skips setRange. Every other app media type
			// calls setRange with its media and log ids and hides the icon.
			if(mediaItems.get(position).getMediaType()== 4)
			{
				MediaLoader.DataHandler handler=new MediaLoader.DataHandler(
						mediaItems.get(position).getFileName(),
						true,
						mediaItems.get(position).getMediaType()
				).useDefaultPlaceholders();

				MediaLoader.load(
						fragment.getContext(),
						holder.image,
						null,
						handler
						.setSize(gridWidth / columnCount, gridWidth / columnCount)
				);

				holder.videoIcon.setVisibility(View.VISIBLE);

			}else{
				MediaLoader.DataHandler handler=new MediaLoader.DataHandler(
						mediaItems.get(position).getFileName(),
						true,
						mediaItems.get(position).getMediaType()
				).setRange(
						mediaItems.get(position).getMediaID(),
						mediaItems.get(position).getLogID()
				);

				MediaLoader.load(
						fragment.getContext(),
						holder.image,
						null,
						handler.useDefaultPlaceholders()
						.setSize(gridWidth / columnCount, gridWidth / columnCount)
				);

				holder.videoIcon.setVisibility(View.INVISIBLE);
			}

		}

		// Set on every bind, because a recycled view still shows the previous item's check state.
		holder.checkBox.setCheckState(mediaItems.get(position).isSelected());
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
		// The section size comes from the log's own media list, not from mediaItems; a log with no
		// media gives an empty section.
		return logs.get(section).getMediaList().size();
	}


	public class HeaderHolder{
		public TextView orderText;
		public TextView periodText;
		public int position=-1;
		public View root;
		public HeaderHolder(View root){
			this.root=root;
			periodText=(TextView)root.findViewById(R.id.tv_period);
			orderText=(TextView)root.findViewById(R.id.tv_order);
		}
	}
	@Override
	public int getHeaderCount() {

		return logs.size();
	}

	@Override
	public View getHeaderView(int section, View convertView, ViewGroup parent) {


		Context context=parent.getContext();


		if (convertView == null) {


			LayoutInflater inflater=LayoutInflater.from(context);

			convertView=inflater.inflate(R.layout.grid_item_newalbums_addphoto_header,parent,false);


			HeaderHolder holder=new HeaderHolder(convertView);


			convertView.setTag(holder);

		}

		/* ログの section と position を同期させておく */

		HeaderHolder h=(HeaderHolder)convertView.getTag();

		// A log with no media keeps its header slot, but the view is hidden. The else branch
		// restores visibility because the view may have been recycled from such a log.
		if(logs.get(section).getMediaList().size()==0){
			h.root.setVisibility(View.GONE);

		}else {
			h.root.setVisibility(View.VISIBLE);
		}
		// Ties the header view to its log, so toggleLogSelection can find the log through the
		// view's tag.
		h.position=section;
		// Numbers count down: with 5 logs, section 0 shows 5 and section 4 shows 1.
		h.orderText.setText(""+(logs.size()-section));
		h.periodText.setText(logs.get(section).getLogStartDate());

		return convertView;
	}

	/**
	 * view must be a header built by getHeaderView. logsInfo maps log id strings to states.
	 * Selecting gives a new id 2 and an existing id 0. Deselecting turns 0 into 1 and removes any
	 * other value. E.g. an unknown log goes to 2 when selected and is removed when deselected; a
	 * log at 0 goes to 1 when deselected and back to 0 when selected again.
	 */
	public void toggleLogSelection(
			View view,
			Map<String,Integer> logsInfo
			) {

		HeaderHolder h=(HeaderHolder)view.getTag();
		LogObject log=logs.get(h.position);
		ArrayList<MediaObject> medaAssets=log.getMediaList();

		/* 逆をセット */
		boolean select=!log.isChecked();

		// Keys are the string form of the log id, so the lookups and the later put and remove
		// calls must use the same form.
		Integer logInfo=logsInfo.get(""+log.getLogID());

		/* 選択 */
		if(select){

			/* 追加されていないならば */
			if(logInfo==null)
			{
				logsInfo.put(""+log.getLogID(),2);
			}
			/* 既に追加されているなら */
			else
			{
				logsInfo.put(""+log.getLogID(),0);
			}
		}
		/* 選択解除 */
		else{

			if(logInfo.intValue()==0){

				logsInfo.put(""+log.getLogID(),1);
			}

			else
			{
				/* 削除する */
				logsInfo.remove(""+log.getLogID());
			}
		}

		/* ログの選択を反映 */
		logs.get(h.position).setChecked(select);
		/* すべてのアセットの選択を 反映 */
		for(MediaObject asset:medaAssets)
		{
			// Each media item of the log takes the log's new state, overwriting picks made one by
			// one.
			asset.setIsSelected(select);
		}
		// Redraws so headers and checkboxes show the new state.
		notifyDataSetChanged();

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

	public abstract static class Chanel{
	}
}
