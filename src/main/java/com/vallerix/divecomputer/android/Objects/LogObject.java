/*
 * Holds one dive log record and converts it between the forms the app passes around: an Android
 * Parcel, a key/value Map, and ContentValues for a database row. Start and end times live twice,
 * as "yyyy-MM-dd HH:mm:ss" strings and as parsed Date objects, kept in step only when
 * setLogStartDate and setLogEndDate are used. Tags likewise live both as the '#'-joined
 * logDivingType string and as tagList, with setLogDivingType and setTagList each rebuilding the
 * other. Buddies and media are in-memory lists that none of the three conversions carry.
 */
package com.vallerix.divecomputer.android.Objects;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class LogObject implements Parcelable {
    /**
     * isChecked, order and deleted are in-memory flags only; writeToParcel, toMap and
     * getContentValues leave them out, so a Parcel round trip resets them to false, 1 and false.
     */
    public boolean isChecked = false;
    public int order = 1;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getOrder() {
        return order;

    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Set to this by the no-arg constructor, which the Parcel constructor also runs first.
     */
    public LogObject self;
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean deleted = false;

    public long logID;
    public String logUid;
    public int logType;
    public String coverImgFileName;
    public String logLocation;
    public double logLatitude;
    public double logLongitude;
    public double logAltitude;

    /**
     * Fills every field with an empty or zero value and creates empty buddy, tag and media lists
     * so later setters can add to them. logStartDate and logEndDate are assigned directly rather
     * than through their setters, so start and end hold the time of construction, not a parse of
     * the date strings.
     */
    public LogObject() {
        self = this;
        logID = 0;
        logUid = "";
        logType = 0;
        coverImgFileName = "";
        logLocation = "";
        logLatitude = 0;
        logLongitude = 0;
        logAltitude = 0;
        logStartDate = "";
        logEndDate = "";
        logDivingTime = 0;
        logMaxDepth = 0;
        logBottomTemp = 0;
        logAvgTemp = 0;
        logWeather = 0;
        logUserState = 0;
        logVisibility = 0;
        logDivingType = "";
        logDivingNote = "";
        logAirMix = 0;
        logExposureProtection = 0;
        logThickness = 0;
        logWeights = 0;
        logNitroxLevel = 0;
        logTripId = 0;

        commentCount = 0;
        imgCount = 0;
        logLike = 0;

        order = 1;
        buddyList = new ArrayList<UserObject>();
        tagList = new ArrayList<String>();
        mediaList = new ArrayList<MediaObject>();
        start = new Date();
        end = new Date();
    }

    public ArrayList<DiveDataObject> getDdList() {
        return ddList;
    }

    public void setDdList(ArrayList<DiveDataObject> ddList) {
        this.ddList = ddList;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. this() must run first because
     * setLogDivingType clears and fills tagList, which would otherwise be null.
     */
    public LogObject(Parcel in) {
        this();
        logID = in.readLong();
        logUid = in.readString();
        logType = in.readInt();
        coverImgFileName = in.readString();
        logLocation = in.readString();
        logLatitude = in.readDouble();
        logLongitude = in.readDouble();
        logAltitude = in.readDouble();
        // Going through the setters re-parses start and end from the date strings, so a string not
        // in the "yyyy-MM-dd HH:mm:ss" form leaves the matching Date null.
        setLogStartDate(in.readString());
        setLogEndDate(in.readString());
        logDivingTime = in.readInt();
        logMaxDepth = in.readFloat();
        logBottomTemp = in.readFloat();
        logAvgTemp = in.readFloat();
        logWeather = in.readInt();
        logUserState = in.readInt();
        logVisibility = in.readFloat();
        // Rebuilds tagList from the '#'-separated string, since the list itself is not parcelled.
        setLogDivingType(in.readString());
        logDivingNote = in.readString();
        logAirMix = in.readInt();
        logExposureProtection = in.readInt();
        logThickness = in.readInt();
        logWeights = in.readInt();
        logNitroxLevel = in.readFloat();
        logTripId = in.readLong();
        commentCount = in.readInt();
        imgCount = in.readInt();
        logLike = in.readInt();
    }

    /**
     * Lets Android recreate LogObject instances and arrays from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final Creator<LogObject> CREATOR = new Creator<LogObject>() {
        @Override
        public LogObject createFromParcel(Parcel in) {
            return new LogObject(in);
        }

        @Override
        public LogObject[] newArray(int size) {
            return new LogObject[size];
        }
    };

    public int getLogThickness() {
        return logThickness;
    }

    public void setLogThickness(int logThickness) {
        this.logThickness = logThickness;
    }

    public int getLogWeights() {
        return logWeights;
    }

    public void setLogWeights(int logWeights) {
        this.logWeights = logWeights;
    }

    public float getLogNitroxLevel() {
        return logNitroxLevel;
    }

    public void setLogNitroxLevel(float logNitroxLevel) {
        this.logNitroxLevel = logNitroxLevel;
    }

    /**
     * This constructor does not call this(), so self, start and end stay null, while buddyList,
     * tagList and mediaList start empty. The date strings are stored without being parsed into
     * start and end.
     */
    public LogObject(long logID, String logUid, int logType, String coverImgFileName, String logLocation, double logLatitude, double logLongitude, double logAltitude, String logStartDate, String logEndDate, int logDivingTime, float logMaxDepth, float logBottomTemp, float logAvgTemp, int logWeather, int logUserState, float logVisibility, String logDivingType, String logDivingNote, int logAirMix, int logExposureProtection, int logThickness, int logWeights, float logNitroxLevel, long logTripId, int commentCount, int imgCount, int logLike) {
        this.logID = logID;
        this.logUid = logUid;
        this.logType = logType;
        this.coverImgFileName = coverImgFileName;
        this.logLocation = logLocation;
        this.logLatitude = logLatitude;
        this.logLongitude = logLongitude;
        this.logAltitude = logAltitude;
        this.logStartDate = logStartDate;
        this.logEndDate = logEndDate;
        this.logDivingTime = logDivingTime;
        this.logMaxDepth = logMaxDepth;
        this.logBottomTemp = logBottomTemp;
        this.logAvgTemp = logAvgTemp;
        this.logWeather = logWeather;
        this.logUserState = logUserState;
        this.logVisibility = logVisibility;
        this.logDivingType = logDivingType;
        this.logDivingNote = logDivingNote;
        this.logAirMix = logAirMix;
        this.logExposureProtection = logExposureProtection;
        this.logThickness = logThickness;
        this.logWeights = logWeights;
        this.logNitroxLevel = logNitroxLevel;
        this.logTripId = logTripId;
        this.commentCount = commentCount;
        this.imgCount = imgCount;
        this.logLike = logLike;
        this.buddyList = new ArrayList<UserObject>();
        this.tagList = new ArrayList<String>();
        this.mediaList = new ArrayList<MediaObject>();
    }

    public long getLogID() {
        return logID;
    }

    public void setLogID(long logID) {
        this.logID = logID;
    }

    public String getLogUid() {
        return logUid;
    }

    public void setLogUid(String logUid) {
        this.logUid = logUid;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    /**
     * Same field as getCoverImgFileName; both accessor pairs read and write coverImgFileName.
     */
    public String getDbCoverImgFileName() {
        return coverImgFileName;
    }

    public void setDbCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public String getLogLocation() {
        return logLocation;
    }

    public void setLogLocation(String logLocation) {
        this.logLocation = logLocation;
    }

    public double getLogLatitude() {
        return logLatitude;
    }

    public void setLogLatitude(double logLatitude) {
        this.logLatitude = logLatitude;
    }

    public double getLogLongitude() {
        return logLongitude;
    }

    public void setLogLongitude(double logLongitude) {
        this.logLongitude = logLongitude;
    }

    public double getLogAltitude() {
        return logAltitude;
    }

    public void setLogAltitude(double logAltitude) {
        this.logAltitude = logAltitude;
    }


    // Diveroid
    public static final int DIVE_LOG_TYPE_DIVEROID = 0;

    // ユーザー登録
    public static final int DIVE_LOG_TYPE_USERMAKE = 1;

    // ギャラリーから登録
    public static final int DIVE_LOG_TYPE_GALLERYLOG = 2;


    public static final int WATER_WARM = 0;
    public static final int WATER_MODERATE = 1;
    public static final int WATER_CHILLY = 2;
    public static final int WATER_COLD = 3;

    /**
     * Indexed by the WATER_* values 0 to 3, so WATER_CHILLY (2) maps to "Chilly".
     */
    public static final String[] TEMP_KINDS = {"Warm", "Moderate", "Chilly", "Cold"};

    public static final int AIR_AIR = 1;
    public static final int AIR_NITROX = 2;
    public static final int AIR_TRIMIX = 3;

    /**
     * Index 0 is "None", so AIR_AIR (1) through AIR_TRIMIX (3) index this array directly; for
     * example 2 gives "Nitrox".
     */
    public static final String[] AIR_KINDS = {"None", "Air", "Nitrox", "Trimix"};

    public static final int PROTECT_DRY = 1;
    public static final int PROTECT_WET = 2;
    public static final int PROTECT_SHORT = 3;
    public static final int PROTECT_SKIN = 4;

    /**
     * Same layout as AIR_KINDS: 0 is "None" and PROTECT_DRY (1) through PROTECT_SKIN (4) index the
     * array directly.
     */
    public static final String[] PROTECT_KIND = {"None", "Dry", "Wet", "Short", "Skin"};



    public int getLogAirMix() {
        return logAirMix;
    }

    public void setLogAirMix(int logAirMix) {
        this.logAirMix = logAirMix;
    }

    public int getLogExposureProtection() {
        return logExposureProtection;
    }

    public void setLogExposureProtection(int logExposureProtection) {
        this.logExposureProtection = logExposureProtection;
    }

    // 日付
    public String logStartDate;
    public String logEndDate;
    // 時刻はDateとして保持
    public Date start;
    public Date end;

    /**
     * 開始時刻・終了時刻
     */
    public Date stringToDate(String date){
        // A new formatter is built per call, with an English locale so parsing does not depend on
        // the device language; the time is read in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            return df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only after a ParseException, whose stack trace is printed; the date setters
        // therefore store null in start or end.
        return null;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * Returns "" while start is null, otherwise only hour and minute in 24-hour form: a start time
     * of 14:05:30 gives "14:05".
     */
    public String getLogStartTime() {
        if (start == null) return "";

        DateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        return outputFormat.format(start);
    }

    /**
     * Formats end the same way getLogStartTime formats start.
     */
    public String getLogEndTime() {
        if (end == null) return "";


        DateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        return outputFormat.format(end);
    }

    public String getLogStartDate() {
        return logStartDate;
    }

    /**
     * 開始時刻
     */
    public void setLogStartDate(String logStartDate) {
        this.logStartDate = logStartDate;
        // The string is kept as given even when parsing fails, so an unparseable value leaves
        // logStartDate set but start null.
        start = stringToDate(logStartDate);
    }

    public String getLogEndDate() {
        return logEndDate;
    }

    /**
     * 終了時刻
     */
    public void setLogEndDate(String logEndDate) {
        this.logEndDate = logEndDate;
        end = stringToDate(logEndDate);
    }

    public int logDivingTime;

    public void setLogDivingTime(int logDivingTime) {
        this.logDivingTime = logDivingTime;
    }

    public int getLogDivingTime() {
        return logDivingTime;
    }

    public float logMaxDepth;


    public void setLogMaxDepth(float logMaxDepth) {
        this.logMaxDepth = logMaxDepth;
    }

    public float getLogMaxDepth() {
        return logMaxDepth;
    }


    // 水温

    public float logBottomTemp;


    public void setLogBottomTemp(float logBottomTemp) {
        this.logBottomTemp = logBottomTemp;
    }

    public float getLogBottomTemp() {
        return logBottomTemp;
    }

    public float logAvgTemp;

    // 水温
    public float getLogAvgTemp() {
        return logAvgTemp;
    }

    public void setLogAvgTemp(float logAvgTemp) {
        this.logAvgTemp = logAvgTemp;
    }


    // 天気
    public int logWeather;

    public int getLogWeather() {
        return logWeather;
    }

    public void setLogWeather(int logWeather) {
        this.logWeather = logWeather;
    }

    // ダイビングの状態
    public int logUserState;

    public void setLogUserState(int logUserState) {
        this.logUserState = logUserState;
    }

    public int getLogUserState() {
        return logUserState;
    }

    public float logVisibility;

    public void setLogVisibility(float logVisibility) {
        this.logVisibility = logVisibility;
    }

    public float getLogVisibility() {
        return logVisibility;
    }


    public String logDivingType;

    /**
     * Keeps logDivingType and tagList in step: the string is split on '#', and StringTokenizer
     * skips empty pieces, so "#reef#night" and "reef##night" both give [reef, night]. The argument
     * must be non-null, since StringTokenizer rejects a null string.
     */
    public void setLogDivingType(String logDivingType) {

        this.logDivingType = logDivingType;

        // Clearing first replaces the tags rather than appending to them, unlike
        // setStringToTagList.
        tagList.clear();

        StringTokenizer token = new StringTokenizer(logDivingType,"#");
        while(token.hasMoreTokens()){
            tagList.add(token.nextToken());
        }
    }

    public String getLogDivingType() {
        return logDivingType;
    }

    public String logDivingNote;

    public String getLogDivingNote() {
        return logDivingNote;
    }

    public void setLogDivingNote(String logDivingNote) {
        this.logDivingNote = logDivingNote;
    }


    public int logAirMix;

    public int logExposureProtection;

    public int logThickness;
    public int logWeights;
    public float logNitroxLevel;
    public long logTripId;

	public int commentCount;
	public int imgCount;
	public int logLike;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

    public int getLogLike() {
        return logLike;
    }

    public void setLogLike(int logLike) {
        this.logLike = logLike;
    }

    public long getLogTripId() {
        return logTripId;
    }

    public void setLogTripId(long logTripId) {
        this.logTripId = logTripId;
    }

    /**
     * Carried only in memory; the Parcel, Map and ContentValues conversions do not include it.
     */
    public int v1LogId;

    public int getv1LogId() {
		return this.v1LogId;
	}

    public void setv1LogId(int val) {
        this.v1LogId = val;
    }


    /**
     * Builds a smaller set of nine keys, with null date and cover strings turned into "" while
     * logUid is passed as is. The result is a HashMap even though the return type is Object, so
     * callers cast it to use it as a map.
     */
    public Object toTripOrAlbumMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("logID", logID);
        map.put("logUid", logUid);
        map.put("logType", logType);
        map.put("logTripId", logTripId);
        map.put("logLatitude", logLatitude);
        map.put("logLongitude", logLongitude);
        map.put("logStartDate", logStartDate==null?"":logStartDate);
        map.put("logEndDate", logEndDate==null?"":logEndDate);
        map.put("coverImgFileName", coverImgFileName==null?"":coverImgFileName);

        return map;
    }

    /**
     * No constructor sets this, so it stays null until setDdList is called, and it is not
     * parcelled.
     */
    public ArrayList<DiveDataObject> ddList;

    public ArrayList<UserObject> buddyList;
    public ArrayList<UserObject> getBuddyList() {
        return buddyList;
    }

    public void setBuddyList(ArrayList<UserObject> buddyList) {
        this.buddyList = buddyList;
    }

    // Inserts the item before the first media created at or after it, or appends it
    public void addMediaItem(MediaObject item) {
        for (int i = 0; i < mediaList.size(); i++) {
            // Using >= 0 places a new item ahead of existing ones with an equal date: with dates
            // 1, 3, 5 a new item dated 3 goes in at index 1, and one dated 6 falls through to the
            // append. The list stays in ascending order only if it already was.
            if ((mediaList.get(i).getCreatedDate().compareTo(item.getCreatedDate()) >= 0)) {
                mediaList.add(i, item);
                return;
            }
        }
        mediaList.add(item);
    }

    // タグ
    public ArrayList<String> tagList;

    public ArrayList<String> getTagList() {
        return tagList;
    }

    /**
     * Joins tags with '#' and no leading or trailing separator: [reef, night] gives "reef#night",
     * and an empty or null list gives "". This differs from the leading-'#' form setTagList writes
     * into logDivingType, though setLogDivingType parses both the same way.
     */
    public String getTagListString(){
        StringBuilder sbTag = new StringBuilder("");
        if(tagList!=null){
            for (String temptag : tagList) {
                sbTag.append(temptag);
                sbTag.append("#");
            }
            // Drops the '#' appended after the last tag; the length check keeps an empty list from
            // deleting at index -1.
            if(sbTag.length() > 0){
                sbTag.deleteCharAt(sbTag.length()-1);

            }
        }

        return sbTag.toString();
    }
    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list change this
     * log's tags but not logDivingType. The string is rebuilt with a '#' before each non-empty
     * tag: [reef, "", night] gives "#reef#night"; null gives "" and leaves tagList null.
     */
    public void setTagList(ArrayList<String> tagList) {
        this.tagList = tagList;
        String s = "";
        if(tagList!=null){
            for (int i = 0; i < tagList.size(); i++) {
                if (!tagList.get(i).equals("")) {
                    s = s + "#" + tagList.get(i);
                }
            }
        }
        logDivingType = s;
    }

    /**
     * Appends tags without clearing existing ones, so calling it twice adds the same tags again,
     * and it does not update logDivingType; a null string adds nothing.
     */
    public void setStringToTagList(String tagStr){
        StringTokenizer tokens = new StringTokenizer(tagStr == null ? "" : tagStr, "#");
        while(tokens.hasMoreTokens()){
            String tag = tokens.nextToken();
            if(tag==null||tag.length()==0)continue;
            tagList.add(tag);
        }
    }

    /**
     * Splits on commas and appends one UserObject per piece to buddyList, again without clearing:
     * "u1,u2" adds two entries, and a null or empty string adds none.
     */
    public void setStringToBuddyList(String buddyStr){
        StringTokenizer tokens = new StringTokenizer(buddyStr == null ? "" : buddyStr, ",");
        while(tokens.hasMoreTokens()){
            String buddyUid = tokens.nextToken();
            UserObject buddyUser = new UserObject(buddyUid);
            buddyList.add(buddyUser);
        }
    }

    // 画像・動画
    public ArrayList<MediaObject> mediaList;

    public ArrayList<MediaObject> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaObject> mediaList) {
        this.mediaList = mediaList;
    }


    /**
     * Puts all 28 fields that writeToParcel writes, keyed by field name; primitives are autoboxed,
     * so logID and logTripId become Long and float fields become Float. Null coverImgFileName,
     * logLocation, date strings and logDivingNote become "", while logUid and logDivingType are
     * passed as they are.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("logID", this.logID);
        map.put("logUid", this.logUid);
        map.put("logType", this.logType);
        map.put("coverImgFileName", coverImgFileName==null?"":coverImgFileName);
        map.put("logLocation", logLocation==null?"":logLocation);
        map.put("logLatitude", this.logLatitude);
        map.put("logLongitude", this.logLongitude);
        map.put("logAltitude", this.logAltitude);
        map.put("logStartDate", logStartDate==null?"":logStartDate);
        map.put("logEndDate", logEndDate==null?"":logEndDate);
        map.put("logDivingTime", this.logDivingTime);
        map.put("logMaxDepth", this.logMaxDepth);
        map.put("logBottomTemp", this.logBottomTemp);
        map.put("logAvgTemp", this.logAvgTemp);
        map.put("logWeather", this.logWeather);
        map.put("logUserState", this.logUserState);
        map.put("logVisibility", this.logVisibility);
        map.put("logDivingType", this.logDivingType);
        map.put("logDivingNote", logDivingNote==null?"":logDivingNote);
        map.put("logAirMix", this.logAirMix);
        map.put("logExposureProtection", this.logExposureProtection);
        map.put("logThickness", this.logThickness);
        map.put("logWeights", this.logWeights);
        map.put("logNitroxLevel", this.logNitroxLevel);
        map.put("logTripId", this.logTripId);
        map.put("commentCount", this.commentCount);
        map.put("imgCount", this.imgCount);
        map.put("logLike", this.logLike);
        return map;
    }


    /**
     * Maps fields onto shorter column names, such as logID to "id" and logAvgTemp to
     * "averageTemp", for a database row; logUid and imgCount are not among the 26 values. Strings
     * get the same null handling as in toMap, with divingType passed as is.
     */
    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("id", this.logID);
        values.put("logType", this.logType);
        values.put("coverImg", coverImgFileName==null?"":coverImgFileName);
        values.put("location", logLocation==null?"":logLocation);
        values.put("latitude", this.logLatitude);
        values.put("longitude", this.logLongitude);
        values.put("altitude", this.logAltitude);
        values.put("startDate", logStartDate==null?"":logStartDate);
        values.put("endDate", logEndDate==null?"":logEndDate);
        values.put("divingTime", this.logDivingTime);
        values.put("maxDepth", this.logMaxDepth);
        values.put("bottomTemp", this.logBottomTemp);
        values.put("averageTemp", this.logAvgTemp);
        values.put("weather", this.logWeather);
        values.put("userState", this.logUserState);
        values.put("visibility", this.logVisibility);
        values.put("divingType", this.logDivingType);
        values.put("divingNote", logDivingNote==null?"":logDivingNote);
        values.put("airMix", this.logAirMix);
        values.put("exposureProtection", this.logExposureProtection);
        values.put("thickness", this.logThickness);
        values.put("weights", this.logWeights);
        values.put("nitroxLevel", this.logNitroxLevel);
        values.put("tripId", this.logTripId);
        values.put("commentCount", this.commentCount);
        values.put("logLike", this.logLike);
        return values;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.logID);
        dest.writeString(this.logUid);
        dest.writeInt(this.logType);
        dest.writeString(this.coverImgFileName);
        dest.writeString(this.logLocation);
        dest.writeDouble(this.logLatitude);
        dest.writeDouble(this.logLongitude);
        dest.writeDouble(this.logAltitude);
        dest.writeString(this.logStartDate);
        dest.writeString(this.logEndDate);
        dest.writeInt(this.logDivingTime);
        dest.writeFloat(this.logMaxDepth);
        dest.writeFloat(this.logBottomTemp);
        dest.writeFloat(this.logAvgTemp);
        dest.writeInt(this.logWeather);
        dest.writeInt(this.logUserState);
        dest.writeFloat(this.logVisibility);
        dest.writeString(this.logDivingType);
        dest.writeString(this.logDivingNote);
        dest.writeInt(this.logAirMix);
        dest.writeInt(this.logExposureProtection);
        dest.writeInt(this.logThickness);
        dest.writeInt(this.logWeights);
        dest.writeFloat(this.logNitroxLevel);
        dest.writeLong(this.logTripId);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.imgCount);
        dest.writeInt(this.logLike);
    }


}
