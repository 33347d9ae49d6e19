package app.bluetooth.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import app.util.StringUtil;

import java.util.Locale;

/**
 * Колбек для сканирования BLE-устройств.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanCallback extends ScanCallback implements ScanTarget {

    /**
     * Объект блокировки.
     */
    public final Object lock = new Object();

    /**
     * MAC-адрес искомого устройства.
     */
    public String address;

    /**
     * MAC-адрес устройства с младшим байтом, увеличенным на единицу.
     */
    public String mirrorAddress;

    /**
     * MAC-адрес обнаруженного устройства.
     */
    public String foundAddress;

    /**
     * Завершено ли сканирование (устройство найдено или истёк таймаут).
     */
    public boolean timedOut;

    /**
     * Таймер текущего поиска.
     */
    private volatile Thread timer;

    /**
     * Ищет устройство по его MAC-адресу, а также по адресу,
     * у которого младший байт увеличен на единицу.
     *
     * @param deviceAddress MAC-адрес устройства (общий формат).
     * @return <code>String</code> Найденный MAC-адрес устройства или null, если не найдено или произошёл таймаут (5 сек.).
     */
    public String findDevice(String deviceAddress) {

        // Младший байт адреса, увеличенный на единицу.
        String mirrorTemp = deviceAddress.substring(0, 15);
        // Assumes the colon-separated form "AA:BB:CC:DD:EE:FF", where the last byte starts at
        // index 15.
        String mirrorLast = deviceAddress.substring(15);
        // Throws NumberFormatException if the last two characters are not hex digits.
        int mirrorAdd = Integer.valueOf(mirrorLast, 16) + 1;
        // Masking wraps the overflow, so FF becomes 00 rather than 100, keeping the address
        // length.
        mirrorLast = String.format(Locale.US, "%02X", mirrorAdd & 0xff);
        mirrorTemp = StringUtil.concat(mirrorTemp, mirrorLast);

        // Fields are reset on every call, so one callback instance handles one search at a time.
        synchronized (lock) {
            this.timer = null;
            this.address = deviceAddress;
            this.mirrorAddress = mirrorTemp;
            this.foundAddress = null;
            this.timedOut = false;
        }

        final BleScanCallback callback = this;
        // Таймер для прерывания прослушивания обратной связи адаптера с возвратом null.
        Thread timeoutThread = new Thread (new Runnable() {
            // The timer still runs when the scan never starts, but it only ends the search that
            // started it.
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {}
                // A device found first has already set timedOut, so its address is kept instead of
                // overwritten with null.
                synchronized (lock) {
                    if (timedOut || timer != Thread.currentThread()) return;
                    foundAddress = null;
                    timedOut = true;
                    lock.notifyAll();
                }
            }
        }, "Scanner timer");
        timer = timeoutThread;
        timeoutThread.start();

        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        // These early returns happen after the timer thread has started; that thread still ends
        // after five seconds.
        if (bleAdapter == null || bleAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return null;
        }

        BluetoothLeScanner leScanner = bleAdapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return null;
        }

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // A null filter list reports every device, and onScanResult does the matching by address.
        leScanner.startScan(null, scanSettings, callback);
        try {
            synchronized (lock) {
                // The loop guards against spurious wakeups and against a notify that came before
                // wait.
                while (!timedOut) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            // принудительное прекращение поиска вызывает исключение
        }
        // The scan is stopped on every path out of the wait, including interruption, so the
        // callback receives no more results.
        leScanner.stopScan(callback);

        return foundAddress;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        String str = result.getDevice().getAddress();
        // Addresses are compared case-sensitively, so the search address must use the adapter's
        // uppercase form.
        if (this.address.equals(str) || this.mirrorAddress.equals(str)) {
            // The address is set before timedOut, so the waiting thread that sees the flag returns
            // it.
            this.foundAddress = str;
            this.timedOut = true;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }
}
