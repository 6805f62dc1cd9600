/*
 * Input-report callback installed by RelayDevice.openBySerial. It stores each report on the owner
 * before setting the volatile flag that sendAndReceive waits on.
 */
package welvezo;

import purejavahidapi.HidDevice;
import purejavahidapi.InputReportListener;

final class SerialReportListener implements InputReportListener {
 private RelayDevice owner;
SerialReportListener(RelayDevice owner)
 {
  this.owner = owner;
 }
 public final void onInputReport( HidDevice source,
            byte Id,
            byte[] data,
            int len)
 {
     owner.lastReport = data;
     owner.responseReceived = true;
 }
}
