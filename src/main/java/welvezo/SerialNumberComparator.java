/*
 * Orders devices by serial number, ignoring case, giving enumerateDevices the fixed order that
 * openByIndex uses as IDs.
 */
package welvezo;

import java.util.Comparator;

import purejavahidapi.HidDeviceInfo;

final class SerialNumberComparator implements Comparator<HidDeviceInfo> {
 @Override
 public final int compare(HidDeviceInfo device1, HidDeviceInfo device2)
 {
  return device1.getSerialNumberString().compareToIgnoreCase(device2.getSerialNumberString());
 }
}
