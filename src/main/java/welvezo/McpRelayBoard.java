/*
 * Adapts MCP2200 relay boards to RelayBoard by passing every call to a single RelayDevice. That
 * object's device field is usable only after openById or openBySerial has succeeded. Its status
 * codes are mapped onto "OK" or "Error" and onto the -1 failure value, matching the FTDI board.
 * The temperature calls always return "Error".
 */
package welvezo;

import java.util.List;

import purejavahidapi.HidDeviceInfo;

/**
 * MCP2200 relay boards, 4v2 with 4 relays and 8v2 with 8, driven through RelayDevice. Relay i is
 * bit i-1 of the relay byte. These boards have no temperature sensor.
 */
public final class McpRelayBoard extends RelayBoard {
    private final RelayDevice relayDevice = new RelayDevice();

    public int countDevices() {
        // These are the vendor and product IDs that the enumerated HidDeviceInfo reports.
        List<HidDeviceInfo> devices = relayDevice.enumerateDevices(0x4d8, 0xdf);
        for (int i = 0; i < devices.size(); i++)
            System.out.println(devices.get(i).getSerialNumberString() + " [" + devices.get(i).getProductString() + "] [" + i + "]");
        return devices.size();
    }

    public String openById(int id) {
        // Only a return of 1 counts as failure; any other code gives "OK".
        return relayDevice.openByIndex(id) == 1 ? "Error" : "OK";
    }

    public String openBySerial(String serialNumber) {
        return relayDevice.openBySerial(serialNumber) == 1 ? "Error" : "OK";
    }

    public String getDeviceName() {
        return relayDevice.device.getHidDeviceInfo().getProductString();
    }

    /**
     * The pins become outputs.
     */
    public String open() {
        // A result of 0 means success; any other code gives message 8.
        return relayDevice.clearAndWrite((byte) 0) == 0 ? "OK" : ErrorMessages.messages[8];
    }

    public String close() {
        relayDevice.device.close();
        return "OK";
    }

    int readRelays() {
        // The & 0xFF turns the signed byte into 0 to 255, so byte -1 becomes 255.
        return relayDevice.getRelayByte() & 0xFF;
    }

    int writeRelays(int relays) {
        // Only the low eight bits of the mask are sent. After a successful write, the state is
        // read back from the board.
        return relayDevice.setRelayByte((byte) relays) == 0 ? readRelays() : -1;
    }

    public String getTemperatureF() {
        return "Error";
    }

    public String getTemperatureC() {
        return "Error";
    }
}
