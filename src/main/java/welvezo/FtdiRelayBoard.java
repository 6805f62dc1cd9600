/*
 * Drives FTDI relay boards through the FTD2XX library. A caller first picks a device with openById
 * or openBySerial, which stores it in the shared device field and opens it. The caller then calls
 * open to make every pin a bit-bang output, and only after that reads or writes relays. Relay
 * states travel as an int mask that is split into one byte, or into two bytes with the low byte
 * first when relayType is 16. The temperature methods switch the chip to reset mode for one
 * two-byte read and then restore bit-bang mode. Library failures come back as "Error", a numbered
 * message or -1, never as exceptions.
 */
package welvezo;

import java.util.List;
import java.util.Locale;

import com.ftdi.BitModes;
import com.ftdi.FTD2XXException;
import com.ftdi.FTDevice;

/**
 * FTDI relay boards: FT245R with 4 or 8 relays, the 4-relay one with a temperature sensor, and
 * FT232R with 16. The relays are the outputs of asynchronous bit-bang mode, one byte, or two
 * (relays 1 to 8, then 9 to 16) on the 16-relay board.
 */
public final class FtdiRelayBoard extends RelayBoard {
    /**
     * Set only by openById or openBySerial. Every other method dereferences it, so one of those
     * two must have succeeded first.
     */
    private FTDevice device;

    public int countDevices() {
        try {
            List<FTDevice> devices = FTDevice.getDevices();
            // Each printed line ends with the list index, which is the number openById expects.
            for (int i = 0; i < devices.size(); i++)
                System.out.println(devices.get(i).getDevSerialNumber() + " [" + devices.get(i).getDevDescription() + "] [" + i + "]");
            return devices.size();
        } catch (FTD2XXException ex) {
            // A library failure is reported as no devices at all.
            return 0;
        }
    }

    /**
     * An ID past the end of the device list throws IndexOutOfBoundsException.
     */
    public String openById(int id) {
        try {
            // device is assigned before open is called, so if open throws, it still holds the
            // unopened device.
            device = FTDevice.getDevices().get(id);
            device.open();
            return "OK";
        } catch (FTD2XXException ex) {
            return "Error";
        }
    }

    public String openBySerial(String serialNumber) {
        try {
            for (FTDevice candidate : FTDevice.getDevices())
                if (candidate.getDevSerialNumber().equalsIgnoreCase(serialNumber)) {
                    device = candidate;
                    device.open();
                    return "OK";
                }
        } catch (FTD2XXException ex) {
        }
        return "Error";
    }

    public String getDeviceName() {
        return device.getDevDescription();
    }

    /**
     * All pins become outputs of asynchronous bit-bang mode.
     */
    public String open() {
        try {
            // The mask 0xFF makes all eight pins outputs, and each output drives one relay.
            device.setBitMode((byte) 0xFF, BitModes.BITMODE_ASYNC_BITBANG);
            return "OK";
        } catch (FTD2XXException ex) {
            return ErrorMessages.messages[8];
        }
    }

    public String close() {
        try {
            device.close();
            return "OK";
        } catch (FTD2XXException ex) {
            return "Error";
        }
    }

    int readRelays() {
        try {
            // The 16-relay board needs two bytes. A short read gives -1 rather than a partial
            // state.
            byte[] outputs = new byte[relayType == 16 ? 2 : 1];
            if (device.read(outputs) != outputs.length) return -1;
            // The second byte becomes bits 8 to 15. For example, bytes 0x03 and 0x80 give 0x8003.
            return (outputs[0] & 0xFF) | (outputs.length == 2 ? (outputs[1] & 0xFF) << 8 : 0);
        } catch (FTD2XXException ex) {
            return -1;
        }
    }

    int writeRelays(int relays) {
        try {
            // The byte casts keep the low eight bits, so a mask of 0x8003 is sent as {0x03, 0x80}.
            // Reading back afterwards returns the state the board actually reports, not the
            // requested one.
            device.write(relayType == 16 ? new byte[] {(byte) relays, (byte) (relays >> 8)} : new byte[] {(byte) relays});
            return readRelays();
        } catch (FTD2XXException ex) {
            return -1;
        }
    }

    public String getTemperatureC() {
        Double celsius = readCelsius();
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is.
        return celsius == null ? "Error" : String.format(Locale.ROOT, "%.2f", celsius);
    }

    public String getTemperatureF() {
        Double celsius = readCelsius();
        // For 25.0625 °C, 25.0625 * 9 / 5 + 32 = 77.1125, which prints as "77.11".
        return celsius == null ? "Error" : String.format(Locale.ROOT, "%.2f", celsius * 9 / 5 + 32);
    }

    /**
     * The sensor answers in reset (FIFO) mode with its raw reading, low byte first: 16-bit two's
     * complement in 1/16 degree Celsius. The relays go back to bit-bang mode afterwards.
     */
    private Double readCelsius() {
        try {
            byte[] reading = new byte[2];
            device.setBitMode((byte) 0, BitModes.BITMODE_RESET);
            int count = device.read(reading);
            // Bit-bang mode is restored before the count is checked, so a short read still leaves
            // the relays usable.
            device.setBitMode((byte) 0xFF, BitModes.BITMODE_ASYNC_BITBANG);
            if (count != 2) return null;
            // The short cast sign-extends the 16-bit value. Bytes 0x91 and 0x01 make 0x0191 = 401,
            // and 401 / 16.0 = 25.0625. Bytes 0x6F and 0xFE make -401, which gives -25.0625.
            return (short) ((reading[0] & 0xFF) | reading[1] << 8) / 16.0;
        } catch (FTD2XXException ex) {
            return null;
        }
    }
}
