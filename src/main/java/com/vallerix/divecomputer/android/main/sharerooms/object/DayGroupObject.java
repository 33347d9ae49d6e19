/*
 * Collects the shared logs of one day group into clusters of close-in-time logs. addLog is the
 * entry point: it adds the buddy to buddyArray, then either appends the log to an existing
 * ShareLogObject in slogList or inserts a new one at its ordered position. buddyArray gets one
 * entry per addLog call. The Parcel constructor and writeToParcel carry every field except
 * dateLikeAdapter, in one shared order.
 */
package com.vallerix.divecomputer.android.main.sharerooms.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.main.sharerooms.adapters.PhotoLikeAdapter;

import java.util.ArrayList;

public class DayGroupObject implements Parcelable {
    /**
     * islike is parceled as an int, 1 for true and 0 for false.
     */
    public boolean islike = false;
    public String dateId = "";
    public int d_day;
    public int imgCount=0;
    public String tags;
    public String dateRepresent;
    public ArrayList<ShareLogObject> slogList;
    public ArrayList<UserObject> buddyArray;

    /**
     * Held by reference and never parceled, so it is null on an object rebuilt from a Parcel.
     */
    public PhotoLikeAdapter dateLikeAdapter;

    public DayGroupObject(String dateId) {
        this();
        this.dateId = dateId;
    }

    /**
     * dateId keeps its "" initializer, and d_day and imgCount default to 0; both lists are created
     * here so that addLog and the Parcel constructor can use them directly.
     */
    public DayGroupObject() {
        dateRepresent = "";
        buddyArray = new ArrayList<>();
        slogList = new ArrayList<>();
    }

    public DayGroupObject(Parcel in){
        this();//slogList가 null이 되는것방지
        this.dateId = in.readString();
        this.d_day = in.readInt();
        this.imgCount=in.readInt();
        this.tags = in.readString();
        // Reads follow writeToParcel's order: dateId, d_day, imgCount, tags, islike,
        // dateRepresent, then the two lists.
        this.islike = in.readInt() == 1? true : false;
        this.dateRepresent= in.readString();
        in.readTypedList(buddyArray, UserObject.CREATOR);
        in.readTypedList(slogList, ShareLogObject.CREATOR);
    }
    public static final Creator<DayGroupObject> CREATOR = new Creator<DayGroupObject>() {
        @Override
        public DayGroupObject createFromParcel(Parcel in) {
            return new DayGroupObject(in);
        }

        @Override
        public DayGroupObject[] newArray(int size) {
            return new DayGroupObject[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateId);
        dest.writeInt(d_day);
        dest.writeInt(imgCount);
        dest.writeString(tags);
        dest.writeInt(islike ? 1 : 0);
        dest.writeString(dateRepresent);
        dest.writeTypedList(buddyArray);
        dest.writeTypedList(slogList);
    }


    public String getDateId() {
        return dateId;
    }

    public void setDateId(String dateId) {
        this.dateId = dateId;
    }

    public ArrayList<ShareLogObject> getSlogList() {
        return slogList;
    }

    public void setSlogList(ArrayList<ShareLogObject> slogList) {
        this.slogList = slogList;
    }

    public int getD_day() {
        return d_day;
    }

    public void setD_day(int d_day) {
        this.d_day = d_day;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean islike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public String getDateRepresent() {
        return dateRepresent;
    }

    public void setDateRepresent(String dateRepresent) {
        this.dateRepresent = dateRepresent;
    }

    public ArrayList<UserObject> getBuddyArray() {
        return buddyArray;
    }

    public void setBuddyArray(ArrayList<UserObject> buddyArray) {
        this.buddyArray = buddyArray;
    }

    /**
     * Puts the log into the first group whose first log is within 20 minutes of it, for example
     * IDs 0 and 1,200,000 ms apart. Otherwise it starts a new group where the order is kept. The
     * early break assumes slogList is ordered by ascending first-log ID.
     */
    public void addLog(LogObject log, UserObject buddyObject) {
        // Every call adds the buddy here with no duplicate check, so one buddy appears once per
        // log added for them.
        buddyArray.add(buddyObject);
        boolean addCheck = false;
        int insertPos = slogList.size();
        for (int i = 0; i < slogList.size(); i++) {
            // get(0) relies on every group holding at least one log; groups created below always
            // start with one.
            LogObject tmpLog = slogList.get(i).getLogList().get(0);
            if (Math.abs(tmpLog.getLogID() - log.getLogID()) <= 20*60*1000) {//사진을 묶을 기준시간 20분
                slogList.get(i).getLogList().add(log);
                slogList.get(i).getUserList().add(buddyObject);
                addCheck = true;
                break;
            } else if(tmpLog.getLogID() > log.getLogID()){
                insertPos = i;
                break;
            }
        }
        if (!addCheck) {
            // The log and its buddy are added together, so index i of userList stays the user of
            // index i of logList.
            ShareLogObject newSlog = new ShareLogObject();
            newSlog.getLogList().add(log);
            newSlog.getUserList().add(buddyObject);
            slogList.add(insertPos, newSlog);
        }
    }

    public PhotoLikeAdapter getDateLikeAdapter() {
        return dateLikeAdapter;
    }

    public void setDateLikeAdapter(PhotoLikeAdapter dateLikeAdapter) {
        this.dateLikeAdapter = dateLikeAdapter;
    }

    public ArrayList<MediaObject> likePhotoList() {
        ArrayList<MediaObject> photoList = new ArrayList<>();
        return photoList;
    }
}
