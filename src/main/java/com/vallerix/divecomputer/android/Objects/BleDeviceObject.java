/*
 * Holds one scanned Bluetooth LE device together with the state used to show it on screen: its
 * blink pattern, starting slot and start time, signal strength, list position and selection. The
 * main constructor fills it from a scan and derives the serial number from the address. The Parcel
 * constructor and writeToParcel move every instance field through an Android Parcel so the object
 * can be passed between components, leaving out only the static count. Both Parcel paths handle
 * the same thirteen fields in the same order, and the platform rebuilds instances through the
 * CREATOR field.
 */
package com.vallerix.divecomputer.android.Objects;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDeviceObject implements Parcelable {
    public String address;
    public String serialNumber;
    public String deviceName;
    /**
     * Stored as the caller gives it, and written into the Parcel as a nested Parcelable.
     */
    public ScanResult scanResult;
    public int pattern; //0이면 1234, 1이면 123, 2면 12, 3이면 1
    public int startSlot; //첫번째 신호가 켜지는 화면의 슬롯 (zero-based 로 0이 일번)
    public long startMillisecond; //BLE장치가 활성화 될때의 시점(밀리세컨)
    public int rssi;
    public boolean isOn; //지금 blink되고 있는 애인가?
    public boolean isAvailable; //연결 가능한 애인가?
    public int screenPosition; //ble 플로팅 화면에서 순서상 첫번째 칸에 있는 장치는 0, 두번째 칸에 있는 장치는 1 .... 화면에서 안보일때는 -1
    public boolean isSelected;
    public String tempName;
    public static int count;

    public ScanResult getScanResult() { return scanResult; }

    public boolean isOn() {
        return isOn;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public String getDeviceName() {
        return deviceName;
    }
    public String getSerialNumber() { return serialNumber; }

    public String getAddress() {
        return address;
    }

    public long getStartMillisecond() {
        return startMillisecond;
    }

    public int getStartSlot() {
        return startSlot;
    }

    public int getRssi() { return rssi; }

    public int getScreenPosition() { return screenPosition; }

    public boolean isSelected() {
        return isSelected;
    }

    public int getPattern() {
        return pattern;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void setOn(boolean on) {
        this.isOn = on;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScreenPosition(int screenPosition) {
        this.screenPosition = screenPosition;
    }

    public void setSerialNumber(String serialNumber) {this.serialNumber = serialNumber;}

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStartMillisecond(long startMillisecond) {
        this.startMillisecond = startMillisecond;
    }

    public void setStartSlot(int startSlot) {
        this.startSlot = startSlot;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvailable(boolean available) { isAvailable = available; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    /**
     * slotNumber is stored as startSlot. A null address makes replaceAll throw a
     * NullPointerException, so callers must pass one. tempName stays null and isOn stays false
     * until their setters are called.
     */
    public BleDeviceObject(String address, int pattern, int slotNumber, long startMillisecond, ScanResult scanResult,String deviceName) {
        super();

        this.address = address;
        this.pattern = pattern;
        this.startMillisecond = startMillisecond;
        this.startSlot = slotNumber;
        this.scanResult = scanResult;
        this.isAvailable = true;
        // Removes every colon, so an address of AA:BB:CC:DD:EE:FF becomes the serial AABBCCDDEEFF.
        // A later setAddress call does not refresh this value.
        this.serialNumber = address.replaceAll(":","");
        this.deviceName = deviceName;

        // -1 means the device has no place on screen yet. rssi starts at 0 until a reading is set.
        this.screenPosition = -1;
        this.isSelected = false;
        rssi =0;
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them. Swapping two reads, or adding a
     * field to only one side, shifts every value after it. Booleans come back from single bytes,
     * where any non-zero byte means true.
     */
    public BleDeviceObject(Parcel in) {
        tempName = in.readString();
        isAvailable = in.readByte() != 0;
        serialNumber = in.readString();
        deviceName = in.readString();
        address = in.readString();
        pattern = in.readInt();
        startSlot = in.readInt();
        startMillisecond = in.readLong();
        isOn = in.readByte() != 0;
        // Passes the ScanResult class loader so the nested parcelable can be rebuilt.
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        screenPosition = in.readInt();
        isSelected = in.readByte() != 0;
        rssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor depends on this write order.
        dest.writeString(tempName);
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeString(serialNumber);
        dest.writeString(deviceName);
        dest.writeString(address);
        dest.writeInt(pattern);
        dest.writeInt(startSlot);
        dest.writeLong(startMillisecond);
        dest.writeByte((byte) (isOn ? 1 : 0));
        dest.writeParcelable(scanResult, flags);
        dest.writeInt(screenPosition);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(rssi);
    }

    @Override
    public int describeContents() {
        // 0 tells the platform the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * The platform finds this static field by name to create single instances and arrays when
     * unparcelling.
     */
    public static final Creator<BleDeviceObject> CREATOR = new Creator<BleDeviceObject>() {
        @Override
        public BleDeviceObject createFromParcel(Parcel in) {
            return new BleDeviceObject(in);
        }

        @Override
        public BleDeviceObject[] newArray(int size) {
            return new BleDeviceObject[size];
        }
    };
}
