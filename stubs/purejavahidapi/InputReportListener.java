/*
 * Stand-in for the purejavahidapi HID library, which these machines cannot use: there is no HID
 * relay board on them. Only the members that the relay tool calls are here.
 */
package purejavahidapi;

public interface InputReportListener {
    void onInputReport(HidDevice source, byte reportId, byte[] reportData, int reportLength);
}
