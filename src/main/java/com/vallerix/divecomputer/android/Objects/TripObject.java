/*
 * Represents a dive trip as an Android Parcelable holding its title, location, coordinates, start
 * and end date strings, their parsed millisecond values and a list of LogObject entries. Date
 * strings use the pattern "yyyy-MM-dd HH:mm:ss". The date setters and the full constructor parse
 * them into the millisecond fields, and a failed parse is printed while the earlier millisecond
 * value is kept. changeDate only widens the date range, and the GUI helpers reformat dates as
 * "yyyy.MM.dd". writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.vallerix.divecomputer.android.Objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fields are public and also have accessors, so either route can change them. The millisecond
 * fields stay in step with the date strings only through the date setters and the constructors.
 */
public class TripObject implements Parcelable {
    public static final String TAG = "TripObject";
    public long tripID = 0;
    public String tripLocation = "";
    public double tripLatitude = 0;
    public double tripLongitude = 0;
    public String tripStartDate = "";
    public String tripEndDate = "";
    public String tripTitle = "";
    public String coverImgFileName = "";
    public long tripStartMillisecond = 0;
    public long tripEndMillisecond = 0;
    public boolean deleted = false;
    public boolean isChecked = false;
    /**
     * This field is not reset by the no-arg constructor and is not parceled or put in toMap, so an
     * unparceled trip starts with it at zero.
     */
    public int selectLogCnt;
    /**
     * Holds LogObject items despite its name. The no-arg constructor, which every other
     * constructor calls first, sets it to an empty list, so it stays non-null unless setLogs
     * passes null.
     */
    public ArrayList<LogObject> logIds = null;
    public TripObject() {
        tripID = 0;
        tripLocation = "";
        tripLatitude = 0;
        tripLongitude = 0;
        tripStartDate = "";
        tripEndDate = "";
        tripTitle = "";
        coverImgFileName = "";
        tripStartMillisecond = 0;
        tripEndMillisecond = 0;
        logIds = new ArrayList<LogObject>();
    }

    public TripObject(long tripID, String tripTitle, String tripLocation, double tripLatitude, double tripLongitude, String tripStartDate, String tripEndDate, String coverImgFileName) {
        this();
        this.tripID = tripID;
        this.tripTitle = tripTitle;
        this.tripLocation = tripLocation;
        this.tripLatitude = tripLatitude;
        this.tripLongitude = tripLongitude;
        setTripStartDate(tripStartDate);
        setTripEndDate(tripEndDate);
        this.coverImgFileName = coverImgFileName;
        // Parses the two strings again after the setters have already parsed them, giving the same
        // millisecond values. If the start date fails to parse here, the end parse in this block
        // is skipped, but setTripEndDate has already set the end value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            if (tripStartDate != null) {
                if (!tripStartDate.equals("")) {
                    this.tripStartMillisecond = dateFormat.parse(tripStartDate).getTime();
                }
            }
            if (tripEndDate != null) {
                if (!tripEndDate.equals("")) {
                    this.tripEndMillisecond = dateFormat.parse(tripEndDate).getTime();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the trip from its scalar fields, so the milliseconds are recomputed from the
     * strings. The copy gets a new empty log list, and deleted, isChecked and selectLogCnt are
     * left at their defaults.
     */
    public TripObject cloneTrip() {
        return new TripObject(this.tripID, this.tripTitle, this.tripLocation, this.tripLatitude, this.tripLongitude, this.tripStartDate, this.tripEndDate, this.coverImgFileName);
    }

    public void setCoverImgFileName(String coverImgFileName) {
        this.coverImgFileName = coverImgFileName;
    }

    public String getCoverImgFileName() {
        return this.coverImgFileName;
    }

    public String getTripTitle() {
        return tripTitle;
    }

    public void setTripTitle(String tripTitle) {
        this.tripTitle = tripTitle;
    }

    public String getTripLocation() {
        return tripLocation;
    }

    public void setTripLocation(String tripLocation) {
        this.tripLocation = tripLocation;
    }

    public String getTripEndDate() {
        return tripEndDate;
    }

    /**
     * Stores the string even if it fails to parse. A null, empty or unparsable value keeps the
     * previous end millisecond instead of zeroing it. The parse uses the device default time zone.
     */
    public void setTripEndDate(String tripEndDate) {
        this.tripEndDate = tripEndDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            if (tripEndDate != null) {
                if (!tripEndDate.equals("")) {
                    this.tripEndMillisecond = dateFormat.parse(tripEndDate).getTime();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getTripStartDate() {
        return tripStartDate;
    }

    /**
     * Works like setTripEndDate but for the start, and has the same handling of null, empty and
     * unparsable input.
     */
    public void setTripStartDate(String tripStartDate) {
        this.tripStartDate = tripStartDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            if (tripStartDate != null) {
                if (!tripStartDate.equals("")) {
                    this.tripStartMillisecond = dateFormat.parse(tripStartDate).getTime();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getSelectLogCnt() {
        return selectLogCnt;
    }
    public void setSelectLogCnt(int selectLogCnt) {
        this.selectLogCnt = selectLogCnt;
    }

    public Double getTripLatitude() {
        return tripLatitude;
    }

    public void setTripLatitude(double tripLatitude) {
        this.tripLatitude = tripLatitude;
    }

    public double getTripLongitude() {
        return tripLongitude;
    }

    public void setTripLongitude(double tripLongitude) {
        this.tripLongitude = tripLongitude;
    }

    public long getTripID() {
        return tripID;
    }

    public void setTripID(long tripID) {
        this.tripID = tripID;
    }


    public ArrayList<LogObject> getLogs() {
        return logIds;
    }

    public void setLogs(ArrayList<LogObject> logIds) {
        this.logIds = logIds;
    }

    public long getTripStartMillisecond() {
        return tripStartMillisecond;
    }

    /**
     * Changes only the number, so the start date string can then disagree with it.
     * setTripEndMillisecond behaves the same way for the end.
     */
    public void setTripStartMillisecond(long tripStartMillisecond) {
        this.tripStartMillisecond = tripStartMillisecond;
    }

    public long getTripEndMillisecond() {
        return tripEndMillisecond;
    }

    public void setTripEndMillisecond(long tripEndMillisecond) {
        this.tripEndMillisecond = tripEndMillisecond;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    // Formats as "yyyy.MM.dd ~ MM.dd" (start date, then end month and day)
    public String getDateString() {
        // Parses both strings, reformats each to dotted form, then splits the end on the dots and
        // keeps parts 1 and 2, which are month and day. The end year is therefore dropped. If
        // either parse fails it returns an empty string.
        SimpleDateFormat fTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat k = new SimpleDateFormat("yyyy.MM.dd",Locale.ENGLISH);
        String st = "";
        String et = "";
        try {
            st = k.format(fTime.parse(this.getTripStartDate()));
            et = k.format(fTime.parse(this.getTripEndDate()));

            String timeString = "";

            String[] s1 = st.split("[.]");
            String[] s2 = et.split("[.]");

            timeString = st + " ~ " + s2[1] + "." + s2[2];
            return timeString;
        } catch (ParseException e) {
            st = "";
            e.printStackTrace();
        }

        return st;
    }

    /**
     * Returns null, not an empty string, when the start date fails to parse, including when it is
     * empty. getEndStringInGUI does the same for the end.
     */
    public String getStartStringInGUI() {
        SimpleDateFormat fTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat k = new SimpleDateFormat("yyyy.MM.dd",Locale.ENGLISH);
        try {
            return k.format(fTime.parse(this.getTripStartDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getEndStringInGUI() {
        SimpleDateFormat fTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat k = new SimpleDateFormat("yyyy.MM.dd",Locale.ENGLISH);
        try {
            return k.format(fTime.parse(this.getTripEndDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The end date comes first and the start date second. Both must be non-null because equals is
     * called on them. It only widens the range: the start is replaced when the new one is earlier
     * or none is set, and the end when the new one is later or none is set.
     */
    public boolean changeDate(String et,String st) {
        SimpleDateFormat fTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        boolean bChanged = false;

        if(!st.equals("")) {
            try {
                Date newDate = fTime.parse(st);
                // An empty stored start gives a null oldDate, so any parsable new start is
                // accepted.
                Date oldDate = this.getTripStartDate().equals("") ? null : fTime.parse(this.getTripStartDate());
                if(oldDate == null || oldDate.after(newDate)) {
                    this.setTripStartDate(st);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // This is set for any non-empty argument, even when the date was not replaced or
            // failed to parse, so true means "an argument was supplied", not "the trip changed".
            bChanged = true;
        }

        if(!et.equals("")) {
                try {
                    Date newDate = fTime.parse(et);
                    Date oldDate = this.getTripEndDate().equals("") ? null : fTime.parse(this.getTripEndDate());
                    if (oldDate == null || oldDate.before(newDate)) {
                        this.setTripEndDate(et);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
            }
            bChanged = true;
        }

        return bChanged;
    }

    /**
     * Returns zero when setLogs has set the list to null, instead of throwing.
     */
    public int getTripDiveCount() {
        if(logIds == null)
            return 0;
        return logIds.size();
    }

    /**
     * Exports only the scalar trip fields as boxed values. The logs, selection count and the
     * deleted and checked flags are left out.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("tripID", tripID);
        result.put("tripTitle", tripTitle);
        result.put("tripLocation", tripLocation);
        result.put("tripLatitude", tripLatitude);
        result.put("tripLongitude", tripLongitude);
        result.put("tripStartDate", tripStartDate);
        result.put("tripEndDate", tripEndDate);
        result.put("coverImgFileName", coverImgFileName);
        result.put("tripStartMillisecond", tripStartMillisecond);
        result.put("tripEndMillisecond", tripEndMillisecond);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in TripObject(Parcel). Adding or reordering a field in
     * only one of the two misaligns every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tripID);
        dest.writeString(tripLocation);
        dest.writeDouble(tripLatitude);
        dest.writeDouble(tripLongitude);
        dest.writeString(tripStartDate);
        dest.writeString(tripEndDate);
        dest.writeString(tripTitle);
        dest.writeString(coverImgFileName);
        dest.writeLong(tripStartMillisecond);
        dest.writeLong(tripEndMillisecond);
        dest.writeTypedList(logIds);
    }

    public TripObject(Parcel in) {
        this();
        tripID = in.readLong();
        tripLocation = in.readString();
        tripLatitude = in.readDouble();
        tripLongitude = in.readDouble();
        // The setters parse the strings here, but the millisecond values read just after overwrite
        // the results, so the parceled milliseconds take precedence.
        setTripStartDate(in.readString());
        setTripEndDate(in.readString());
        tripTitle = in.readString();
        coverImgFileName = in.readString();
        tripStartMillisecond = in.readLong();
        tripEndMillisecond = in.readLong();
        // Fills the list created by this(), using LogObject.CREATOR to build each element.
        in.readTypedList(logIds,LogObject.CREATOR);
    }

    /**
     * Lets the Android framework rebuild trips and trip arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TripObject> CREATOR = new Parcelable.Creator<TripObject>() {
        @Override
        public TripObject createFromParcel(Parcel in) {
            return new TripObject(in);
        }

        @Override
        public TripObject[] newArray(int size) {
            return new TripObject[size];
        }
    };
}
