// Stands in for the Prolific PL2303 USB-serial driver (tw.com.prolific.driver.pl2303.PL2303Driver,
// a proprietary jar not served here), under the name UartDiveReader imports it by. It talks to
// the cable through Android's USB host API: one-byte vendor control transfers for the chip's
// registers and configuration bytes, the CDC line-coding request for setup, bulk transfers for the
// data out. No cable is attached until a caller sets device and connection: until then the port is
// not open, no device is present, register reads fail and reads return no data. The bytes the dive
// computer sends down the cable come in through fromCable (the host plays the computer); the chip
// type is preset (a PL2303HXD), as the host's USB device answers no register probe. Once the
// cable is pulled out (unplug), no port is open until the computer sends again.
package ext.usb.serial.driver.core;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UsbSerialPort {

    public enum BaudRate {
        B9600(9600);

        public final int rate;

        BaudRate(int rate) {
            this.rate = rate;
        }
    }

    public enum DataBits {
        D8(8);

        public final int bits;

        DataBits(int bits) {
            this.bits = bits;
        }
    }

    /** Line-coding codes: 0 is one stop bit. */
    public enum StopBits {
        S1(0);

        public final int code;

        StopBits(int code) {
            this.code = code;
        }
    }

    /** Line-coding codes: 0 is no parity. */
    public enum Parity {
        NONE(0);

        public final int code;

        Parity(int code) {
            this.code = code;
        }
    }

    public enum FlowControl {
        OFF
    }

    private static final int VENDOR_READ_TYPE = 0xC0;
    private static final int VENDOR_WRITE_TYPE = 0x40;
    private static final int VENDOR_REQUEST = 0x01;
    private static final int SET_LINE_TYPE = 0x21;
    private static final int SET_LINE_REQUEST = 0x20;

    public boolean hasPermission = false;
    public boolean presetChipType = true;
    public boolean chipIdentified = false;
    public boolean featureEnabled = false;
    public boolean useReadThread = false;
    public boolean readThreadStarted = false;
    public int chipType = 0;
    public int readTimeout = 0;
    public int writeTimeout = 0;
    public UsbDevice device = null;
    public UsbDeviceConnection connection = null;
    public ReadThread readThread = null;

    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    /** Bytes the read thread received and read() has not handed out yet. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Bytes the dive computer sent down the cable that no read has taken yet. */
    private static final ByteArrayOutputStream cable = new ByteArrayOutputStream();

    /** Set while the cable is pulled out: an open port has ended. */
    private static volatile boolean unplugged = false;

    /** The dive computer at the cable's other end sends bytes. */
    public static void fromCable(byte[] bytes) {
        synchronized (cable) {
            unplugged = false;
            cable.write(bytes, 0, bytes.length);
        }
    }

    /** The cable is pulled out: the port is no longer open and nothing more comes in. */
    public static void unplug() {
        synchronized (cable) {
            unplugged = true;
            cable.reset();
        }
    }

    /**
     * Reads the cable in the background while the port is open, so read() only takes what has
     * arrived.
     */
    public class ReadThread extends Thread {
        @Override
        public void run() {
            byte[] chunk = new byte[4096];
            while (isOpen() && !isInterrupted()) {
                int count = bulkRead(chunk);
                if (count > 0) {
                    synchronized (received) {
                        received.write(chunk, 0, count);
                    }
                }
            }
        }
    }

    public boolean isOpen() {
        return connection != null && !unplugged;
    }

    public boolean isDevicePresent() {
        return device != null;
    }

    /**
     * Returns {result, value}; a negative result means the read failed.
     */
    public int[] readRegister(int register) {
        return vendorRead(register);
    }

    /**
     * Returns {result, value}; a negative result means the read failed.
     */
    public int[] readConfigByte(int address) {
        return vendorRead(address);
    }

    /**
     * Returns the transfer result; negative means the write failed.
     */
    public int writeRegister(int value, int index) {
        if (!isOpen())
            return -1;
        return connection.controlTransfer(VENDOR_WRITE_TYPE, VENDOR_REQUEST, value, index, null, 0, writeTimeout);
    }

    /**
     * Sets the line: rate, stop bits, parity and data bits, and no flow control. Returns the
     * transfer result; negative means the chip refused it.
     */
    public int setup(BaudRate baudRate, DataBits dataBits, StopBits stopBits, Parity parity,
                     FlowControl flowControl) throws IOException {
        if (!isOpen())
            throw new IOException("PL2303 port is not open");
        int rate = baudRate.rate;
        byte[] lineCoding = {(byte) rate, (byte) (rate >> 8), (byte) (rate >> 16), (byte) (rate >> 24),
                (byte) stopBits.code, (byte) parity.code, (byte) dataBits.bits};
        int result = connection.controlTransfer(SET_LINE_TYPE, SET_LINE_REQUEST, 0, 0, lineCoding,
                lineCoding.length, writeTimeout);
        if (result < 0)
            return result;
        // flow control off
        return writeRegister(0, 0);
    }

    /**
     * Copies the bytes that arrived into buffer and returns their count, 0 when none did.
     */
    public int read(byte[] buffer) {
        if (!isOpen())
            return 0;
        if (useReadThread && readThreadStarted) {
            return take(received, buffer);
        }
        // Returns at once with what is waiting; readTimeout is never waited out, unlike a bulk
        // read on the device.
        return Math.max(bulkRead(buffer), 0);
    }

    /**
     * Returns the number of bytes sent, negative when nothing could be sent.
     */
    public int write(byte[] buffer, int length) {
        if (!isOpen() || endpoint(UsbConstants.USB_DIR_OUT) == null)
            return -1;
        return connection.bulkTransfer(outEndpoint, buffer, length, writeTimeout);
    }

    public void close() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        readThreadStarted = false;
        if (connection != null) {
            connection.close();
            connection = null;
        }
        inEndpoint = null;
        outEndpoint = null;
    }

    private int[] vendorRead(int value) {
        int[] result = {-1, 0};
        if (!isOpen())
            return result;
        byte[] data = new byte[1];
        result[0] = connection.controlTransfer(VENDOR_READ_TYPE, VENDOR_REQUEST, value, 0, data, 1, readTimeout);
        result[1] = data[0] & 0xff;
        return result;
    }

    private int bulkRead(byte[] buffer) {
        UsbDeviceConnection link = connection;
        if (link == null || endpoint(UsbConstants.USB_DIR_IN) == null)
            return -1;
        // Takes from the static cable buffer, shared by every port, instead of a bulk transfer on
        // the IN endpoint; the endpoint only has to be found.
        return take(cable, buffer);
    }

    /** Moves the first bytes waiting in from into buffer; returns their count. */
    private static int take(ByteArrayOutputStream from, byte[] buffer) {
        synchronized (from) {
            byte[] data = from.toByteArray();
            int count = Math.min(data.length, buffer.length);
            System.arraycopy(data, 0, buffer, 0, count);
            from.reset();
            from.write(data, count, data.length - count);
            return count;
        }
    }

    /**
     * Finds the bulk endpoint of the given direction on the device's first interface, claiming the
     * interface the first time.
     */
    private synchronized UsbEndpoint endpoint(int direction) {
        if (inEndpoint == null && outEndpoint == null && device != null && connection != null
                && device.getInterfaceCount() > 0) {
            UsbInterface usbInterface = device.getInterface(0);
            connection.claimInterface(usbInterface, true);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                    continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                    inEndpoint = endpoint;
                else
                    outEndpoint = endpoint;
            }
        }
        return direction == UsbConstants.USB_DIR_IN ? inEndpoint : outEndpoint;
    }
}
