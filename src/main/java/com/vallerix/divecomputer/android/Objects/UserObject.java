/*
 * Holds one diver's account profile, dive statistics and list-display flags, and converts them
 * into the forms the app passes around: key/value maps of different scope, a BuddyObject,
 * comma-separated text and an Android Parcel. The int codes gender, level and divingAssociation
 * index the resource-id arrays declared here, and printData turns them into localized text through
 * a Context. Copying between instances goes through cloneUserObject, update and the
 * setEditInfo/equalEditInfo pair, and each covers a different set of fields. Writing to and
 * reading from a Parcel share one fixed field order, and both sides must keep it.
 */
package com.vallerix.divecomputer.android.Objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallerix.divecomputer.R;

import java.util.HashMap;
import java.util.Map;

public class UserObject implements Parcelable {
    public int loginCount = 0;
    public int versionNum = 0;
    public int deviceType;
    public String uid = "OFFLINE_NOUID";
    public String name = "";
    public String email = "";
    public String profileImgName = "";
    public int gender = 0;
    public int level = 0;
    public int divingAssociation = 0;
    /**
     * Holds one of the BUDDYSTATE_ constants; its default of 0 equals BUDDYSTATE_ME.
     */
    public int buddyState = 0;
    public int isInstructor = 0;
    public String instructorNumber = "";
    /**
     * The five dive statistics go through the Parcel and update only; toMap, cloneUserObject and
     * the BuddyObject conversions leave them out.
     */
    public float maxDepth = 0;
    public float avgDepth = 0;
    public int totalDiveTime = 0;
    public int maxDiveTime = 0;
    public float avgDiveTime = 0;
    public String bloodGroup = "";
    public String contactName = "";
    public String contactNum = "";

    /**
     * Static, so one value is shared by every instance rather than stored per user; it starts at
     * -1.
     */
    public static int MYID = -1;
    public String regDate;
    /**
     * Not parcelled, mapped, cloned or copied by update; the no-arg and Parcel constructors each
     * give a fresh empty UserRelationObject.
     */
    public UserRelationObject relation;
    /**
     * isVisible, selectChangable and isSelected exist only in memory: none is parcelled or put in
     * a map, so after a Parcel round trip they revert to the no-arg constructor's values.
     */
    public boolean isVisible;
    public boolean selectChangable = true;
    public boolean isSelected;
    public int defaultImg = 0;
    public String facebookID;

    //Buddy Add State
    public final static int BUDDYSTATE_ME = 0;
    public final static int BUDDYSTATE_REQ = 1;
    public final static int BUDDYSTATE_RES = 2;
    public final static int BUDDYSTATE_BUDDY = 3;
    public final static int BUDDYSTATE_NONE = 4;

    /**
     * String resource ids indexed by gender, so gender must be 0 to 2; index 0, the default value,
     * maps to the none text.
     */
    public final static int[] GENDER_LIST = {
        R.string.none,
        R.string.male,
        R.string.female,
    };

    /**
     * Indexed by level, with 19 entries (0 to 18); printData falls back to entry 0 for any level
     * of 19 or more.
     */
    public final static int[] LEVEL_LIST = {
        R.string.none,
        R.string.level_seal_team,
        R.string.level_bubble_maker,
        R.string.level_junior_scuba_diver,
        R.string.level_scuba_diver,
        R.string.level_junior_open_water_diver,
        R.string.level_open_water_diver,
        R.string.level_advanced_open_water_diver,
        R.string.level_rescue_diver,
        R.string.level_master_scuba_diver,
        R.string.level_dive_master,
        R.string.level_assistant_instructor,
        R.string.level_open_water_scuba_instructor,
        R.string.level_specially_instructor,
        R.string.level_master_scuba_diver_trainer,
        R.string.level_idc_staff_instructor,
        R.string.level_master_instructor,
        R.string.level_padi_course_director,
        R.string.level_other
    };

    /**
     * Indexed by divingAssociation, with 8 entries; printData falls back to entry 0 for any value
     * of 8 or more.
     */
    public final static int[] DVASSOCIATION_LIST = {
        R.string.agency_none,
        R.string.agency_padi,
        R.string.agency_bsac,
        R.string.agency_cmas,
        R.string.agency_naui,
        R.string.agency_ssi,
        R.string.agency_cuda,
        R.string.agency_others
    };

    /**
     * Sets the guest defaults that the email and Parcel constructors build on. deviceType becomes
     * 1, not the field's own default of 0, and relation gets a new object so getRelation is
     * non-null.
     */
    public UserObject(){
        this.loginCount = 0;
        this.versionNum = 0;
        this.deviceType = 1;
        this.defaultImg = 0;
        this.isVisible = true;
        this.selectChangable = true;
        this.isSelected = false;
        this.relation = new UserRelationObject();

        //Default value
        this.name = "Guest";
        this.email = "Guest";
        this.uid = "OFFLINE_NOUID";
        this.profileImgName = "";
        this.gender = 0;
        this.level = 0;
        this.divingAssociation = 0;
        this.buddyState = 0;
        this.isInstructor = 0;
        this.instructorNumber = "";
        this.maxDepth = 0;
        this.avgDepth = 0;
        this.totalDiveTime = 0;
        this.maxDiveTime = 0;
        this.avgDiveTime = 0;
        this.bloodGroup = "";
        this.contactName = "";
        this.contactNum = "";
        this.regDate = "";
    }

    /**
     * Does not chain to the no-arg constructor, so fields it does not copy keep their declaration
     * initializers: relation, regDate and facebookID stay null, and deviceType and isVisible stay
     * 0 and false.
     */
    public UserObject(BuddyObject object){
        this.name = object.getName();
        this.email = object.getEmail();
        this.buddyState = object.getBuddyState();
        this.uid = object.getUid();
        this.divingAssociation = object.getDivingAssociation();
        this.level = object.getLevel();
        this.profileImgName = object.getProfileImgName();
    }

    /**
     * Guest defaults from the no-arg constructor with only email replaced, so name stays Guest.
     */
    public UserObject(String email){
        this();
        this.email = email;
    }


    /**
     * Copies identity, profile and edit fields into a new instance. isInstructor,
     * instructorNumber, the five dive statistics and the view flags keep the no-arg constructor's
     * defaults, and relation is a new object rather than the shared one.
     */
    public UserObject cloneUserObject(){
        UserObject object = new UserObject();
        object.loginCount = this.loginCount;
        object.versionNum = this.versionNum;
        object.deviceType = this.deviceType;
        object.uid = this.uid;
        object.name = this.name;
        object.email = this.email;
        object.profileImgName = this.profileImgName;
        object.gender = this.gender;
        object.level = this.level;
        object.divingAssociation = this.divingAssociation;
        object.buddyState = this.buddyState;

        object.bloodGroup = this.bloodGroup;
        object.contactName = this.contactName;
        object.contactNum = this.contactNum;
        object.regDate = this.regDate;
        object.facebookID = this.facebookID;
        return object;
    }

    /**
     * Compares exactly the six fields setEditInfo copies, so after a.setEditInfo(b),
     * a.equalEditInfo(b) is true. The string fields are compared by calling equals on the
     * argument's values, so the argument's bloodGroup, contactName and contactNum must be
     * non-null.
     */
    public boolean equalEditInfo(UserObject userObject){
        return (
                userObject.getGender() == this.gender &&
                userObject.getLevel() == this.level &&
                userObject.getDivingAssociation() == this.divingAssociation &&
                userObject.getBloodGroup().equals(this.bloodGroup) &&
                userObject.getContactName().equals(this.contactName) &&
                userObject.getContactNum().equals(this.contactNum)
        );
    }

    public float getAvgDepth() {
        return avgDepth;
    }

    public float getAvgDiveTime() {
        return avgDiveTime;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public int getBuddyState() {
        return buddyState;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNum() {
        return contactNum;
    }

    /**
     * Alias of getProfileImgName: cover and profile image share the single profileImgName field.
     */
    public String getCoverImg() {
        return profileImgName;
    }

    public int getDefaultImg() {
        return defaultImg;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDivingAssociation() {
        return divingAssociation;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookID() {
        return facebookID;
    }

    public int getGender() {
        return gender;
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

    public int getLoginCount() {
        return loginCount;
    }

    public float getMaxDepth() {
        return maxDepth;
    }

    public int getMaxDiveTime() {
        return maxDiveTime;
    }

    public String getName() {
        return name;
    }

    public String getProfileImgName() {
        return profileImgName;
    }

    public String getRegDate() {
        return regDate;
    }

    public UserRelationObject getRelation() {
        return relation;
    }

    public int getTotalDiveTime() {
        return totalDiveTime;
    }

    public String getUid() {
        return uid;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Builds one comma-separated line: a device label, uid, name and email, then localized gender,
     * level and association text. deviceType and gender index their arrays unchecked, so both must
     * be 0 to 2. Level and divingAssociation past their arrays fall back to entry 0; for example,
     * level 25 against 19 entries prints the none text. All four values must be non-negative.
     */
    public String printData(Context mContext){
        String[] deviceNames = {"1\uc138\ub300\ucd94\uce21", "\ubbf8\ub2c8", "None"};
        return deviceNames[deviceType] + "," +uid + "," + name + "," + email + "," +
                mContext.getString(GENDER_LIST[gender]) + "," +
                mContext.getString(LEVEL_LIST[(level<LEVEL_LIST.length) ? level : 0]) + "," +
                mContext.getString(DVASSOCIATION_LIST[(divingAssociation<DVASSOCIATION_LIST.length) ? divingAssociation : 0]);
    }

    public void setAvgDepth(float avgDepth) {
        this.avgDepth = avgDepth;
    }

    public void setAvgDiveTime(float avgDiveTime) {
        this.avgDiveTime = avgDiveTime;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public void setBuddyState(int buddyState) {
        this.buddyState = buddyState;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    /**
     * Writes the same profileImgName field as setProfileImgName.
     */
    public void setCoverImg(String coverImg) {
        this.profileImgName = coverImg;
    }

    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDivingAssociation(int divingAssociation) {
        this.divingAssociation = divingAssociation;
    }
    /**
     * Copies the six user-editable fields from another instance; equalEditInfo compares the same
     * six.
     */
    public void setEditInfo(UserObject userObject){
        this.gender = userObject.getGender();
        this.level = userObject.getLevel();
        this.divingAssociation = userObject.getDivingAssociation();
        this.bloodGroup = userObject.getBloodGroup();
        this.contactName = userObject.getContactName();
        this.contactNum = userObject.getContactNum();
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setMaxDepth(float maxDepth) {
        this.maxDepth = maxDepth;
    }

    public void setMaxDiveTime(int maxDiveTime) {
        this.maxDiveTime = maxDiveTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgName(String profileImgName) {
        this.profileImgName = profileImgName;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setRelation(UserRelationObject relation) {
        this.relation = relation;
    }

    public void setTotalDiveTime(int totalDiveTime) {
        this.totalDiveTime = totalDiveTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Full persisted record keyed by field name; the dive statistics, relation, defaultImg and
     * view flags are left out. facebookID stays null in the map unless setFacebookID or update
     * gave it a value.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("loginCount", loginCount);
        result.put("versionNum", versionNum);
        result.put("deviceType", deviceType);
        result.put("uid", uid);
        result.put("name", name);
        result.put("email", email);
        result.put("profileImgName", profileImgName);
        result.put("gender", gender);
        result.put("level", level);
        result.put("divingAssociation", divingAssociation);
        result.put("buddyState", buddyState);
        result.put("isInstructor", isInstructor);
        result.put("instructorNumber", instructorNumber);
        result.put("bloodGroup", bloodGroup);
        result.put("contactName", contactName);
        result.put("contactNum", contactNum);
        result.put("regDate", regDate);
        result.put("facebookID", facebookID);

        return result;
    }

    /**
     * Transfers the fields a BuddyObject carries: the seven that the BuddyObject constructor reads
     * back, plus isInstructor and instructorNumber.
     */
    public BuddyObject toBuddyObject(){
        BuddyObject buddyObject = new BuddyObject();
        buddyObject.setIsInstructor(this.isInstructor);
        buddyObject.setInstructorNumber(this.instructorNumber);
        buddyObject.setEmail(this.email);
        buddyObject.setProfileImgName(this.profileImgName);
        buddyObject.setUid(this.uid);
        buddyObject.setLevel(this.level);
        buddyObject.setDivingAssociation(this.divingAssociation);
        buddyObject.setName(this.name);
        buddyObject.setBuddyState(this.buddyState);
        return buddyObject;
    }

    /**
     * Shareable subset of six fields, without contact details, blood group, gender or statistics.
     */
    public Map<String, Object> toMapForShare() {
        Map<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("name", name);
        result.put("email", email);
        result.put("profileImgName", profileImgName);
        result.put("level", level);
        result.put("divingAssociation", divingAssociation);
        return result;
    }

    /**
     * Smallest subset: uid, name and email only.
     */
    public Map<String, Object> toMiniMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("uid", this.uid);
        result.put("name", this.name);
        result.put("email", this.email);
        return result;
    }

    /**
     * Ten raw values joined by commas with no trailing comma, unlike printData's localized text.
     * With the no-arg defaults it gives 0,1,OFFLINE_NOUID,Guest,Guest,0,0,0,, where the last two
     * fields are the empty contactName and contactNum.
     */
    @Override
    public String toString() {
            String strSNS = ",";
            strSNS = loginCount + strSNS +
                    deviceType + strSNS +
                    uid + strSNS +
                    name + strSNS +
                    email + strSNS +
                    gender + strSNS +
                    level + strSNS +
                    divingAssociation + strSNS +
                    contactName + strSNS+
                    contactNum;
        return strSNS;
    }

    /**
     * Overwrites every persisted field from another instance, including the five dive statistics;
     * relation, defaultImg and the view flags are left as they are.
     */
    public void update(UserObject userObject){
        this.uid = userObject.uid;
        this.loginCount = userObject.loginCount;
        this.versionNum = userObject.versionNum;
        this.deviceType = userObject.deviceType;
        this.name = userObject.name;
        this.email = userObject.email;
        this.profileImgName = userObject.profileImgName;
        this.gender = userObject.gender;
        this.level = userObject.level;
        this.divingAssociation = userObject.divingAssociation;
        this.buddyState = userObject.buddyState;
        this.isInstructor = userObject.isInstructor;
        this.instructorNumber = userObject.instructorNumber;
        this.maxDepth = userObject.maxDepth;
        this.avgDepth = userObject.avgDepth;
        this.totalDiveTime = userObject.totalDiveTime;
        this.maxDiveTime = userObject.maxDiveTime;
        this.avgDiveTime = userObject.avgDiveTime;
        this.bloodGroup = userObject.bloodGroup;
        this.contactName = userObject.contactName;
        this.contactNum = userObject.contactNum;
        this.regDate = userObject.regDate;
        this.facebookID = userObject.facebookID;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<UserObject> CREATOR = new Creator<UserObject>() {
        @Override
        public UserObject createFromParcel(Parcel in) {
            return new UserObject(in);
        }

        @Override
        public UserObject[] newArray(int size) {
            return new UserObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are positional, so this write order must match the reads in
        // UserObject(Parcel) exactly; a new field must be added at the same position in both.
        // relation, defaultImg and the view flags are not written.
        dest.writeInt(loginCount);
        dest.writeInt(versionNum);
        dest.writeInt(deviceType);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(profileImgName);
        dest.writeInt(gender);
        dest.writeInt(level);
        dest.writeInt(divingAssociation);
        dest.writeInt(buddyState);
        dest.writeInt(isInstructor);
        dest.writeString(instructorNumber);
        dest.writeFloat(maxDepth);
        dest.writeFloat(avgDepth);
        dest.writeInt(totalDiveTime);
        dest.writeInt(maxDiveTime);
        dest.writeFloat(avgDiveTime);
        dest.writeString(bloodGroup);
        dest.writeString(contactName);
        dest.writeString(contactNum);
        dest.writeString(regDate);
        dest.writeString(facebookID);
    }

    public UserObject(Parcel in) {
        // Runs the no-arg constructor first so the fields that are not parcelled (relation,
        // isVisible, selectChangable, isSelected, defaultImg) get its defaults before the
        // parcelled values replace the rest.
        this();
        loginCount = in.readInt();
        versionNum = in.readInt();
        deviceType = in.readInt();
        uid = in.readString();
        name = in.readString();
        email = in.readString();
        profileImgName = in.readString();
        gender = in.readInt();
        level = in.readInt();
        divingAssociation = in.readInt();
        buddyState = in.readInt();
        isInstructor = in.readInt();
        instructorNumber = in.readString();
        maxDepth = in.readFloat();
        avgDepth = in.readFloat();
        totalDiveTime = in.readInt();
        maxDiveTime = in.readInt();
        avgDiveTime = in.readFloat();
        bloodGroup = in.readString();
        contactName = in.readString();
        contactNum = in.readString();
        this.regDate = in.readString();
        facebookID = in.readString();
    }
}
