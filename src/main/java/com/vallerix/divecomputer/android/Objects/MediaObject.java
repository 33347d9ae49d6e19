/*
 * Holds one photo or video record tied to a dive log. It converts that record to ContentValues for
 * a database row, to field-name maps, and to a Parcel for passing between Android components.
 * fileType keeps the media kind in its low bits and a gallery flag bit above them: getMediaType
 * strips the flag and isGalleryPhotos tests it. editValues is a comma-separated string: four crop
 * edges, as fractions of a source frame, followed by integer adjustments. setEditValues writes it,
 * and getCropFrame and getEditControlValues read it back. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.vallerix.divecomputer.android.Objects;

import android.content.ContentValues;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaObject implements Parcelable {

    /**
     * The gallery bit 0x100 lies above the media kinds 3 and 4, so OR-ing it in (4 | 0x100 =
     * 0x104) still lets the kind be recovered by masking.
     */
    public static final int FLAG_GALLERY = 0x100;

    public static final int MEDIA_DATA_PHOTO = 3;
    public static final int MEDIA_DATA_VEDIO = 4;

    public static final float    GARBAGE_TEMP    = -1000.0f;

    public long mediaID  = 0;
    public long logID = 0;

    /**
     * May carry FLAG_GALLERY on top of the kind, so compare kinds through getMediaType rather than
     * reading this field directly.
     */
    public int  fileType;
    public String fileName;
    public String originFileName;
    /**
     * Format is "left,top,right,bottom,bright,contrast,saturation,warmth", with the first four as
     * fractions of the frame passed to setEditValues.
     */
    public String editValues;

    public String createdDate;
    public String location;
    public double longitude;
    public double latitude;
    public float  depth;
    public float  temperature;

    public int     commentCount;
    public long    recentCommentID;
    public int     likeCount;
    public String galleryThumbPath;

    public String userID;
    public int diveDataID;

    public UserObject owner;
    public boolean isSelected;
    public int     seekTime = 0;

    public boolean  mediaLike;

    public boolean deleted  = false;
    public Uri     videoURI;

    public int     prvVersionUserID;

    /**
     * Every string field starts as an empty string here, so getEditControlValues on a fresh object
     * splits "" into one entry and returns null.
     */
    public MediaObject() {
        deleted = false;
        isSelected = false;
        seekTime = 0;

        this.mediaID = 0;
        this.fileName = "";
        this.fileType = 0;
        this.logID = 0;
        this.depth = 0;
        this.temperature = 0;
        this.createdDate = "";
        this.location = "";
        this.longitude = 0;
        this.latitude = 0;
        this.commentCount = 0;
        this.userID = "";
        this.diveDataID = 0;
        this.recentCommentID = 0;
        this.likeCount = 0;
        this.galleryThumbPath = "";
        this.originFileName = "";
        this.editValues = "";
        this.mediaLike = false;
    }

    /**
     * Only the ID is set, so editValues and the other strings stay null; call setEditValues before
     * getCropFrame or getEditControlValues.
     */
    public MediaObject(int mediaID) {
        deleted = false;
        isSelected = false;
        seekTime = 0;

        this.mediaID = mediaID;
    }

    public MediaObject(long mediaID, String filename, int fileType, long logID, float depth, float temperature)
	{
        deleted = false;
        isSelected = false;
        seekTime = 0;

		this.mediaID = mediaID;
		this.fileName = filename;
		this.fileType = fileType;
		this.logID = logID;
		this.depth = depth;
		this.temperature = temperature;
		
		this.createdDate = "";
		this.location = "";
		this.longitude = 0;
		this.latitude = 0;
		this.commentCount = 0;
		this.recentCommentID = 0;
		this.userID = "";
		this.diveDataID = 0;
		this.galleryThumbPath = "";
        this.originFileName = "";
        this.editValues = "";
        this.mediaLike = false;
	}

    /**
     * mediaID and logID keep their default of 0; editValues starts empty.
     */
    public MediaObject(String userID, String fileName, int fileType) {
        deleted = false;
        isSelected = false;
        seekTime = 0;

        this.userID = userID;
        this.fileName = fileName;
        this.fileType = fileType;

        this.createdDate = "";
        this.location = "";
        this.commentCount = 0;
        this.recentCommentID = 0;
        this.diveDataID = 0;
        this.galleryThumbPath = "";
        this.originFileName = "";
        this.editValues = "";
        this.mediaLike = false;
    }

	public MediaObject(long mediaID, long logID, String fileName, int fileType, 
			String createdDate, String location, float depth, double latitude,
			double longitude)
	{
        deleted = false;
        isSelected = false;
        seekTime = 0;

		this.mediaID = mediaID;
		this.logID = logID;
		this.fileName = fileName;
		this.fileType = fileType;
		this.createdDate = createdDate;
		this.location = location;
		this.depth = depth;
		this.longitude = longitude;
		this.latitude = latitude;
		this.commentCount = 0;
		this.recentCommentID = 0;
		this.userID = "";
		this.diveDataID = 0;
		this.galleryThumbPath = "";
        this.originFileName = "";
        this.editValues = "";
        this.mediaLike = false;
	}

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Keys are the row's column names ("id", "logId", "userId"), which differ in case from toMap's
     * keys. likeCount, owner, mediaLike and the UI state fields are not stored. Most strings
     * become "" when null, but userID is put as it is.
     */
    public ContentValues getContentValues()
	{
        ContentValues cv = new ContentValues();
		cv.put("id", mediaID);
		cv.put("logId", logID);
        cv.put("fileName", (fileName == null) ? "" : fileName);
		cv.put("fileType", fileType);
        cv.put("originFileName", (originFileName == null) ? "" : originFileName);
        cv.put("editValues", (editValues == null) ? "" : editValues);
        cv.put("galleryThumbPath", (galleryThumbPath == null) ? "" : galleryThumbPath);
        cv.put("createdDate", (createdDate == null) ? "" : createdDate);
		cv.put("location", (location == null) ? "" : location);
		cv.put("longitude", longitude);
		cv.put("latitude", latitude);
		cv.put("depth", depth);
		cv.put("temperature", temperature);
		cv.put("commentCount", commentCount);
		cv.put("userId", userID);
		cv.put("diveDataId", diveDataID);
		cv.put("recentCommentId", recentCommentID);

		return cv;
	}

    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * Maps the stored crop fractions back onto sourcePosRect. With sourcePosRect (100,50,300,250),
     * width and height are 200; "0.25,0.5,0.75,1.0,..." gives left 0.25*200+100=150, top
     * 0.5*200+50=150, right 250 and bottom 250. editValues must hold at least four float entries.
     */
    public RectF getCropFrame(RectF sourcePosRect)
	{
		float width = sourcePosRect.right - sourcePosRect.left;
		float height = sourcePosRect.bottom - sourcePosRect.top;
		
		String[] splitStr = editValues.split(",");

        // A span wider than 1 means the stored values are not fractions of the frame, so the
        // source rectangle is returned unchanged instead of a scaled one.
        if (1 < Float.parseFloat(splitStr[2]) - Float.parseFloat(splitStr[0]) ||
                1 < Float.parseFloat(splitStr[3]) - Float.parseFloat(splitStr[1]) ){

            return sourcePosRect;
        }

		RectF r = new RectF();
		r.left = Float.parseFloat(splitStr[0]) * width + sourcePosRect.left;
		r.top = Float.parseFloat(splitStr[1]) * height + sourcePosRect.top;
		r.right = Float.parseFloat(splitStr[2]) * width + sourcePosRect.left;
		r.bottom = Float.parseFloat(splitStr[3]) * height + sourcePosRect.top;
		
		return r;
	}

    public float getDepth() {
        return depth;
    }

    public int getDiveDataID() {
		return diveDataID;
	}

    /**
     * Returns the integer entries after the four crop edges: "0,0,1,1,10,20,30,40" gives
     * [10,20,30,40]. Fewer than four entries gives null, and exactly four gives an empty array.
     */
    public int[] getEditControlValues()
	{
		String[] splitStr = editValues.split(",");

		if (splitStr.length < 4){
			return null;
		}
		
		int[] intVal = new int[splitStr.length - 4];
		
		for (int i = 4; i < splitStr.length; i++){
			intVal[i - 4] = Integer.parseInt(splitStr[i]);
		}
		
		return intVal;
	}

    public String getEditValues() {
        return editValues;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

	public String getGalleryThumbPath() {
		return galleryThumbPath;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getLikeCount() { return likeCount; }

    public String getLocation() {
        return location;
    }

    public long getLogID() {
        return logID;
    }

    public double getLongitude() {
        return longitude;
    }

	public long getMediaID() {
        return mediaID;
    }

	/**
	 * Clears only the gallery bit: 0x104 & ~0x100 = 4, the video kind.
	 */
	public int getMediaType() {
		return fileType & (~FLAG_GALLERY);
	}

	public String getOriginFileName() {
		return originFileName;
	}

    public int getPrvVersionUserID() {
        return prvVersionUserID;
    }

    public long getRecentCommentID() {
        return recentCommentID;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public float getTemperature() {
        return temperature;
    }

	public UserObject getUser() {
        return owner;
    }

    public String getUserID() {
        return userID;
    }

    public Uri getVideoURI() {
        return videoURI;
    }

    /**
     * Runs only for a video whose URI is not yet set. It tries the local media path from
     * MediaFileControl first, then the path in originFileName. If neither file exists, videoURI
     * stays null, so a later call can try again.
     */
    public void initVideoURI()
	{
        if (getMediaType() == MEDIA_DATA_VEDIO && videoURI == null
                && originFileName != null && fileName != null){
            String fname = MediaFileControl.getLocalMediaPath(getFileName(), false);
            File f = new File(fname);

            if (!f.exists() &&  getOriginFileName() != null && !getOriginFileName().equals("")) {
                f = new File(getOriginFileName());
            }

            if (f.exists()) {
                videoURI = Uri.fromFile(f);
            }
        }
	}

	public boolean isDeleted() {
		return deleted;
	}

    /**
     * True whenever the flag bit is set, whatever the media kind underneath.
     */
    public boolean isGalleryPhotos() {
        return (fileType & FLAG_GALLERY) == FLAG_GALLERY;
    }

    public boolean isMediaLike() {
        return mediaLike;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

    public void setCreatedDate(String date) {
        this.createdDate = date;
    }

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

    public void setDepth(float depth) {
		this.depth = depth;
	}

    public void setDiveDataID(int diveDataID) {
		this.diveDataID = diveDataID;
	}

    public void setEditValues(String str) {
        this.editValues = str;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setGalleryThumbPath(String path) {
		this.galleryThumbPath = path;
	}

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLikeCount(int likeCount) { this.likeCount = likeCount; }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogID(long logID) {
        this.logID = logID;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMediaID(long mediaID) {
        this.mediaID = mediaID;
    }

    public void setMediaLike(boolean mediaLike) {
        this.mediaLike = mediaLike;
    }

    public void setOriginFileName(String fileName) {
		this.originFileName = fileName;
	}

    public void setPrvVersionUserID(int prvVersionUserID) {
        this.prvVersionUserID = prvVersionUserID;
    }

    public void setRecentCommentID(long recentCommentID) {
		this.recentCommentID = recentCommentID;
	}

    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

	public void setUser(UserObject owner) {
		this.owner = owner;
	}

    public void setUserID(String userID) {
		this.userID = userID;
	}

    /**
     * Carries only the fields an edit changes, plus a thumbnail name made by prefixing the token:
     * token "abc" gives "thumb_abc".
     */
    public Map<String,Object> toEditedMap(String token)
	{
		HashMap<String, Object> result = new HashMap<>();

		result.put("fileName", fileName);
		result.put("originFileName", (originFileName == null) ? "" : originFileName);
		result.put("editValues", (editValues == null) ? "" : editValues);
        result.put("pastThumbnailFileName", "thumb_" +token);

		return result;
	}

	/**
	 * Holds the same fields as getContentValues under "mediaID"/"logID"/"userID"-style keys.
	 * likeCount, owner and the UI state fields are left out.
	 */
	public Map<String,Object> toMap()
	{
		HashMap<String, Object> result = new HashMap<>();

		result.put("mediaID", mediaID);
		result.put("logID", logID);
		result.put("fileName", (fileName == null) ? "" : fileName);
		result.put("fileType", fileType);
		result.put("originFileName", (originFileName == null) ? "" : originFileName);
		result.put("editValues", (editValues == null) ? "" : editValues);
		result.put("galleryThumbPath", (galleryThumbPath == null) ? "" : galleryThumbPath);
		result.put("createdDate", (createdDate == null) ? "" : createdDate);
		result.put("location", (location == null) ? "" : location);
		result.put("longitude", longitude);
		result.put("latitude", latitude);
		result.put("depth", depth);
		result.put("temperature", temperature);
		result.put("commentCount", commentCount);
		result.put("userID", userID);
		result.put("diveDataID", diveDataID);
		result.put("recentCommentID", recentCommentID);

		return result;
	}

	/**
	 * Same flag test as the instance method, for a raw fileType value.
	 */
	public static boolean isGalleryPhotos(int type) {
		return (type & FLAG_GALLERY) == FLAG_GALLERY;
	}
	
	// Stores the crop rectangle relative to the source frame, followed by the four adjustment values.
	public boolean setEditValues(RectF sourceRect, RectF sourcePosRect, int bright,
			int contrast, int saturation, int warmth) {
        // The crop edges are stored relative to this frame, the inverse of getCropFrame.
        // sourceRect (150,150,250,250) inside (100,50,300,250) gives "0.25,0.5,0.75,1.0,...". A
        // zero-width or zero-height frame divides floats by zero and yields Infinity or NaN rather
        // than an exception.
        float width = sourcePosRect.right - sourcePosRect.left;
        float height = sourcePosRect.bottom - sourcePosRect.top;

        String val =
                 ((sourceRect.left   - sourcePosRect.left) / width) + ","
				+((sourceRect.top    - sourcePosRect.top) / height) + ","
                +((sourceRect.right  - sourcePosRect.left) / width) + ","
				+((sourceRect.bottom - sourcePosRect.top) / height) + ","
				+ bright + "," + contrast + "," + saturation + "," + warmth;
		
		// Returning false tells the caller nothing changed, so a save can be skipped. true means
		// editValues was replaced.
		if (val.equals(editValues)){
			return false;
		}

		editValues = val;
		
		return true;
	}

    /**
     * ORs in FLAG_GALLERY only when isGallery is set. Otherwise the given value is stored as it
     * is, so a flag already present in fileType is kept.
     */
    public void setFileType(int fileType, boolean isGallery) {
        if (isGallery){
            this.fileType = fileType | FLAG_GALLERY;
        }
        else{
            this.fileType = fileType;
        }
    }

    /**
     * Reads in exactly the order of writeToParcel; any change to one must be mirrored in the
     * other. deleted, videoURI and prvVersionUserID are not parcelled, so after transfer they are
     * false, null and 0.
     */
    public MediaObject(Parcel in)
	{
        deleted = false;
        isSelected = false;
        seekTime = 0;

        mediaID = in.readLong();
        logID = in.readLong();
        fileName = in.readString();
        fileType  = in.readInt();
        originFileName = in.readString();
        editValues = in.readString();
        galleryThumbPath = in.readString();
        createdDate = in.readString();
        location = in.readString();
        longitude = in.readDouble();
		latitude = in.readDouble();
		depth = in.readFloat();
		temperature = in.readFloat();
		commentCount = in.readInt();
		recentCommentID = in.readLong();
        likeCount = in.readInt();
        userID = in.readString();
        diveDataID = in.readInt();
        // Booleans travel as a single byte, 1 for true and 0 for false, matching writeToParcel.
        isSelected = in.readByte() != 0;
        // UserObject's class loader is needed to rebuild the nested owner; a null owner written by
        // writeParcelable comes back as null.
        owner = in.readParcelable(UserObject.class.getClassLoader());
        mediaLike = in.readByte() != 0;
        seekTime = in.readInt();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Field order here defines the parcel layout that the Parcel constructor reads back.
		dest.writeLong(mediaID);
		dest.writeLong(logID);
		dest.writeString(fileName);
		dest.writeInt(fileType);
        dest.writeString(originFileName);
        dest.writeString(editValues);
        dest.writeString(galleryThumbPath);
        dest.writeString(createdDate);
        dest.writeString(location);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeFloat(depth);
		dest.writeFloat(temperature);
		dest.writeInt(commentCount);
		dest.writeLong(recentCommentID);
        dest.writeInt(likeCount);
        dest.writeString(userID);
		dest.writeInt(diveDataID);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeParcelable(owner, flags);
        dest.writeByte((byte) (mediaLike ? 1 : 0));
        dest.writeInt(seekTime);
    }

	/**
	 * Android looks up this static CREATOR to rebuild objects and arrays from a Parcel; it
	 * delegates to the Parcel constructor.
	 */
	public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {

		@Override
		public MediaObject[] newArray(int size) {

			return new MediaObject[size];
		}

		@Override
		public MediaObject createFromParcel(Parcel in) {

			return new MediaObject(in);
		}
	};
}
