/*
 * Stand-in for the purejavahidapi HID library: one opened MCP2200 relay board, holding its six
 * configuration bytes. An output report starting 0x10 stores its bytes 4 to 9 as the new
 * configuration and saves it to the board list; one starting 0x80 is answered at once, through
 * the listener, by an input report holding the configuration at offsets 4 to 9.
 */
package purejavahidapi;

public class HidDevice {
    private final HidDeviceInfo info;
    private final byte[] configuration;
    private InputReportListener listener;

    HidDevice(HidDeviceInfo info, byte[] configuration) {
        this.info = info;
        this.configuration = configuration;
    }

    public void setInputReportListener(InputReportListener listener) {
        this.listener = listener;
    }

    public int setOutputReport(byte reportId, byte[] data, int length) {
        if (data[0] == 0x10) {
            System.arraycopy(data, 4, configuration, 0, configuration.length);
            PureJavaHidApi.save(info.getSerialNumberString(), configuration);
        } else if (data[0] == (byte) 0x80 && listener != null) {
            byte[] report = new byte[length];
            report[0] = data[0];
            System.arraycopy(configuration, 0, report, 4, configuration.length);
            listener.onInputReport(this, reportId, report, length);
        }
        return length;
    }

    public HidDeviceInfo getHidDeviceInfo() {
        return info;
    }

    /**
     * Closing does nothing here, whereas the library's close releases the opened device.
     */
    public void close() {
    }
}
