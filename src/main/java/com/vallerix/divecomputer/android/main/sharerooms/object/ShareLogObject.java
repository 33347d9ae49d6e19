/*
 * Holds one group of logs shown together, with a parallel userList whose entry i belongs to log i,
 * plus a media list, display start time and date, and an order value. DayGroupObject.addLog builds
 * these groups by appending to logList and userList through the getters. As a Parcelable,
 * writeToParcel and the Parcel constructor must handle the three lists, order, startDate and
 * startTime in the same sequence.
 */
package com.vallerix.divecomputer.android.main.sharerooms.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.MediaObject;
import com.vallerix.divecomputer.android.Objects.UserObject;

import java.util.ArrayList;

/**
 * 같이 공유할 나머지 로그들
 */
public class ShareLogObject implements Parcelable {
    public ArrayList<LogObject> logList;
    public ArrayList<UserObject> userList;// logList 순서대로 있음
    public ArrayList<MediaObject> mediaList;
    public String startTime;//게시물에 보여지는 시작 시간
    public String startDate;//sub날짜 구분용
    public int order;//게시물 순서


    public ShareLogObject() {
        logList = new ArrayList<>();
        userList = new ArrayList<>();
        mediaList = new ArrayList<>();
    }

    /**
     * this() creates the lists that readTypedList fills. Reads must follow writeToParcel's order,
     * which puts startDate before startTime.
     */
    public ShareLogObject(Parcel in) {
        this();
        in.readTypedList(logList, LogObject.CREATOR);
        in.readTypedList(userList, UserObject.CREATOR);
        in.readTypedList(mediaList, MediaObject.CREATOR);
        this.order = in.readInt();
        this.startDate = in.readString();
        this.startTime = in.readString();
    }

    public static final Creator<ShareLogObject> CREATOR = new Creator<ShareLogObject>() {
        @Override
        public ShareLogObject createFromParcel(Parcel in) {
            return new ShareLogObject(in);
        }

        @Override
        public ShareLogObject[] newArray(int size) {
            return new ShareLogObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(logList);
        dest.writeTypedList(userList);
        dest.writeTypedList(mediaList);
        dest.writeInt(order);
        dest.writeString(startDate);
        dest.writeString(startTime);
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    /**
     * Returns the live list; DayGroupObject.addLog appends to it directly.
     */
    public ArrayList<LogObject> getLogList() {
        return logList;
    }

    /**
     * Replacing this list without also replacing userList can break the index pairing between logs
     * and users.
     */
    public void setLogList(ArrayList<LogObject> logList) {
        this.logList = logList;
    }

    public ArrayList<UserObject> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<UserObject> userList) {
        this.userList = userList;
    }

    public ArrayList<MediaObject> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaObject> mediaList) {
        this.mediaList = mediaList;
    }



    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


}
