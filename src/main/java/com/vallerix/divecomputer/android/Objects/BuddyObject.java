/*
 * Describes another user as seen from the current one: profile image, id, name, level, instructor
 * details and the state of the buddy relation. It can be sent through an Android Parcel and turned
 * into a key/value map by toMap. isDiff compares it with a UserObject to find whether the profile
 * fields shown for a buddy have changed. The Parcel and map paths carry the same nine fields.
 * isSelected is kept only in memory, so it is false whenever an instance is rebuilt from a Parcel.
 */
package com.vallerix.divecomputer.android.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class BuddyObject implements Parcelable {

    public String email;

    public String profileImgName; //상대방 이미지 이름
    public String uid; //상대방 고유번호
    public String name; //상대방 이름
    public int level;

    /**
     * Stored as an int flag. isInstructor() treats only the value 1 as true.
     */
    public int isInstructor;
    public String instructorNumber = "";
    public int divingAssociation;

    /**
     * Meant to hold one of the BUDDY_STATE constants. A new instance keeps 0, which matches none
     * of them.
     */
    public int buddyState;

    public boolean isSelected;

    public static final int BUDDY_STATE_REQ = 1, BUDDY_STATE_RES = 2, BUDDY_STATE_BUDDY = 3, BUDDY_STATE_NONE = 4;


    /**
     * String fields start empty rather than null, and uid starts as the marker "OFFLINE_NOUID".
     * Numeric fields and buddyState stay 0.
     */
    public BuddyObject(){

        profileImgName = "";
        uid = "OFFLINE_NOUID";
        name = "";
        email = "";
        instructorNumber = "";

    }

    public int getBuddyState() {
        return buddyState;
    }
    public int getDivingAssociation() {
        return divingAssociation;
    }
    public String getEmail() {
        return email;
    }
    public String getInstructorNumber() {
        return instructorNumber;
    }
    public int getIsInstructor() {
        return isInstructor;
    }
    public int getLevel() {
        return level;
    }
    public String getName() {
        return name;
    }
    public String getProfileImgName() {
        return profileImgName;
    }
    public String getUid() {
        return uid;
    }
    /**
     * Returns true if any of five profile fields differs from the given user: image name, level,
     * diving association, instructor flag and instructor number. Name, email, uid and buddy state
     * are not compared, so a change in only those gives false. Strings are compared by calling
     * equals on the user's values with this object's values as the argument.
     */
    public boolean isDiff(UserObject user) {

        boolean profileImgNameDiff = !user.getProfileImgName().equals(this.profileImgName);
        boolean levelDiff = user.getLevel() != this.level;
        boolean divingAssociationDiff = user.getDivingAssociation() != this.divingAssociation;
        boolean isInstructorDiff = user.getIsInstructor() != this.isInstructor;
        boolean instructorNumberDiff = !user.getInstructorNumber().equals(this.instructorNumber);

        return profileImgNameDiff || levelDiff || divingAssociationDiff || isInstructorDiff || instructorNumberDiff;
    }
    public boolean isInstructor() {

        // Any value other than 1, such as 0 or 2, gives false.
        if (isInstructor == 1) {

            return true;

        } else {

            return false;
        }
    }
    public void setBuddyState(int buddyState) {
        this.buddyState = buddyState;
    }
    public void setDivingAssociation(int divingAssociation) {
        this.divingAssociation = divingAssociation;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setInstructorNumber(String instructorNumber) {
        this.instructorNumber = instructorNumber;
    }
    public void setIsInstructor(int isInstructor) {
        this.isInstructor = isInstructor;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setProfileImgName(String profileImgName) {
        this.profileImgName = profileImgName;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns a new HashMap whose keys match the field names, with ints boxed. isSelected is left
     * out.
     */
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();
        result.put("email", email);
        result.put("profileImgName", profileImgName);
        result.put("uid", uid);
        result.put("name", name);
        result.put("level", level);
        result.put("buddyState", buddyState);
        result.put("divingAssociation", divingAssociation);
        result.put("isInstructor", isInstructor);
        result.put("instructorNumber", instructorNumber);

        return result;
    }


    /**
     * Private, so Parcel instances are made only through CREATOR. The reads follow the exact order
     * of writeToParcel.
     */
    private BuddyObject(Parcel in) {
        email = in.readString();
        profileImgName = in.readString();
        uid = in.readString();
        name = in.readString();
        level = in.readInt();
        buddyState = in.readInt();
        divingAssociation = in.readInt();
        isInstructor = in.readInt();
        instructorNumber = in.readString();
    }

    public static final Creator<BuddyObject> CREATOR = new Creator<BuddyObject>() {
        @Override
        public BuddyObject createFromParcel(Parcel in) {
            return new BuddyObject(in);
        }

        @Override
        public BuddyObject[] newArray(int size) {
            return new BuddyObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, because Parcel values are read back by
        // position, not by name.
        dest.writeString(email);
        dest.writeString(profileImgName);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeInt(buddyState);
        dest.writeInt(divingAssociation);
        dest.writeInt(isInstructor);
        dest.writeString(instructorNumber);
    }
}
