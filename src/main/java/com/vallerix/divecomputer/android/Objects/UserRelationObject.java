/*
 * Records a buddy link between a requesting and a responding user id, with a state of request or
 * buddy, and can be passed through an Android Parcel. The Parcel side writes and reads the two ids
 * and then the state, in one fixed order.
 */
package com.vallerix.divecomputer.android.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRelationObject implements Parcelable {
    public String reqUserId;
    public String resUserId;
    public int state;

    /**
     * STATE_REQUEST is 0, the int default, so an instance from the no-arg constructor reads as a
     * request until state is set.
     */
    public final static int STATE_REQUEST = 0;
    public final static int STATE_BUDDY = 1;

    public UserRelationObject(){
    }

    public UserRelationObject(String reqUserId, String resUserId, int state){
        this.reqUserId = reqUserId;
        this.resUserId = resUserId;
        this.state = state;
    }

    public String getReqUserId() {
        return reqUserId;
    }

    public String getResUserId() {
        return resUserId;
    }

    public int getState() {
        return state;
    }

    public void setReqUserId(String reqUserId) {
        this.reqUserId = reqUserId;
    }

    public void setResUserId(String resUserId) {
        this.resUserId = resUserId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public static final Creator<UserRelationObject> CREATOR = new Creator<UserRelationObject>() {
        @Override
        public UserRelationObject createFromParcel(Parcel in) {
            return new UserRelationObject(in);
        }

        @Override
        public UserRelationObject[] newArray(int size) {
            return new UserRelationObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reqUserId);
        dest.writeString(resUserId);
        dest.writeInt(state);
    }

    /**
     * Reads in the order writeToParcel writes: reqUserId, resUserId, then state.
     */
    public UserRelationObject(Parcel in) {
        reqUserId = in.readString();
        resUserId = in.readString();
        state = in.readInt();
    }
}
