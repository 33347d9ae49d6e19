/*
 * Runs one BLE link to a dive device, from scanning to decoded sensor data. startBleScan calls
 * setScanning(true); BleScanCallback then calls connect(), and onConnectionStateChange starts
 * service discovery. onServicesDiscovered queues notification-enable descriptor writes, and
 * onCharacteristicChanged feeds pressure, temperature and battery to the current diving session. A
 * disconnect that was not requested restarts scanning so the same serial reconnects;
 * disconnect(true) and close end the link. Callbacks and public methods share gatt, connected,
 * scanning, disconnectRequested and targetSerialNumber.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.session.SessionHolder;

import app.cloud.DbPaths;
import app.cloud.FirebaseHelper;
import app.sensor.SensorDataTracker;

import com.crashlytics.android.Crashlytics;
import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.Objects.BleDeviceObject;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

public class BluetoothListener{

    /**
     * Rebuilt on every scan start in setScanning.
     */
    public List<ScanFilter> scanFilters;


    public Context context;
    /**
     * Held only by the connection-state callback; setScanning synchronizes on this object instead.
     */
    public Object lock;
    /**
     * Created by the constructor, so it runs on the constructing thread's looper; it carries the
     * delayed stopScanTask.
     */
    public Handler handler;
    /**
     * Receives what 0 when connected and what 1 with a found device from BleScanCallback.
     */
    public Handler messageHandler;
    public BluetoothAdapter adapter;
    /**
     * Last device passed to connect(); it stays set after a disconnect and drives
     * updateMiniVersion.
     */
    public BleDeviceObject connectedDevice;

    /**
     * Set by disconnect(forced): when true, the next STATE_DISCONNECTED closes everything instead
     * of rescanning.
     */
    public boolean disconnectRequested = false;
    public boolean scanning = false;

    /**
     * True disables the paired-serial shortcut in BleScanCallback, leaving targetSerialNumber as
     * the only automatic connect trigger.
     */
    public boolean autoReconnect = false;

    public String targetSerialNumber = null;

    public String pairedSerialNumber = null;

    public ScanCallback scanCallback;

    public SimpleDateFormat dateFormat = null;

    /**
     * 1000 × 180 ms is three minutes.
     */
    private static final long SCAN_PERIOD = 1000 * 180;

    // SCAN_PERIOD 후 스캔 종료.
    public final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            // The guard makes the task a no-op when scanning was already stopped before the delay
            // ran out.
            if(scanning){
                scanning = false;
                if(adapter != null  && adapter.getBluetoothLeScanner() != null )
                    adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }

        }
    };

    public BluetoothListener(Context mContext, boolean connectImmediately, Handler msgHandler){
        new LinkedList<>();
        "0123456789ABCDEF".toCharArray();
        context = mContext;
        messageHandler = msgHandler;
        autoReconnect = connectImmediately;
        lock = new Object();
        handler = new Handler();

        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);

        adapter = mBluetoothManager.getAdapter();

        disconnectRequested = false;
        // The callback gets this instance so it can read the serial fields and call connect.
        scanCallback = new BleScanCallback(this);
        scanning = false;
        targetSerialNumber = null;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        //보존했던 시리얼넘버 가져오기
        loadPairedSerialNumber();
    }

    public boolean connect(BleDeviceObject deviceDto){
        try{
            // Scanning stops first so further results for the same device don't start more connect
            // attempts.
            setScanning(false);

            connectedDevice = deviceDto;
            // Remembering the serial lets BleScanCallback find and reconnect this device after a
            // drop.
            targetSerialNumber =  connectedDevice.getSerialNumber();
            adapter.cancelDiscovery();
            // autoConnect false asks for a direct connection; state changes arrive in
            // gattCallback.
            gatt = connectedDevice.getScanResult().getDevice().connectGatt(context, false, gattCallback);
            if(gatt != null){
                final boolean result = gatt.connect();
                if(result){
                    if(SessionHolder.getDivingSession() != null)
                        SessionHolder.getDivingSession().logEvent("BLE ReConnected");
                }
                // A refused connect resumes scanning so a later result retries.
                if(!result)
                    setScanning(true);
                return result;
            }
        }
        catch(Exception e){
            Log.e("BluetoothListener","Erro="+e.getMessage());
            // Any exception while connecting also falls back to scanning.
            setScanning(true);
        }
        return false;

    }

    /**
     * Clears the app-wide listener reference that startBleScan set, stops any scan with its
     * pending stop task, and releases gatt.
     */
    public void close(){
        DiveroidApplication.Companion.setSessionData(null);
        Crashlytics.log("BluetoothListener/close/setBluetoothListener/null");
        if(scanning){
            setScanning(false);
            handler.removeCallbacks(stopScanTask);
        }
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Maps the connected device's name prefix to a stored version: AO_DIVING gives 0; DV_MINI or
     * AO-DFU give 1; any other name, or no device, gives 2. The value goes to both session config
     * and the cloud config. It returns true only for 0 or 1, and writes nothing when the firmware
     * control flag is 0.
     */
    public boolean updateMiniVersion(){

        if(SessionHolder.getConfig().getUserFirmwareControlFlag() == 0)
            return false;

        if(connectedDevice == null){
            SessionHolder.getConfig().setMiniVersion(2);
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "miniVersion", 2);
            return false;
        }
        if(connectedDevice.getDeviceName().startsWith("AO_DIVING") ){
            SessionHolder.getConfig().setMiniVersion(0);
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "miniVersion", 0);
            return true;
        }
        else if(connectedDevice.getDeviceName().startsWith("DV_MINI") || connectedDevice.getDeviceName().startsWith("AO-DFU")){
            SessionHolder.getConfig().setMiniVersion(1);
            FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "miniVersion", 1);
            return true;
        }
        SessionHolder.getConfig().setMiniVersion(2);
        FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "miniVersion", 2);

        return false;
    }

    /**
     * Only scans again; the reconnect happens when BleScanCallback sees a result whose serial
     * equals targetSerialNumber.
     */
    public void retryConnect(){
            Log.d("BluetoothListener","reconnect try");
            setScanning(true);
    }

    /**
     * Set when a firmware update of the connected device did not finish.
     */
    public boolean updateFailed = false;

    public void setUpdateFailed(boolean failed){
        updateFailed = failed;
    }

    /**
     * Called after a firmware update finished: the update screen closed the link, so the device,
     * restarted with its new firmware, is found again by its serial number and reconnected.
     */
    public void completeUpdate(){
        updateFailed = false;
        retryConnect();
    }

    /**
     * Set by connect(), nulled by close and releaseGatt; discovery and descriptor writes go
     * through this field rather than the callback parameter.
     */
    public BluetoothGatt gatt;

    /**
     * Descriptor writes run one at a time: only the head is written, and onDescriptorWrite removes
     * it and starts the next.
     */
    public Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();

    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Cached from the last data notification and used only to log a disconnect.
        public SharedDivingSession session = null;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            synchronized (lock) {
                if(newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d("BluetoothListener","BLE Connected!!");
                    connected = true;
                    if(messageHandler != null){
                        messageHandler.sendEmptyMessage(0);
                    }
                    // Discovery results arrive in onServicesDiscovered, which enables
                    // notifications.
                    BluetoothListener.this.gatt.discoverServices();
                    if(SessionHolder.getDivingSession() != null)
                        SessionHolder.getDivingSession().setBleConnected(true);
                }
                else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d("BluetoothListener","BLE Disconnected!!");
                    // An unrequested drop tears down the link with disconnect(false), which starts
                    // scanning so the device can reconnect by serial.
                    if(!disconnectRequested) {
                        if(session!=null)
                            session.logEvent("Bluetooth Disconnected");
                        disconnect(false);

                        if(SessionHolder.getDivingSession()!=null)
                            SessionHolder.getDivingSession().setBleConnected(false);

                    } else {
                        // A requested disconnect ends with close, so no scan restarts.
                        close();
                    }
                }
            }
        };

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            // Six bytes are needed: pressure in 0–1, temperature in 2–3 and battery in 4–5;
            // shorter packets are ignored.
            if (data == null || data.length < 6) {
                return;
            }
            // The value is a big-endian signed 16-bit number with the high byte sign-extended.
            // Pressure is in mbar, so 0x03 0xF5 (1013) gives 1.013 bar.
            final float pressure = (float)(((data[0] << 8) | (data[1]&0xff))/1000f);
            // Temperature is in tenths of a degree, so 0x00 0xFA (250) gives 25.0 °C.
            final float temperature = (float)(((data[2] << 8) | (data[3]&0xff))/10f);
            // Combined the same way with no scaling, so 0x00 0x64 gives 100.
            final int remainedBattery = (int)((data[4] << 8) | (data[5]&0xff));

            session =SessionHolder.getDivingSession();
            // The tracker is notified for every valid packet, even when no session is active.
            SensorDataTracker.onDataReceived();

            if(session != null)
            session.updateSensorData(pressure, temperature, remainedBattery);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d("BluetoothListener","BLE onServicesDiscovered!!");
            // Only the service with this fixed UUID is used; every other service is just logged.
            for(BluetoothGattService service : gatt.getServices())
            {
                if(service.getUuid().toString().equals("0000ffff-1212-efde-1523-785fef13d123")){

                    for(BluetoothGattCharacteristic characteristic : service.getCharacteristics()){

                        if(characteristic.getUuid().toString().trim().toLowerCase().equals("00000001-1212-efde-1523-785fef13d123")) {

                            // Enables notifications locally; the device side is switched on by
                            // writing the client characteristic configuration descriptor (0x2902).
                            gatt.setCharacteristicNotification(characteristic, true);

                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            descriptorQueue.add(descriptor);
                            // A size of 1 means no write is pending, so this one starts now;
                            // otherwise onDescriptorWrite issues it later.
                            if(descriptorQueue.size() == 1) {
                                gatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                    continue;
                }
                Log.d("BluetoothListener", service.getUuid().toString());

            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
            super.onDescriptorWrite(gatt, descriptor, status);
            // check logcat for success or error
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("BluetoothListener","Chanel: Wrote GATT Descriptor successfully.");
            }
            else{
                Log.d("BluetoothListener","Chanel: Error writing GATT Descriptor: "+ status);
            }

            // The head is removed whatever the status, so a failed write doesn't stall the queue.
            descriptorQueue.remove();  //pop the item that we just finishing writing
            //if there is more to write, do it!
            if(descriptorQueue.size() > 0)
                BluetoothListener.this.gatt.writeDescriptor(descriptorQueue.element());
        };
    };

    /**
     * True from STATE_CONNECTED until disconnect or releaseGatt clears it.
     */
    public boolean connected = false;

    /**
     * Returns false when the device has no Bluetooth adapter.
     */
    public static boolean isBluetoothEnabled(Context context)
    {
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
        BluetoothAdapter mAdapter = mBluetoothManager.getAdapter();

        if (mAdapter == null) {
            return false;
        }
        return mAdapter.isEnabled();
    }

    /** A mini found while scanning becomes the paired one (session config and the user's cloud config) and is connected. */
    public void pair(BleDeviceObject device) {
        SessionHolder.getConfig().setPairedBleDevice(device.getAddress());
        FirebaseHelper.getInstance().setChildValue(DbPaths.configPath, "pairedBleDevice", device.getAddress());
        // Reloading makes pairedSerialNumber the new address without colons, so
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        loadPairedSerialNumber();
        connect(device);
    }

    /**
     * When config or the stored address is null, the previous value is kept.
     */
    public void loadPairedSerialNumber(){
        if(SessionHolder.getConfig() != null && SessionHolder.getConfig().getPairedBleDevice() != null)
            pairedSerialNumber = SessionHolder.getConfig().getPairedBleDevice().replaceAll(":","");
    }

    public synchronized void setScanning(boolean _scanning){


        if(_scanning){


            // The three-minute stop is scheduled only after a forced disconnect; otherwise the
            // scan runs until setScanning(false) or connect stops it.
            if (disconnectRequested) {
                handler.postDelayed(stopScanTask, SCAN_PERIOD);
            }
            Log.d("BluetoothListener","Start BLE");
            scanning = true;
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            scanFilters = new ArrayList<>();
            // A filter with no criteria set, so matching is left to the name checks in
            // BleScanCallback.
            ScanFilter scanFilter = new ScanFilter.Builder().build();
            scanFilters.add(scanFilter);
            adapter.getBluetoothLeScanner().startScan(scanFilters, settings, scanCallback);
        }
        else{
            scanning = false;
            if(adapter != null && adapter.getBluetoothLeScanner() != null)
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }

    }

    public void disconnect(boolean forced){

        // Set before tearing down, so the STATE_DISCONNECTED callback that follows sees whether
        // the drop was asked for.
        disconnectRequested = forced;
        if(connected){
            connected = false;
            try {
                if(gatt != null){
                    gatt.disconnect();
                    gatt.close();
                }
            } catch (NullPointerException e) {
                Log.d("BluetoothListener","disconnectAction NullPointError");
                Log.d("BluetoothListener",e.getLocalizedMessage());
            }
        }
        // A non-forced call rescans to reconnect; a forced one marks the session as manually
        // disconnected, ends its BLE connection and closes.
        if(!forced) {
            Log.d("BluetoothListener", "reconnect try");
            setScanning(true);
        } else {
            //means manually disconnect
            if(SessionHolder.getDivingSession() != null) {
                SessionHolder.getDivingSession().setManualDisconnect(true);
                SessionHolder.getDivingSession().endBleConnection();
            }
            close();
        }
    }

    /**
     * Unlike disconnect, this starts no scan, leaves disconnectRequested unchanged and nulls gatt.
     */
    public void releaseGatt(){
        try {
            if(connected){
                connected = false;
                gatt.disconnect();
            }
            if(gatt != null){
                gatt.close();
                gatt = null;
            }
        } catch (NullPointerException e) { /* noop */ }
    }

    /**
     * Returns true only when a scan was started. It returns false when LE is unsupported (a toast
     * is shown), when Bluetooth is off (only an enable prompt is shown) or when no scanner exists.
     */
    public boolean startBleScan(Context mContext){

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();

            return false;
        }else if (!BluetoothListener.isBluetoothEnabled(mContext)) {
            //for ble, just prompt activaion here
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // NEW_TASK lets the request start from a context that may not be an activity.
            enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(enableBtIntent);

        }
        else{
            // Registers this listener app-wide; close clears it again.
            DiveroidApplication.Companion.setSessionData(this);
            Crashlytics.log("BluetoothListener/startBleScaning/setBluetoothListener/this");
            // Scanning starts when a scanner exists.
            if(adapter != null && adapter.getBluetoothLeScanner() != null){
                setScanning(true);
                return true;
            }
        }
        return false;
    }


}
