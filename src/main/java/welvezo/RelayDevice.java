/*
 * Talks through purejavahidapi to HID relay boards matching one fixed vendor and product id pair.
 * openBySerial or openByIndex finds the device in the sorted enumeration, opens it, installs a
 * report listener and reads the current six status bytes into the cached state. setRelayByte and
 * clearAndWrite then change that cache and send it back. Reads and writes share lastReport and
 * responseReceived with the listener, so a device must be opened before any other call. The cache
 * is null when the first status read failed.
 */
package welvezo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

public final class RelayDevice {
/**
 * Cached copy of the board's six status bytes. It is replaced by readStatus on open, which may
 * leave it null, and is changed in place by setRelayByte and clearAndWrite.
 */
private RelayState state = new RelayState();

public HidDevice device;
/**
 * Written by the input-report listener. It is volatile so the polling loop in sendAndReceive sees
 * the write without locking.
 */
volatile boolean  responseReceived = false;
/**
 * The listener replaces this array with each report's own array rather than filling it. Until a
 * report arrives, sendAndReceive copies the initial zeros.
 */
byte              lastReport[] = new byte[16];

private List<HidDeviceInfo> devices;
private HidDeviceInfo selectedDevice;
private boolean found;

    // Always matches vendor 0x4d8 / product 0xdf, whatever ids are passed
    public final List<HidDeviceInfo> enumerateDevices(int vendorId, int productId) {
        List<HidDeviceInfo> devices = PureJavaHidApi.enumerateDevices();
        List<HidDeviceInfo> result = new ArrayList<HidDeviceInfo>();
        for (HidDeviceInfo device : devices) {
            if (device.getVendorId() == 0x4d8 &&
                    device.getProductId() == 0xdf) {
                result.add(device);
            }
        }

        // Sorting makes list positions repeat from run to run, so a numeric ID keeps selecting the
        // same board while the attached set is unchanged.
        Collections.sort(result, new SerialNumberComparator());
        return result;
    }



/**
 * Always sends a 16-byte output report. waitMode only decides whether to wait: 0 polls until a
 * listener flags an input report, and fails after a second without one. Bytes 4 to 9 of the last
 * input report are returned.
 */
private RelayState sendAndReceive(int waitMode, byte[] data) throws Exception {
         RelayState         result = new RelayState();
         responseReceived = false;
         // Sends report id 0 with the full 16 bytes. A short write is handled like an I/O failure.
         int writeCount = device.setOutputReport((byte) 0x00, data, 16);
         if (writeCount != 16)
             throw new Exception();
         if (waitMode == 0) {
             // Wait up to a second until the input report listener has received an answer
             for (int waited = 0; !responseReceived; waited++) {
                    // A thousand passes of about 1 ms each give the roughly one-second limit. The
                    // exception makes readStatus return null.
                    if (waited == 1000)
                        throw new Exception();
                    Thread.sleep(1);
             }
         }

         // Offsets 4 to 9 of the last stored report are copied. In waitMode 1 that report may be
         // older than this request.
         result.data0 = lastReport[4];
         result.data1 = lastReport[5];
         result.data2 = lastReport[6];
         result.data3 = lastReport[7];
         result.data4 = lastReport[8];
         result.data5 = lastReport[9];
         return result;
    }

    private int writeState(RelayState newState) {
        try {
           // The six state bytes go at offsets 4 to 9, the same positions sendAndReceive reads
           // them from. waitMode 1 returns without waiting for an answer.
           sendAndReceive(1,new byte[] { 0x10, 0x00, 0x00, 0x00,
                    newState.data0, newState.data1, newState.data2,
                    newState.data3, newState.data4, newState.data5,
                    0, 0, 0, 0, 0,0});
           return 0;
        } catch (Exception ex) {
          return 1;  
        }
    }

    private RelayState readStatus() {
        RelayState result = new RelayState();
        try {       
            // First byte 0x80 with waitMode 0, so this call blocks up to a second for the reply.
            result = sendAndReceive(0,new byte[] {(byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        catch(Exception ex) {
            result = null;
        }
        return result;
    }

    public final int openBySerial(String serialNumber) {
        try {
            devices = enumerateDevices(0x4d8, 0xdf);
            selectedDevice = null;
            found = false;
            for (HidDeviceInfo cDevice : devices) {
                // Serials are matched without regard to case, and the first match in sorted order
                // wins.
                if (cDevice.getSerialNumberString().equalsIgnoreCase(serialNumber)) {
                    selectedDevice = cDevice;
                    found = true;
                    break;
                }
            }
            if (selectedDevice == null || !found) {
                return 1;
            }
            
            String osName = System.getProperty("os.name");
            if (osName.toUpperCase().contains("WIN")) {
                device = PureJavaHidApi.openDeviceNonBlocking(selectedDevice.getPath(),10L);
            } else {
                device = PureJavaHidApi.openDevice(selectedDevice.getPath());
            }
            // The listener must be in place before readStatus, whose wait fails unless the
            // listener sets responseReceived.
            device.setInputReportListener(new SerialReportListener(this));
        } catch (Exception ex) {
           return 1;
        }
        // Runs outside the try, so a failed status read still returns 0 but leaves state null.
        // After that, setRelayByte and clearAndWrite return 1.
        state = readStatus();
        return 0;
    }

    public final int openByIndex(int index) {
        try {
            List<HidDeviceInfo> devices = enumerateDevices(0x4d8, 0xdf);
            // An index past the end of the list throws IndexOutOfBoundsException, which is caught
            // below and reported as 1.
            HidDeviceInfo selectedDevice = devices.get(index);
            if (selectedDevice == null) {
                return 1;
            }
            String osName = System.getProperty("os.name");
            if (osName.toUpperCase().contains("WIN")) {
                device = PureJavaHidApi.openDeviceNonBlocking(selectedDevice.getPath(),10L);
            } else {
                device = PureJavaHidApi.openDevice(selectedDevice.getPath());
            }
            device.setInputReportListener(new IndexReportListener(this));
        } catch (Exception ex) {
            return 1;
        }
        state = readStatus();
        return 0;
    }

    /**
     * Replaces data2 in the cached state and resends all six bytes. Returns 1 when no status was
     * read.
     */
    public final int setRelayByte(byte newStatePart) {
        if (state == null)
            return 1;
        state.data2 = newStatePart;
        return writeState(state);
    }

    public final byte getRelayByte() {
        if (state != null)
            return state.data2;
        else
            return 1;
    }

    /**
     * Zeroes data0 in the cached state and resends all six bytes. Returns 1 when no status was
     * read.
     */
    public final int clearAndWrite(byte newStatePart) {
        if (state != null) {
            state.data0 = 0;
            return writeState(state);
        } else {
            return 1;
        }
    }
}
