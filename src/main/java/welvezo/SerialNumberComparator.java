package welvezo;

import java.util.Comparator;

import purejavahidapi.HidDeviceInfo;

/**
 * Orders devices by serial number, ignoring case, giving the stable ordering that IDs index into.
 */
final class SerialNumberComparator implements Comparator {
 @Override
 public final int compare(Object o1, Object o2)
 {
  HidDeviceInfo device1 = (HidDeviceInfo) o1;
  HidDeviceInfo device2 = (HidDeviceInfo) o2;
  return device1.getSerialNumberString().compareToIgnoreCase(device2.getSerialNumberString());
 }
}
