/*
 * Keeps the diver's running status between dives: when flying is next allowed, when and how the
 * last dive happened, any violation of the decompression model, the tissue pressure record as
 * text, and lifetime totals such as dive count, total and longest dive time and deepest depth.
 * Times are held as epoch milliseconds, and Date-based getters and setters convert to and from
 * them. toMap exports all twelve fields to a string-keyed map, and update copies all twelve from
 * another instance. toString and printtoString give two different comma-joined summaries. The
 * SHARED_ constants are plain string keys and are not used by any of these methods.
 */
package com.vallerix.divecomputer.android.Objects;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DivingStatusObject {

    public long allowedFlyMillisecond; //다이빙 후 허용된 비행 시간(ms)
    public long lastDivingMillisecond; //UTC기준으로 마지막 다이빙 한 시간(millisecond)
    public float violationTime; //감압모델을 위반한 다이빙(위반 다이빙)시 위반한 시간
    public float averageVelocityDuringViolation; //위반 다이빙시 평균 수직 속도
    public int lastDivingNumber; //마지막 다이빙 번호
    /**
     * Kept as a single string. It is null until set, and toMap and update pass it on unchanged.
     */
    public String tissuePressures; //직전 다이빙에 대한 조직 포화치들 기록문자열로
    public float lastDivingAltitude; //직전에 행한 다이빙에 대한 고도에 대하여 기록한다.
    public float averageDepthOfLastDiving; //마지막 다이빙의 평균 수심(深)
    public long totalDiveTimeMillisecond; //지금까지의 다이브 시간을 합한 것(ms)
    public long totalDiveCount; //해당기기에 대한 다이빙 횟수
    public long longestDiveMillisecond; //가장 긴 다이브를 한 시간(ms)
    public float topMaxDiveDepth; //지금까지의 다이빙의 최대수심값

    /**
     * Plain string keys. No method in this class reads or writes with them.
     */
    public static final String SHARED_RECENT_TEMPERATURE = "recent_temperature";
    public static final String SHARED_PREV_MAX_DEPTH = "prv_max_depth";
    public static final String SHARED_PREV_TIME_DIFF_FOR_LAST_DIVING = "prev_time_diff_for_last_diving";
    public static final String SHARED_LAST_DIVING_LAST_DEPTH = "last_diving_last_depth";
    public static final String SHARED_PREV_FLY_TIME_MILL = "prev_fly_time_millisecond";

    /**
     * Every number starts at 0 and tissuePressures at null, so getAllowedFlyDate and
     * getLastDivingDate return the start of the epoch until real times are set.
     */
    public DivingStatusObject(){

    	tissuePressures = null;
    	averageVelocityDuringViolation = 0.0f;
    	lastDivingMillisecond = 0;
    	violationTime = 0.0f;
    	lastDivingAltitude = 0.0f;
    	averageDepthOfLastDiving = 0.0f;
    	lastDivingNumber = 0;
    	allowedFlyMillisecond = 0;

    	totalDiveCount = 0;
    	totalDiveTimeMillisecond  = 0;
    	longestDiveMillisecond = 0;
    	topMaxDiveDepth = 0.0f;
    }

    //총 다이브 시간과 가장 긴 다이브 시간을 1분 단위로, 최대수심과 함께 나타낸 문자열을 반환한다.
    public String printtoString(){

        // The division is on longs, so minutes are truncated. For example, 5,459,999 ms total
        // gives 90 and 2,700,000 ms longest gives 45, so with a top depth of 30.5 the result is
        // "90,45,30.5".
        return ""+(totalDiveTimeMillisecond/60000) + "," +
                (longestDiveMillisecond/60000) + "," + topMaxDiveDepth;
    }

    @Override
    public String toString(){
        // Gives six values in this order: average depth of the last dive, last dive number, dive
        // count, total time in ms, longest dive in ms, and top depth. For example, 12.5, 7, 7,
        // 5400000, 2700000 and 30.5 print as "12.5,7,7,5400000,2700000,30.5". Any code that splits
        // this string depends on that order.
        return averageDepthOfLastDiving + "," + lastDivingNumber + "," + totalDiveCount + "," +
                totalDiveTimeMillisecond + "," + longestDiveMillisecond + "," + topMaxDiveDepth;
    }

    /**
     * Builds a new Date on each call, so changing the returned Date leaves the stored milliseconds
     * unchanged.
     */
    public Date getAllowedFlyDate() {
        return new Date(allowedFlyMillisecond);
    }
    public long getAllowedFlyMillisecond() {
        return allowedFlyMillisecond;
    }
    public float getAverageDepthOfLastDiving() {
        return averageDepthOfLastDiving;
    }
    public float getAverageVelocityDuringViolation() {
        return averageVelocityDuringViolation;
    }
    public float getLastDivingAltitude() {
        return lastDivingAltitude;
    }
    public Date getLastDivingDate() {
        return new Date(lastDivingMillisecond);
    }
    public long getLastDivingMillisecond() {
        return lastDivingMillisecond;
    }
    public int getLastDivingNumber() {
        return lastDivingNumber;
    }

    public long getLongestDiveMillisecond() {
        return longestDiveMillisecond;
    }
    public String getTissuePressures() {
        return tissuePressures;
    }
    public float getTopMaxDiveDepth() {
        return topMaxDiveDepth;
    }
    public long getTotalDiveCount() {
        return totalDiveCount;
    }
    public long getTotalDiveTimeMillisecond() {
        return totalDiveTimeMillisecond;
    }
    public float getViolationTime() {
        return violationTime;
    }
    public void setAllowedFlyDate(Date allowedFlyDate) {
    	// A null Date is ignored and the previous value is kept, whereas setAllowedFlyMillisecond
    	// always overwrites.
    	if (allowedFlyDate!=null){
    		this.allowedFlyMillisecond = allowedFlyDate.getTime();
    	}
    }

    public void setAllowedFlyMillisecond(long allowedFlyMillisecond) {
        this.allowedFlyMillisecond = allowedFlyMillisecond;
    }
    public void setAverageDepthOfLastDiving(float averageDepthOfLastDiving) {
        this.averageDepthOfLastDiving = averageDepthOfLastDiving;
    }
    public void setAverageVelocityDuringViolation(float averageVelocityDuringViolation) {
        this.averageVelocityDuringViolation = averageVelocityDuringViolation;
    }
    public void setLastDivingAltitude(float lastDivingAltitude) {
        this.lastDivingAltitude = lastDivingAltitude;
    }
    public void setLastDivingDate(Date lastDivingDate) {
    	// Follows the same rule: null leaves lastDivingMillisecond as it was.
    	if (lastDivingDate!=null){
    		this.lastDivingMillisecond = lastDivingDate.getTime();
    	}
    }
    
    public void setLastDivingMillisecond(long lastDivingMillisecond) {
		this.lastDivingMillisecond = lastDivingMillisecond;
	}
    
    public void setLastDivingNumber(int lastDivingNumber) {
        this.lastDivingNumber = lastDivingNumber;
    }

    public void setLongestDiveMillisecond(long longestDiveMillisecond) {
        this.longestDiveMillisecond = longestDiveMillisecond;
    }
    public void setTissuePressures(String tissuePressures) {
        this.tissuePressures = tissuePressures;
    }
    public void setTopMaxDiveDepth(float topMaxDiveDepth) {
        this.topMaxDiveDepth = topMaxDiveDepth;
    }
    public void setTotalDiveCount(long totalDiveCount) {
        this.totalDiveCount = totalDiveCount;
    }
    public void setTotalDiveTimeMillisecond(long totalDiveTimeMillisecond) {
        this.totalDiveTimeMillisecond = totalDiveTimeMillisecond;
    }
    public void setViolationTime(float violationTime) {
        this.violationTime = violationTime;
    }


    /**
     * Uses the field names as keys, with longs and floats boxed. A null tissuePressures is stored
     * as a null value.
     */
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();

        result.put("tissuePressures", tissuePressures);
        result.put("lastDivingMillisecond", lastDivingMillisecond);
        result.put("averageVelocityDuringViolation", averageVelocityDuringViolation);
        result.put("violationTime", violationTime);
        result.put("lastDivingAltitude", lastDivingAltitude);
        result.put("allowedFlyMillisecond", allowedFlyMillisecond);
        result.put("averageDepthOfLastDiving", averageDepthOfLastDiving);
        result.put("lastDivingNumber", lastDivingNumber);
        result.put("topMaxDiveDepth", topMaxDiveDepth);
        result.put("longestDiveMillisecond", longestDiveMillisecond);
        result.put("totalDiveTimeMillisecond", totalDiveTimeMillisecond);
        result.put("totalDiveCount", totalDiveCount);

        return result;
    }

    /**
     * Copies every field from ds into this instance instead of swapping references, so objects
     * holding this instance see the new status. ds must not be null.
     */
    public void update (DivingStatusObject ds){

    	this.tissuePressures = ds.tissuePressures;
    	this.averageVelocityDuringViolation = ds.averageVelocityDuringViolation;
    	this.lastDivingMillisecond = ds.lastDivingMillisecond ;
    	this.violationTime = ds.violationTime;
    	this.lastDivingAltitude = ds.lastDivingAltitude;
    	this.averageDepthOfLastDiving = ds.averageDepthOfLastDiving;
    	this.lastDivingNumber = ds.lastDivingNumber;
    	this.allowedFlyMillisecond = ds.allowedFlyMillisecond;

    	this.totalDiveCount = ds.totalDiveCount;
    	this.totalDiveTimeMillisecond  = ds.totalDiveTimeMillisecond;
    	this.longestDiveMillisecond = ds.longestDiveMillisecond;
    	this.topMaxDiveDepth = ds.topMaxDiveDepth;
    }

}
