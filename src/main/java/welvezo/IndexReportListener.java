/*
 * Input-report callback installed by RelayDevice.openByIndex. It stores each report on the owning
 * RelayDevice and sets the flag that sendAndReceive polls.
 */
package welvezo;

import purejavahidapi.HidDevice;
import purejavahidapi.InputReportListener;

final class IndexReportListener implements InputReportListener {
 private RelayDevice owner;
 IndexReportListener(RelayDevice owner)

 {
  this.owner = owner;
 }
 public final void onInputReport(HidDevice source,
            byte Id,
            byte[] data,
            int len)
 {
     // The report is stored before the volatile flag is written, so a poller that sees the flag
     // also sees these bytes.
     owner.lastReport = data;
     owner.responseReceived = true;
 }

}
