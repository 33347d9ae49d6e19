/*
 * Holds one sample recorded during a dive: mode type, water temperature, elapsed time, depth,
 * pressure and an optional event name and text. It also carries its database row id and the id of
 * the dive log it belongs to. getContentValues shapes the sample into database columns for an
 * insert, toMap shapes it as a string-keyed map, and cloneDD makes a separate copy. Both export
 * paths turn a null event name or text into an empty string.
 */
package com.vallerix.divecomputer.android.Objects;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

//다이빙간의 데이터들이 담겨 있는 최소한의 단위 클래스
public class DiveDataObject {

    public int type; //Computing Device의 모드를 나타냄. (0 : 다이빙 모드 / 1: AIR 모드)

     public float temperature; //수온
     public float elapsedTime; //다이빙 시작 이후에 흘러 지나간 시간
     public float depth; //해당 SAMPLE_INTERVAL 일때의 깊이를 나타냄
     public float pressure; //압력

     public String eventName; //해당타입이 event일 시 나타낼 이름이 기록됨.
     public String eventText; //해당 이벤트의 메모 내용

     public long logID; //이 데이터가 속한 DiveLog의 ID
     public int diveDataID; //SAMPLE_INTERVAL Table에 해당하는 ROWID 를 나타냄.

     /**
      * Leaves the numbers at 0 and both event strings null. The export methods handle the null
      * strings.
      */
     public DiveDataObject(){}


    /**
     * logID and diveDataID are not parameters, so they stay 0 until their setters are called.
     */
    public DiveDataObject(int type, float temperature, float elapsedTime, float depth, float pressure, String eventName, String eventText) {
        this.type = type;
        this.temperature = temperature;
        this.elapsedTime = elapsedTime;
        this.depth = depth;
        this.pressure = pressure;

        this.eventName = eventName;
        this.eventText = eventText;
    }
    
    //DiveDataObject 를 clone시켜서 새로 복사본을 만듦.
    public DiveDataObject cloneDD (){

    	// The constructor does not take the two ids, so they are copied with setters afterwards.
    	// Without those calls the copy would carry 0 for both. The event strings are shared with
    	// the original, and since String is immutable neither object can change them for the
    	// other.
    	DiveDataObject dd = new DiveDataObject(this.type, this.temperature, this.elapsedTime, this.depth, this.pressure, this.eventName, this.eventText);
    	dd.setDiveLogId(this.logID);
    	dd.setDiveDataDbId(this.diveDataID);
    	return dd;
    }

    public ContentValues getContentValues(){

        ContentValues values = new ContentValues(); //Table DiveSampleInterval에 데이터 입력을 위해 ContentnValues값을 만들어줌

        // These column names differ from the toMap keys, for example Elapsed_Time here and
        // elapsedTime there, so each set must match its own consumer. The row id is written along
        // with the data.
        values.put("id", this.diveDataID);
        values.put("Type", this.type);
        values.put("Elapsed_Time", this.elapsedTime);
        values.put("Depth", this.depth);
        values.put("Pressure", this.pressure);
        values.put("Temperature", this.temperature);
        // A null event becomes an empty string, so a plain depth sample with no event writes ""
        // into both event columns.
        values.put("Event_Name", this.eventName == null ? "" : this.eventName);
        values.put("Event_Text", this.eventText == null ? "" : this.eventText);
        values.put("logId", this.logID);

        return values;
    }

        public float getDepth() {
        return depth;
    }
    public int getDiveDataDbId() {
        return diveDataID;
    }
    public long getDiveLogId() {
        return logID;
    }
    public float getElapsedTime() {
        return elapsedTime;
    }
    public String getEventName() {
        return eventName;
    }
    public String getEventText() {
        return eventText;
    }

    public float getPressure() { return pressure; }
    public float getTemperature() {
        return temperature;
    }
    public int getType() {
        return type;
    }
    public void setDepth(float depth) {
        this.depth = depth;
    }
    public void setDiveDataDbId(int diveDataDbId) {
        this.diveDataID = diveDataDbId;
    }
    public void setDiveLogId(long diveLogId) {
        this.logID = diveLogId;
    }
    public void setElapsedTime(float elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    public void setEventText(String eventText) {
        this.eventText = eventText;
    }

    public void setPressure(float pressure) { this.pressure = pressure; }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns a new map on each call, with floats, ints and the long log id boxed.
     */
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();

        result.put("diveDataID", diveDataID);
        result.put("type", type);
        result.put("elapsedTime", elapsedTime);
        result.put("depth", depth);
        result.put("pressure", pressure);
        result.put("temperature", temperature);
        result.put("eventName", eventName == null ? "" : eventName);
        result.put("eventText", eventText == null ? "" : eventText);
        result.put("logID", logID);

        return result;
    }

}
