/*
 * Holds user and device settings as numeric codes and flags: health condition, language, computer
 * mode, unit system, water type, filter use, image upload and the address of the device to pair.
 * The constructor sets every field to zero, false or null. toMap exports the settings as a
 * string-keyed map, and update copies the settings from another instance into this one. toMap and
 * update cover the same twelve fields. userFirmwareControlFlag is read and written only through
 * its own getter and setter.
 */
package com.vallerix.divecomputer.android.Objects;

import java.util.HashMap;
import java.util.Map;

public class ConfigObject {
    public int healthCondition;  //0 좋음, 1 지친, 2 몸이 긴장인, 3 아픈, 4 스트레스를 받은
    public int languageMode;   //0 영어, 1 한국어... ...
    public int computerMode; //0 AIR(공기), 1 Nitrox(나이트록스), 2 TMX1(트라이믹스)
    public int housingMode;
    /**
     * A float, unlike the other numeric settings; it starts at 0.
     */
    public float focusInterval;
    public int unitSystem; //0 미터단위, 1 인치 단위
    /**
     * Per the field's note, 0 is the unselected value, which is also the constructor's default.
     */
    public int nitrox; // 0이면 UNSELECT

    public int seaType; //0 담수, 1 해수
    /**
     * Null until a device address is set. toMap puts that null into the map unchanged.
     */
    public String pairedBleDevice; // 페어링을 원하는 장치의 주소
    public boolean isFilterApplyOn; //수온 및 수압에 대하여 Filter를 적용하여 계산할것인지?
    public boolean availableImgUpload; //이미지 파일을 서버로 업로드할 것인지?

    public int miniVersion; // 장치의 미니 버전

    /**
     * Not part of toMap or update, so it is neither exported nor copied between instances.
     */
    public int userFirmwareControlFlag; //사용자에 의해서 장치의 펌웨어를 자동으로 업데이트할것인지 여부를 결정한다.

    /**
     * Each value set here equals the Java default for its type, so these assignments only make the
     * starting state explicit.
     */
    public ConfigObject(){

    	healthCondition = 0;
    	unitSystem = 0;
    	nitrox = 0;
    	computerMode = 0;
    	languageMode = 0;
    	focusInterval = 0;
    	seaType = 0;
    	isFilterApplyOn = false;
    	pairedBleDevice = null;
    	housingMode = 0;
    	availableImgUpload = false;
    	miniVersion = 0;
    	userFirmwareControlFlag = 0;

    }

    public int getComputerMode() {
        return computerMode;
    }
    public float getFocusInterval() {
        return focusInterval;
    }
    public int getHealthCondition() {
        return healthCondition;
    }
    public int getHousingMode() {
        return housingMode;
    }
    public int getLanguageMode() {
        return languageMode;
    }
    public int getMiniVersion() {
        return miniVersion;
    }
    public int getNitrox() {
        return nitrox;
    }
    public String getPairedBleDevice() {
        return pairedBleDevice;
    }
    public int getSeaType() {
        return seaType;
    }
    public int getUnitSystem() {
        return unitSystem;
    }
    public int getUserFirmwareControlFlag() {return userFirmwareControlFlag;}
    public boolean isAvailableImgUpload() {
        return availableImgUpload;
    }
    public boolean isFilterApplyOn() {
        return isFilterApplyOn;
    }
    public void setAvailableImgUpload(boolean availableImgUpload) {
        this.availableImgUpload = availableImgUpload;
    }
    public void setComputerMode(int computerMode) {
        this.computerMode = computerMode;
    }
    public void setFocusInterval(float focusInterval) {
        this.focusInterval = focusInterval;
    }
    public void setHealthCondition(int healthCondition) {
        this.healthCondition = healthCondition;
    }
    public void setHousingMode(int housingMode) {
        this.housingMode = housingMode;
    }
    public void setIsFilterApplyOn(boolean isFilterApplyOn) {
        this.isFilterApplyOn = isFilterApplyOn;
    }
    public void setLanguageMode(int languageMode) {
        this.languageMode = languageMode;
    }
    public void setMiniVersion(int miniVersion) {
        this.miniVersion = miniVersion;
    }
    /**
     * The argument is stored into nitrox unchanged.
     */
    public void setNitrox(int cylindervolume) {
        this.nitrox = cylindervolume;
    }
    public void setPairedBleDevice(String pairedBleDevice) {
        this.pairedBleDevice = pairedBleDevice;
    }
    public void setSeaType(int seaType) {
        this.seaType = seaType;
    }
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }
    public void setUserFirmwareControlFlag(int flag){
        this.userFirmwareControlFlag= flag;
    }

    /**
     * Returns a new HashMap on each call, with the field names as keys and numbers and booleans
     * boxed. Changing the map does not change this object.
     */
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();

        result.put("nitrox", nitrox);
        result.put("focusInterval", focusInterval);
        result.put("computerMode", computerMode);
        result.put("languageMode", languageMode);
        result.put("unitSystem", unitSystem);
        result.put("healthCondition", healthCondition);
        result.put("seaType", seaType);
        result.put("availableImgUpload", availableImgUpload);
        result.put("isFilterApplyOn", isFilterApplyOn);
        result.put("pairedBleDevice", pairedBleDevice);
        result.put("housingMode", housingMode);
        result.put("miniVersion", miniVersion);

        return result;

    }

    /**
     * Copies field by field instead of replacing the reference, so code holding this instance sees
     * the new values. conf must not be null, because reading its fields would throw.
     * userFirmwareControlFlag keeps this instance's own value.
     */
    public void update (ConfigObject conf){

        this.healthCondition = conf.healthCondition;
        this.unitSystem = conf.unitSystem;
        this.nitrox = conf.nitrox;
        this.computerMode = conf.computerMode;
        this.languageMode = conf.languageMode;
        this.focusInterval = conf.focusInterval;
        this.seaType = conf.seaType;
        this.availableImgUpload = conf.availableImgUpload;
        this.isFilterApplyOn = conf.isFilterApplyOn;
        this.pairedBleDevice = conf.pairedBleDevice;
        this.housingMode = conf.housingMode;
        this.miniVersion = conf.miniVersion;

    }


}
