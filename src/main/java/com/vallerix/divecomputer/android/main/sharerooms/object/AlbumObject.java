/*
 * Holds one shared album: its id, title, a start and end date kept both as "yyyy-MM-dd HH:mm:ss"
 * strings and as epoch milliseconds, cover image, creator, participant count, log ids and buddies.
 * setStartDate and setEndDate keep the millisecond fields in step by parsing the strings, and the
 * string-taking constructors go through them. The object travels between components as a
 * Parcelable, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. toMap flattens the scalar fields into a map. getStartStringInGUI, getEndStringInGUI and
 * getDateString reformat the stored strings for display.
 */
package com.vallerix.divecomputer.android.main.sharerooms.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallerix.divecomputer.android.Objects.UserObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AlbumObject implements Parcelable {

    /**
     * MYSTATE_INVITED is what the no-arg constructor gives myState; myState is a plain int, so any
     * other value also passes through the parcel and toMap unchanged.
     */
    public final static int MYSTATE_INVITED = 0;
    public final static int MYSTATE_INVITING = 1;

    public String id;
    public String title;
    public String startDate;
    public String endDate;
    /**
     * Epoch milliseconds taken from startDate by setStartDate and parsed in the device's default
     * time zone; the field can also be set directly, so it can differ from startDate.
     */
    public long startMillisecond;
    public long endMillisecond;
    public String coverImgFileName;
    public String coverImgOwnerUid;
    public int numOfParti;
    public ArrayList<String> logIds;
    /**
     * isExpanded and expandBuddyList are not written to the parcel or to toMap, so a parcel round
     * trip or cloneRoom leaves them at false and an empty list.
     */
    public boolean isExpanded;
    public int myState;
    public String creatorUid;
    public String creatorName;
    public ArrayList<UserObject> buddyArrayList;
    public ArrayList<UserObject> expandBuddyList;

    /**
     * Reformats startDate from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd" and drops the time; when
     * parsing fails the stack trace is printed and null is returned.
     */
    public String getStartStringInGUI() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy.MM.dd");
        String startStr = null;
        try {
            Date startdate = dateFormat.parse(startDate);
            startStr = writeFormat.format(startdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startStr;
    }
    /**
     * Works like getStartStringInGUI but on endDate, and returns null when endDate does not parse.
     */
    public String getEndStringInGUI() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy.MM.dd");
        String endStr = null;
        try {
            Date enddate = dateFormat.parse(endDate);
            endStr = writeFormat.format(enddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endStr;
    }

    /**
     * Every string starts as "" and every list as a new empty list, so other constructors can call
     * this() and then overwrite only what they receive.
     */
    public AlbumObject() {
        id = "";
        title = "";
        startDate = "";
        endDate = "";
        startMillisecond = 0;
        endMillisecond = 0;
        coverImgFileName = "";
        coverImgOwnerUid = "";
        myState = MYSTATE_INVITED;
        creatorUid = "";
        creatorName = "";
        numOfParti = 0;
        isExpanded = false;
        buddyArrayList = new ArrayList<UserObject>();
        expandBuddyList = new ArrayList<UserObject>();
        logIds = new ArrayList<String>();
    }
    /**
     * The lists are stored by reference, not copied.
     */
    public AlbumObject(String id, String title, String startDate, String endDate, long startMillisecond, long endMillisecond, String coverImgFileName, String coverImgOwnerUid, int myState, int numOfParti, String creatorUid, String creatorName, ArrayList<String> logIds, ArrayList<UserObject> buddyArrayList) {
        // this() runs first so that expandBuddyList is non-null, because this constructor never
        // sets it.
        this();//초기화
        this.id = id;
        this.title = title;
        // setStartDate fills startMillisecond from the string, but the explicit assignment below
        // overwrites it, so the passed millisecond values win over the parsed ones.
        setStartDate(startDate);
        setEndDate(endDate);
        this.startMillisecond = startMillisecond;
        this.endMillisecond = endMillisecond;
        this.coverImgFileName = coverImgFileName;
        this.logIds = logIds;
        this.coverImgOwnerUid = coverImgOwnerUid;
        this.myState = myState;
        this.numOfParti = numOfParti;
        this.creatorUid = creatorUid;
        this.creatorName = creatorName;
        this.buddyArrayList = buddyArrayList;
    }

    public AlbumObject(String startDate, String endDate) {
        this();
        this.setStartDate(startDate);
        this.setEndDate(endDate);
    }

    /**
     * Both lists are shallow clones: the copy gets its own list, but the UserObject entries are
     * shared. expandBuddyList and isExpanded are not carried over.
     */
    public AlbumObject cloneRoom() {
        AlbumObject room = new AlbumObject(id, title, startDate, endDate, startMillisecond, endMillisecond, coverImgFileName, coverImgOwnerUid, myState, numOfParti, creatorUid, creatorName, (ArrayList<String>) logIds.clone(), (ArrayList<UserObject>) buddyArrayList.clone());
        return room;
    }

    /**
     * Builds a range label: the start as "yyyy.MM.dd", then " ~ ", then only the end's month and
     * day, so the end year never appears, even across years. Both dates are parsed before anything
     * is formatted, so a parse failure on either one returns "".
     */
    public String getDateString() {
        String startStr = "";
        String endDateStr = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy.MM.dd");
        try {
            Date startdate = dateFormat.parse(getStartDate());
            Date enddate = dateFormat.parse(getEndDate());
            startStr = writeFormat.format(startdate);
            endDateStr = writeFormat.format(enddate);

            String[] startSplitStr = startStr.split("[.]");
            String[] endSplitStr = endDateStr.split("[.]");
            // Splitting "yyyy.MM.dd" on the literal dot (the regex "[.]") gives three parts, so
            // index 1 is the month and index 2 the day.
            startStr = startStr + " ~ " + endSplitStr[1] + "." + endSplitStr[2];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startStr;
    }

    /**
     * for parcelable
     * @param in
     */
    public AlbumObject(Parcel in){
        // this() creates the empty lists that readStringList and readTypedList fill; without it
        // those lists would be null here.
        this();
        this.id = in.readString();
        this.title = in.readString();
        // Reads must follow writeToParcel's order exactly. The setters parse the date strings, and
        // the millisecond values read next then overwrite the parsed ones.
        setStartDate(in.readString());
        setEndDate(in.readString());
        this.startMillisecond = in.readLong();
        this.endMillisecond = in.readLong();
        this.coverImgFileName = in.readString();
        this.coverImgOwnerUid = in.readString();
        this.myState = in.readInt();
        this.numOfParti = in.readInt();
        this.creatorUid = in.readString();
        this.creatorName = in.readString();
        in.readStringList(logIds);
        in.readTypedList(buddyArrayList, UserObject.CREATOR);
    }

    /**
     * Android uses CREATOR to rebuild AlbumObject instances and arrays from a Parcel.
     */
    public static final Creator<AlbumObject> CREATOR = new Creator<AlbumObject>() {
        @Override
        public AlbumObject createFromParcel(Parcel in) {
            return new AlbumObject(in);
        }

        @Override
        public AlbumObject[] newArray(int size) {
            return new AlbumObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them, so adding or moving a
        // field here needs the same change there.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeLong(startMillisecond);
        dest.writeLong(endMillisecond);
        dest.writeString(coverImgFileName);
        dest.writeString(coverImgOwnerUid);
        dest.writeInt(myState);
        dest.writeInt(numOfParti);
        dest.writeString(creatorUid);
        dest.writeString(creatorName);
        dest.writeStringList(logIds);
        dest.writeTypedList(buddyArrayList);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Also updates startMillisecond. A null or empty string, or one that fails to parse, keeps the
     * previous startMillisecond. Parsing uses Locale.ENGLISH, unlike the display helpers, which
     * use the default locale.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if (startDate != null && !startDate.equals("")) {
            try {
                Date date = dateFormat.parse(startDate);
                startMillisecond = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Mirrors setStartDate for endDate and endMillisecond, with the same handling of null, empty
     * and unparsable strings.
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if (endDate != null && !endDate.equals("")) {
            try {
                Date date = dateFormat.parse(endDate);
                endMillisecond = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public long getStartMillisecond() {
        return startMillisecond;
    }

    public void setStartMillisecond(long startMillisecond) {
        this.startMillisecond = startMillisecond;
    }

    public long getEndMillisecond() {
        return endMillisecond;
    }

    public void setEndMillisecond(long endMillisecond) {
        this.endMillisecond = endMillisecond;
    }

    public String getCoverImgFileName() {
        return coverImgFileName;
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public String getCoverImgOwnerUid() {
        return coverImgOwnerUid;
    }

    public void setCoverImgOwnerUid(String coverImgOwnerUid) {
        this.coverImgOwnerUid = coverImgOwnerUid;
    }

    public int getNumOfParti() {
        return numOfParti;
    }

    public void setNumOfParti(int numOfParti) {
        this.numOfParti = numOfParti;
    }

    public ArrayList<String> getLogIds() {
        return logIds;
    }

    public void setLogIds(ArrayList<String> logIds) {
        this.logIds = logIds;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public int getMyState() {
        return myState;
    }

    public void setMyState(int myState) {
        this.myState = myState;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * Replaces a null list with a new empty one, for example after setBuddyArrayList(null), so
     * callers can iterate or add without a null check; getExpandBuddyList has no such guard.
     */
    public ArrayList<UserObject> getBuddyArrayList() {
        if(buddyArrayList == null) {
            buddyArrayList = new ArrayList<>();
        }
        return buddyArrayList;
    }

    public void setBuddyArrayList(ArrayList<UserObject> buddyArrayList) {
        this.buddyArrayList = buddyArrayList;
    }

    public ArrayList<UserObject> getExpandBuddyList() {
        return expandBuddyList;
    }

    public void setExpandBuddyList(ArrayList<UserObject> expandBuddyList) {
        this.expandBuddyList = expandBuddyList;
    }

    /**
     * A null startDate, endDate or coverImgFileName becomes "". The other strings go in as they
     * are and may be null. logIds, both buddy lists, the millisecond fields and isExpanded are
     * left out.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("startDate", startDate == null? "": startDate);
        map.put("endDate", endDate == null? "": endDate);
        map.put("coverImgFileName", coverImgFileName == null? "": coverImgFileName);
        map.put("coverImgOwnerUid", coverImgOwnerUid);
        map.put("myState", myState);
        map.put("numOfParti", numOfParti);
        map.put("creatorUid", creatorUid);
        map.put("creatorName", creatorName);
        return map;
    }
}
