/*
 * Filters BLE scan results down to dive devices and hands each one either to a connection or to
 * the UI. A result is kept only when its scan record has at least one service UUID and a device
 * name starting with one of four prefixes. It is then wrapped in a BleDeviceObject that carries
 * the signal strength. The owning BluetoothListener connects to it when its serial matches a
 * remembered device; otherwise it is posted to the listener's message handler.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.vallerix.divecomputer.android.Objects.BleDeviceObject;

public class BleScanCallback extends ScanCallback {

    /**
     * Owning listener; its serial fields, autoReconnect flag and messageHandler decide what
     * happens to each result.
     */
    public final BluetoothListener listener;

    public BleScanCallback(BluetoothListener mListener){
        super();
        listener = mListener;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onScanResult(int callbackType, ScanResult result){
        super.onScanResult(callbackType,result);
        if(result.getScanRecord() != null
                && result.getScanRecord().getServiceUuids() != null
                && result.getScanRecord().getServiceUuids().size() != 0 && result.getScanRecord().getDeviceName() != null && (
                result.getScanRecord().getDeviceName().startsWith("AO_DIVING")
                        || result.getScanRecord().getDeviceName().startsWith("DV_MINI")
                        || result.getScanRecord().getDeviceName().startsWith("AO-DFU")
                        || result.getScanRecord().getDeviceName().startsWith("DVMINI")))
        {
            byte[] bytes = result.getScanRecord().getBytes();

            String macAddress = result.getDevice().getAddress();

            int majorValue, minorValue;
            // At least 17 bytes are needed for indices 15 and 16; shorter or missing records are
            // dropped without any message.
            if(bytes != null && bytes.length >= 17 ){
                // Masking gives an unsigned 0–255 value, so a stored byte of -1 becomes 255.
                majorValue = bytes[15] & 0xFF;
                minorValue = bytes[16] & 0xFF;
            }
            else{
                return;
            }

            long elapseTimeValue = System.currentTimeMillis();

            final BleDeviceObject deviceDto =  new BleDeviceObject(macAddress, majorValue, minorValue, elapseTimeValue, result, result.getScanRecord().getDeviceName());
            deviceDto.setRssi(result.getRssi());

            // connect() stores this serial, so once a device has been connected, any later result
            // from it reconnects automatically, for example after a drop.
            if(listener.targetSerialNumber != null && listener.targetSerialNumber.equals(deviceDto.getSerialNumber())){
                listener.connect(deviceDto);
            }
            else if(!listener.autoReconnect && listener.pairedSerialNumber != null && listener.pairedSerialNumber.equals(deviceDto.getSerialNumber())){
                // Reached only with autoReconnect off; the paired serial is the stored address
                // with colons removed, so it must match getSerialNumber in that form.
                listener.connect(deviceDto);
            }
            else{
                if (listener.messageHandler != null) {
                    Message msg = new Message();
                    // what 1 marks a found device; BluetoothListener sends what 0 when a
                    // connection is made.
                    msg.what = 1;

                    Bundle bd = new Bundle();
                    bd.putParcelable("BleDeviceObject", deviceDto);

                    msg.setData(bd);
                    listener.messageHandler.sendMessage(msg);
                }
            }
        }
    }
}
