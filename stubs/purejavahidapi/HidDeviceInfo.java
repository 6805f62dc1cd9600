/*
 * Stand-in for the purejavahidapi HID library: describes one attached MCP2200 relay board of the
 * board list (see PureJavaHidApi). Its path is its serial number.
 */
package purejavahidapi;

public class HidDeviceInfo {
    private final String serialNumber;

    HidDeviceInfo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * These IDs are fixed here, as is the product string; the library reports each device's own
     * values.
     */
    public int getVendorId() {
        return 0x04D8;
    }

    public int getProductId() {
        return 0x00DF;
    }

    public String getSerialNumberString() {
        return serialNumber;
    }

    public String getPath() {
        return serialNumber;
    }

    public String getProductString() {
        return "MCP2200 USB Serial Port Emulator";
    }
}
