/*
 * Reads a dive computer over a USB serial cable. The constructor finds and opens the USB device,
 * and a background UartThread polls it: it initialises the serial chip once, appends incoming
 * bytes to a shared buffer, extracts framed packets, and passes status samples to the diving
 * session and events to a Handler as messages. Frames in both directions share one layout: a start
 * byte, payload, a 0x0D stop byte, and an XOR checksum over the bytes between start and checksum.
 * findUartData must run before parseUartData, because the first records packetStart and
 * packetLength and the second reads that frame and shifts it out of the buffer. The volatile
 * running flag links StartRunning, StopRunning and close to the loop.
 */
package app.ble;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import app.util.StringUtil;
import app.login.AppUtils;
import ext.usb.serial.driver.core.UsbSerialPort;

import java.io.IOException;

/**
 * Fields are public and shared between the reader thread and callers; readUart and the locked
 * sections of close and handleDisconnect synchronize on this instance, while the other methods
 * touch the fields without a lock.
 */
public class UartDiveReader {
    public UsbSerialPort uart = null;
    public UsbSerialPort.BaudRate baudRate = UsbSerialPort.BaudRate.B9600;
    /**
     * Pause in milliseconds at the end of every reader-loop iteration that completes without an
     * exception.
     */
    public int retryDelayMs = 200;

    public UartThread readerThread = null;

    /**
     * Advances 0, 1, 2, 3 and back to 0, one step per read that returned data.
     */
    public int readState = 0;
    /**
     * Accumulation buffer of 8192 bytes filled by readUart; bufferCount is the number of valid
     * bytes from index 0, and packetStart/packetLength mark the frame findUartData last matched.
     */
    public byte[] buffer = null;
    public int bufferCount = 0;
    public int packetStart = 0;
    public int packetLength = 0;
    /**
     * Volatile because StartRunning, StopRunning and close write it from the caller's thread while
     * the loop reads it every iteration; the loop also clears it itself after a long disconnect.
     */
    public volatile boolean running = false;

    // state used for serial comm.
    public boolean connected = false;

    /**
     * packetType holds the matched start byte sign-extended, so a status frame gives -91 and an
     * event frame -81; the fields below hold the last parsed sample or event.
     */
    public int packetType = 0;
    public int diveMinutes = 0;
    public float pressure = 1.01325f;
    public float depth = 0;
    public int eventIndex = 0;
    public int eventStatus = 0;

    /**
     * Seconds from AppUtils.elapsedSeconds when the port was first seen closed; 0 means no timeout
     * is running, and every iteration with an open port resets it.
     */
    public float disconnectedSince = 0;
    /**
     * Result of openUart; handleDisconnect uses it as a one-shot guard.
     */
    public boolean uartOpened = false;
    /**
     * Counts connected iterations; message 10 goes out when the count is a multiple of 15, i.e. on
     * the 1st, 16th, 31st iteration and so on.
     */
    public int pollCount = 0;

    public Context context = null;

    public SharedDivingSession session = null;
    /**
     * Time of the last accepted status frame; parseUartData drops status frames arriving less than
     * one second after it.
     */
    public float lastSampleTime = 0;

    /**
     * Status frame: start byte, seven data bytes at offsets 1 to 7, 0x0D stop at offset 8,
     * checksum at offset 9.
     */
    private static final byte PAYLOAD_START = (byte) 0xA5;
    private static final int PAYLOAD_SIZE = 10;
    /**
     * Event frame: start byte, index at 1, status at 2, stop at 3, checksum at 4. It is stored as
     * the int -81, the sign-extended byte, so comparisons against buffer bytes match.
     */
    private static final int EVENT_PAYLOAD_START = (byte) 0xAF;
    private static final int EVENT_PAYLOAD_SIZE = 5;

    /**
     * Takes the attached PL2303 cable (vendor 1659, product 8963) from the USB host, opening it
     * when the user allowed it; the reader thread then reports to handler.
     */
    public UartDiveReader(Context context, SharedDivingSession session, Handler handler) {
        this.context = context;
        this.session = session;
        this.buffer = new byte[8192];
        this.uart = new UsbSerialPort();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Every attached device is scanned, and if several match, the last one seen is kept.
        // Permission is only checked, not requested, so without it no connection is opened here.
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == 1659 && device.getProductId() == 8963) {
                uart.device = device;
                uart.hasPermission = manager.hasPermission(device);
                if (uart.hasPermission)
                    uart.connection = manager.openDevice(device);
            }
        }
        // The thread is created but not started; StartRunning must be called to begin polling.
        this.readerThread = new UartThread();
        this.readerThread.handler = handler;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public class UartThread extends Thread {
        /**
         * Handshake flags: run sets started on its first iteration and stopped on exit, while
         * StartRunning and StopRunning wait on them.
         */
        public boolean started = false;
        public boolean stopped = false;
        public Handler handler = null;
        /**
         * Counts reads that returned no data; successful reads do not reset it, so message 30 goes
         * out on every twentieth empty read in total.
         */
        public int nullStatusReads = 0;

        public UartThread() {
            started = false;
            stopped = false;
        }

        @Override
        public void run() {
            // The one-second command timer starts now, so the first keep-alive command goes out
            // about a second after the loop begins.
            float lastCmdTime = AppUtils.elapsedSeconds();
            float now;

            while (running) {
                try {
                    started = true;

                    // check for disconnect
                    boolean isDeviceConnected = false;
                    // Only an open port counts as connected; a device that is present but not open
                    // is just logged and still runs the disconnect timer.
                    if (uart != null) {
                        if (uart.isOpen()) {
                            disconnectedSince = 0;
                            isDeviceConnected = true;
                        } else if (uart.isDevicePresent()) {
                            Log.d("GlobalConfig", "isConnectedToUart: UART devices found...");
                        }
                    }
                    // Three seconds without an open port sends message 502 and clears running,
                    // ending the loop; e.g. a first closed check at 10.0 s records 10.0, and a
                    // check at 13.1 s ends it.
                    if (!isDeviceConnected) {
                        if (disconnectedSince == 0.0f)
                            disconnectedSince = AppUtils.elapsedSeconds();
                        else if (AppUtils.elapsedSeconds() - disconnectedSince >= 3.0f) {
                            handler.sendEmptyMessage(502);
                            running = false;
                        }
                    } else {
                        if ((pollCount % 15) == 0) {
                            handler.sendEmptyMessage(10);
                        }
                        pollCount++;

                        // if not connected yet, notify the handler and open the UART
                        if (!connected) {
                            // Set before openUart, so a failed open is not retried on later
                            // iterations; uartOpened records whether it succeeded.
                            connected = true;

                            if (handler != null)
                                handler.sendEmptyMessage(1001);

                            uartOpened = openUart();

                            Log.i("GlobalConfig", "UartThread: connected...");
                        }

                        // read uart data
                        if (readUart()) {
                            // look for commands in it and parse them
                            while (findUartData(UartDiveReader.this)) {
                                // Drains every complete frame already buffered: each parse removes
                                // its frame and any bytes before it, so the loop ends when no
                                // valid frame remains. Status frames reach the session inside
                                // parseUartData, so only events are forwarded here.
                                if (parseUartData(UartDiveReader.this)) {
                                    if (packetType != PAYLOAD_START) {
                                        if (packetType == EVENT_PAYLOAD_START) {
                                            if (handler != null) {
                                                // Events are forwarded as message 2002 with arg1 the
                                                // index and arg2 the status, but only once
                                                // AppUtils.elapsedSeconds is past 3; earlier events
                                                // are parsed and dropped.
                                                if (handler != null && AppUtils.elapsedSeconds() > 3f) {
                                                    Message event = new Message();
                                                    event.what = 2002;
                                                    event.arg1 = eventIndex;
                                                    event.arg2 = eventStatus;
                                                    handler.sendMessage(event);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            nullStatusReads++;
                            if (nullStatusReads == 20) {
                                handler.sendEmptyMessage(30);
                                nullStatusReads = 0;
                            }
                        }

                        // send a special command to the uart
                        now = AppUtils.elapsedSeconds();
                        // Keep-alive command (0, 0) at most once a second; lastCmdTime is updated
                        // in finally, so a throwing write still waits a full second before the
                        // next attempt.
                        if (now - lastCmdTime >= 1.0f) {
                            try {
                                if (connected)
                                    writeCommand(0, 0);
                            } finally {
                                lastCmdTime = now;
                            }
                        }
                    }

                    // An exception anywhere above skips this sleep and goes straight to the catch,
                    // so the next iteration starts with no delay.
                    Thread.sleep(retryDelayMs);
                } catch (Exception e) {
                    Log.e("GlobalConfig", "UartThread: Thread.sleep()", e);
                }
            }

            // Signals StopRunning that the loop has exited.
            stopped = true;
        }

        /**
         * Starts the thread and blocks the caller, checking every 100 ms, until run has entered
         * its loop. A Thread can be started only once, so running again after StopRunning needs a
         * new UartThread.
         */
        public void StartRunning() {
            Log.i("GlobalConfig", "startRunning: entered..");

            if (running)
                return;

            started = false;
            running = true;

            start();

            // wait for thread to actually start
            while (!started) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("GlobalConfig", "startRunning: Thread.sleep()", e);
                }
            }

            Log.i("GlobalConfig", "startRunning: started..");
        }

        /**
         * Clears running and blocks, checking every 100 ms, until run has left its loop; the wait
         * lasts at least until the current iteration finishes its reads and sleep.
         */
        public void StopRunning() {
            Log.i("GlobalConfig", "stopRunning: entered..");

            if (!running)
                return;

            stopped = false;
            running = false;

            // wait for thread to actually stop
            while (!stopped) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("GlobalConfig", "stopRunning: Thread.sleep()", e);
                }
            }

            Log.i("GlobalConfig", "stopRunning: stopped..");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void sendSettings(int bu, boolean ppo) {
        // Maps bu 0, 1, 2 to command byte 2, 5, 0x0A; the second byte repeats it when ppo is true
        // and is 0 otherwise, so sendSettings(1, true) sends A5 05 05 0D 0D. Any other bu sends
        // nothing.
        switch (bu) {
            case 0:
                if (ppo)
                    writeCommand(2, 2);
                else
                    writeCommand(2, 0);
                break;
            case 1:
                if (ppo)
                    writeCommand(5, 5);
                else
                    writeCommand(5, 0);
                break;
            case 2:
                if (ppo)
                    writeCommand(0x0a, 0x0a);
                else
                    writeCommand(0x0a, 0x00);
                break;
        }

    }

    /**
     * Taking readerThread and nulling it under the lock makes close run once; a second call
     * returns at once.
     */
    public void close() {
        UartThread thread;
        synchronized (this) {
            thread = readerThread;
            if (thread == null)
                return;
            readerThread = null;
        }

        // Called outside the lock because the reader thread enters synchronized readUart; holding
        // the lock while waiting could keep the loop from reaching its exit check.
        thread.StopRunning();

        synchronized (this) {
            running = false;

            connected = false;
            // After this, buffer is null, so readUart and the frame parsers must not run on this
            // instance again.
            buffer = null;
            bufferCount = 0;
            packetStart = 0;
            packetLength = 0;

            if (uart == null)
                return;

            try {
                // Close errors are ignored so the port reference is still cleared.
                uart.close();
            } catch (Exception e) {}
            uart = null;
        }
    }

    /**
     * Returns true only when detection settles on chip type 4 or 6 and the final setup at baudRate
     * succeeds. It runs on the reader thread, so every Toast is posted to the main looper, since
     * Android requires the UI thread for it.
     */
    public boolean openUart() {
        boolean result = false;

        if (uart == null)
            return result;

        if (!uart.isOpen()) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "UART is not initialized!", Toast.LENGTH_SHORT).show());
            return false;
        }

        Log.i("GlobalConfig", "openUART: isConnected...");

        // detect and initialise the chip
        UsbSerialPort port = uart;
        boolean chipInitialized = false;
        // Without permission or a device, detection is skipped and the result stays false.
        if (port.hasPermission && port.device != null) {
            UsbDeviceConnection connection = port.connection;
            int[] status = new int[2];
            int initResult;
            // Labelled block: each break init leaves detection early, with initResult holding the
            // failing negative code.
            init:
            {
                if (!port.presetChipType) {
                    // identify the chip from its first two configuration bytes
                    int[] chipIds = new int[2];
                    boolean idReadFailed = false;
                    for (int i = 0; i < 2; i++) {
                        int[] value = port.readConfigByte(i);
                        if (value[0] < 0) {
                            idReadFailed = true;
                            break;
                        }
                        chipIds[i] = value[1];
                    }
                    // Both config reads must succeed and match the expected pair; otherwise the
                    // register write sequence below runs.
                    if (!idReadFailed && chipIds[0] == 123 && chipIds[1] == 6)
                        port.chipIdentified = true;

                    if (!port.chipIdentified) {
                        int[] registerValues = new int[3];
                        registerValues[0] = 1;
                        registerValues[2] = 68;
                        int[] response = new int[2];
                        // Writes the register sequence and then reads registers 128 to 130; the
                        // first negative result ends the sequence and aborts init. response is
                        // reassigned by each read, so it ends up holding the last read's status.
                        writeSequence:
                        {
                            response[0] = port.writeRegister(2056, 0);
                            if (response[0] < 0)
                                break writeSequence;
                            response[0] = port.writeRegister(2313, 0);
                            if (response[0] < 0)
                                break writeSequence;
                            for (int i = 0; i <= 2; i++) {
                                response[0] = port.writeRegister(i, registerValues[i]);
                                if (response[0] < 0)
                                    break writeSequence;
                            }
                            for (int i = 128; i <= 130; i++) {
                                response = port.readRegister(i);
                                if (response[0] < 0)
                                    break writeSequence;
                            }
                        }
                        initResult = response[0];
                        if (initResult < 0)
                            break init;
                    }

                    if (connection.getRawDescriptors()[13] == 4)
                        port.chipType = 4;

                    int[] versions = new int[2];
                    // Probe: reads register 129, writes 255 to register 1, and rereads 129. If the
                    // low four bits are all set, the chip is type 4 unless config bytes 250/251
                    // read 1 and 3 or 1 and 4, which give type 2; any other probe value gives type
                    // 2. E.g. a probe value of 0x3F has low nibble 0xF, so type 4.
                    detect:
                    {
                        int[] saved = port.readRegister(129);
                        if (saved[0] < 0) {
                            initResult = saved[0];
                            break detect;
                        }
                        int savedValue = saved[1];
                        int written = port.writeRegister(1, 255);
                        if (written < 0) {
                            initResult = written;
                            break detect;
                        }
                        int[] probe = port.readRegister(129);
                        if (probe[0] < 0) {
                            initResult = probe[0];
                            break detect;
                        }
                        if ((probe[1] & 0xf) == 15) {
                            port.chipType = 4;
                            int[] version = port.readConfigByte(250);
                            if (version[0] < 0) {
                                initResult = version[0];
                                break detect;
                            }
                            versions[0] = version[1];
                            version = port.readConfigByte(251);
                            if (version[0] < 0) {
                                initResult = version[0];
                                break detect;
                            }
                            versions[1] = version[1];
                            if (versions[0] == 1 && versions[1] == 4)
                                port.chipType = 2;
                            else if (versions[0] == 1 && versions[1] == 3)
                                port.chipType = 2;
                        } else {
                            port.chipType = 2;
                        }
                        // restore the register value read before probing
                        written = port.writeRegister(1, savedValue);
                        // Only a failed write-back aborts; success resets initResult to 0.
                        initResult = written < 0 ? written : 0;
                    }
                    if (initResult < 0)
                        break init;

                    // For an identified chip, bit value 8 of config byte 9 decides whether
                    // registers 0 and 1 are written and featureEnabled is set; a clear bit leaves
                    // initResult non-negative and continues.
                    if (port.chipIdentified) {
                        int[] config = port.readConfigByte(9);
                        if (config[0] < 0) {
                            initResult = config[0];
                        } else if ((config[1] & 8) == 8) {
                            int written = port.writeRegister(0, 49);
                            if (written >= 0) {
                                written = port.writeRegister(1, 8);
                                if (written >= 0)
                                    port.featureEnabled = true;
                            }
                            initResult = written;
                        } else {
                            initResult = config[0];
                        }
                        if (initResult < 0)
                            break init;
                    }

                    // When descriptor byte 13 is 5, register 148 must have every bit of 0x94 set
                    // to give type 6, otherwise type 2; e.g. 0xB4 & 0x94 = 0x94, so type 6.
                    if (connection.getRawDescriptors()[13] == 5) {
                        int[] register = port.readRegister(148);
                        if (register[0] < 0) {
                            initResult = register[0];
                        } else {
                            if ((register[1] & 0x94) == 148)
                                port.chipType = 6;
                            else
                                port.chipType = 2;
                            initResult = 0;
                        }
                        if (initResult < 0)
                            break init;
                    }
                } else {
                    port.chipType = 4;
                    initResult = 0;
                }

                // Only types 4 and 6 go on to setup; any other type sets initResult to -1, so
                // chipInitialized stays false.
                if (port.chipType == 4 || port.chipType == 6) {
                    for (int i = 128; i <= 130; i++) {
                        status = port.readRegister(i);
                        if (status[0] < 0) {
                            initResult = status[0];
                            break init;
                        }
                    }
                    try {
                        initResult = port.setup(
                                UsbSerialPort.BaudRate.B9600,
                                UsbSerialPort.DataBits.D8,
                                UsbSerialPort.StopBits.S1,
                                UsbSerialPort.Parity.NONE,
                                UsbSerialPort.FlowControl.OFF);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The setup return value is replaced by 0 whenever the last status read
                    // succeeded, so the register reads decide success here.
                    if (status[0] >= 0)
                        initResult = 0;
                } else {
                    initResult = -1;
                }
            }

            if (initResult >= 0 && (port.chipType == 4 || port.chipType == 6)) {
                // The read thread is only created here; it is started after the second setup
                // succeeds.
                if (port.useReadThread)
                    port.readThread = port.new ReadThread();
                else
                    port.readThread = null;
                chipInitialized = true;
            }
        }

        // open uart
        if (chipInitialized) {
            int setupResult;
            try {
                // Second setup at the baudRate field, default B9600, with 8 data bits, 1 stop bit,
                // no parity and no flow control; on success, both timeouts are set to 700 ms.
                setupResult = port.setup(
                        baudRate,
                        UsbSerialPort.DataBits.D8,
                        UsbSerialPort.StopBits.S1,
                        UsbSerialPort.Parity.NONE,
                        UsbSerialPort.FlowControl.OFF);
            } catch (IOException e) {
                e.printStackTrace();
                setupResult = 0;
            }

            if (setupResult >= 0) {
                port.readTimeout = 700;
                port.writeTimeout = 700;
                // Starts the port's read thread at most once; readThreadStarted is taken from
                // isAlive.
                if (port.useReadThread && !port.readThreadStarted) {
                    port.readThread.start();
                    port.readThreadStarted = port.readThread.isAlive();
                }
                result = true;
            }
        }

        // The second message appears for any chip type other than 4, including a type 6 chip whose
        // setup failed.
        if (!result) {
            if (!uart.hasPermission)
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Cannot open UART (leftBtn permission)!", Toast.LENGTH_SHORT).show());

            if (uart.hasPermission && uart.chipType != 4)
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Cannot open UART (chip has leftBtn support)!", Toast.LENGTH_SHORT).show());
        }

        return result;
    }

    /**
     * Synchronized with the locked sections of close. Reads up to 4096 bytes into a temporary
     * array and returns false when nothing arrived, which feeds nullStatusReads.
     */
    public synchronized boolean readUart() {
        boolean result = false;
        int lengthRead = 0;

        if (uart == null) {
            return result;
        }

        if (!uart.isOpen()) {
            return result;
        }

        byte[] uartBuffer = new byte[4096];
        lengthRead = uart.read(uartBuffer);

        if (lengthRead <= 0)
            return result;

        result = true;

        if (lengthRead > 0) {
            // If appending would pass 8192 bytes, every buffered byte is discarded first; e.g.
            // 8000 held plus 300 read restarts the buffer with only the 300 new bytes. One read is
            // at most 4096 bytes, so the new data always fits.
            if (bufferCount + lengthRead > 8192) {
                Log.d("GlobalConfig", "readDataFromUart: buffer full!");
                bufferCount = 0;
            }

            Log.d("GlobalConfig", "readDataFromUart: read " + lengthRead + " bytes");

            for (int i = 0; i < lengthRead; i++) {
                buffer[bufferCount] = uartBuffer[i];
                bufferCount++;
            }
        }

        String buffer = String.format("(%.1f) ", AppUtils.elapsedSeconds());
        for (int i = 0; i < lengthRead; i++) {
            buffer += String.format("%02X ", uartBuffer[i]);
        }

        switch (readState) {
            case 0:
                readState = 1;
                break;
            case 1:
                readState = 2;
                break;
            case 2:
                readState = 3;
                break;
            case 3:
                readState = 0;
                break;
        }

        // 50 ms pause after each read that returned data, on top of retryDelayMs in the loop.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Log.e("GlobalConfig", "Exception in openUart: Thread.sleep()", e);
        }

        return result;
    }

    public void handleDisconnect() {
        synchronized (this) {
            // uartOpened makes the teardown run at most once per successful open.
            if (!uartOpened)
                return;

            uartOpened = false;
        }

        Log.i("GlobalConfig", "UartThread: disconnected...");

        close();

        // The session is told only after the reader has stopped and the port is closed.
        session.onUartDisconnected();

        if (readerThread != null) {
            if (readerThread.handler != null) {
                readerThread.handler.sendEmptyMessage(1002);
            }
        }
    }

    /**
     * Builds A5, cmd1, cmd2, 0D and a checksum; e.g. writeCommand(0, 0) sends A5 00 00 0D 0D.
     * Returns false when the port is missing or closed, or when write reports a negative count.
     */
    public boolean writeCommand(int cmd1, int cmd2) {
        boolean result = false;
        int cmdSize = 5;
        byte[] cmd = new byte[cmdSize];

        cmd[0] = (byte)0xa5; cmd[1] = (byte)cmd1; cmd[2] = (byte)cmd2; cmd[3] = (byte)0x0d;
        byte checksum = 0;
        // XOR of bytes 1 to 3, the two command bytes and the stop byte; the start byte is
        // excluded.
        for (int i = 1; i < cmdSize - 1; i++)
            checksum ^= cmd[i];
        cmd[4] = checksum;

        if (cmd.length == 0)
            return result;

        if (uart == null)
            return result;

        if (!uart.isOpen())
            return result;

        int transferredCount = 0;
        try {
            transferredCount = uart.write(cmd, cmd.length);
        } catch (Exception e){
            Log.e("GlobalConfig", "writeDataToUart ex: " + e.toString());
        }
        if (transferredCount < 0) {
            StringUtil.logValue("writeDataToUart: uart.write() returns ", transferredCount, "GlobalConfig");
            return result;
        }

        String buffer = String.format("(%.1f) ", AppUtils.elapsedSeconds());
        for (int i = 0; i < cmd.length; i++) {
            buffer += String.format("%02X ", cmd[i]);
        }

        result = true;
        return result;
    }

    /**
     * XOR of bytes idx+1 through idx+len-2, the same rule as writeCommand; e.g. event frame AF 03
     * 01 0D gives 03^01^0D = 0x0F.
     */
    public final byte checksum(int idx, int len) {
        byte ret = 0;

        for (int i = 1; i < len - 1; i++)
            ret ^= buffer[idx + i];

        return ret;
    }

    /**
     * Scans from index 0 for the first position whose start byte, stop byte and checksum all fit.
     * On no match it returns false and leaves packetStart and packetLength unchanged.
     */
    public static boolean findUartData(UartDiveReader reader) {
        boolean result = false;

        int pos = 0;

        while (reader.bufferCount > 0) {
            byte type = reader.buffer[pos];
            int bytesLeft = reader.bufferCount - pos;

            // Both tests must hold, so the scan stops only when fewer than five bytes remain; e.g.
            // with bufferCount 7, positions 0 to 2 can match an event, while a status start there
            // needs 10 bytes and is stepped over.
            if (bytesLeft < PAYLOAD_SIZE && bytesLeft < EVENT_PAYLOAD_SIZE)
                break;

            if (type == PAYLOAD_START && bytesLeft >= PAYLOAD_SIZE) {
                byte stop = reader.buffer[pos + PAYLOAD_SIZE - 2];
                byte checksum = reader.buffer[pos + PAYLOAD_SIZE - 1];
                byte calculatedChecksum = reader.checksum(pos, PAYLOAD_SIZE);

                Log.i("GlobalConfig", "findUartData: pos=" + pos + ", type=RESPONSE. stop=" + stop + ", checksum=" + checksum + ", calc=" + calculatedChecksum);

                // A start byte with a wrong stop byte or checksum is treated as noise, and the
                // scan moves on by one byte.
                if (stop == 0x0d && calculatedChecksum == checksum) {
                    reader.packetStart = pos;
                    reader.packetLength = PAYLOAD_SIZE;
                    result = true;
                    break;
                }
            } else if (type == EVENT_PAYLOAD_START && bytesLeft >= EVENT_PAYLOAD_SIZE) {
                byte stop = reader.buffer[pos + EVENT_PAYLOAD_SIZE - 2];
                byte checksum = reader.buffer[pos + EVENT_PAYLOAD_SIZE - 1];
                byte calculatedChecksum = reader.checksum(pos, EVENT_PAYLOAD_SIZE);

                Log.i("GlobalConfig", "findUartData: pos=" + pos + ", type=EVENT. stop=" + stop + ", checksum=" + checksum + ", calc=" + calculatedChecksum);
                if (stop == 0x0d && calculatedChecksum == checksum) {
                    reader.packetStart = pos;
                    reader.packetLength = EVENT_PAYLOAD_SIZE;
                    result = true;
                    break;
                }
            }
            pos++;
        }

        return result;
    }

    public static boolean parseUartData(UartDiveReader reader) {
        boolean result = false;
        int bytesLeft = 0;

        // Guards against an empty buffer or a packetStart at or beyond the last byte.
        if (reader.bufferCount <= 0 || reader.packetStart >= reader.bufferCount - 1)
            return result;

        byte type = reader.buffer[reader.packetStart];

        switch (type) {
            // get status info
            case PAYLOAD_START:
                if (reader.packetLength != PAYLOAD_SIZE)
                    break;

                // at most one sample per second
                float now = AppUtils.elapsedSeconds();
                // A sample within one second of the previous one returns false, but the frame is
                // still removed below.
                if (now - reader.lastSampleTime < 1f) {
                    result = false;
                    break;
                }
                reader.lastSampleTime = now;

                reader.packetType = type;

                // e.g. byte 4 gives 40 minutes; the bytes are signed, so values of 0x80 and above
                // come out negative.
                reader.diveMinutes = reader.buffer[reader.packetStart + 1] * 10;
                // Whole part from byte 2, tenths and hundredths from the last digit of bytes 3 and
                // 4; e.g. bytes 1, 3, 7 give 1 + 0.3 + 0.07 = 1.37.
                reader.pressure = (float) reader.buffer[reader.packetStart + 2]
                        + (float) (reader.buffer[reader.packetStart + 3] % 10) / 10.0f
                        + (float) (reader.buffer[reader.packetStart + 4] % 10) / 100.0f;

                // Byte 6 times 10 gives the tens, negated when byte 5 is non-zero, plus the last
                // digit of byte 7; e.g. bytes 0, 2, 5 give 25.
                reader.depth = (float)((reader.buffer[reader.packetStart + 5] == 0) ? 1 : -1) * (int)(reader.buffer[reader.packetStart + 6] * 10)
                        + (float) (reader.buffer[reader.packetStart + 7] % 10);

                if (reader.session != null) {
                    reader.session.updateDiveData(reader.pressure, reader.depth, reader.diveMinutes);
                }

                result = true;
                break;

            case EVENT_PAYLOAD_START:
                if (reader.packetLength != EVENT_PAYLOAD_SIZE)
                    break;

                reader.packetType = type;

                // Index and status are the raw signed bytes at offsets 1 and 2.
                reader.eventIndex = reader.buffer[reader.packetStart + 1];
                reader.eventStatus = reader.buffer[reader.packetStart + 2];
                Log.i("GlobalConfig", "parsedUartData: EVENT. index=" + reader.eventIndex + ", status=" + reader.eventStatus);
                result = true;
                break;
        }

        // remove the parsed packet from the buffer
        int removeLen = reader.packetStart + reader.packetLength;
        bytesLeft = reader.bufferCount - removeLen;
        reader.bufferCount = bytesLeft;

        for (int i = 0; i < reader.bufferCount; i++) {
            reader.buffer[i] = reader.buffer[removeLen];
            removeLen++;
        }

        return result;
    }
}
