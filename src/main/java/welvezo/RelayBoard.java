package welvezo;

/**
 * Text replies use "Error" for failure. relayType is 4, 8 or 16 for the relay count, or 0 and 1
 * for 4v2 and 8v2.
 */
public abstract class RelayBoard {
    String serialNumber;
    int relayType;
    public abstract String open();
    public abstract String openById(int id);
    public abstract String openBySerial(String serialNumber);
    public abstract String close();
    public abstract String turnRelays(String state);
    public abstract String turnAllOn();
    public abstract String turnAllOff();
    public abstract String getAllStatus();
    public abstract String setRelay(int relayNum, int state);
    public abstract String getRelayStatus(int relayNum);
    public abstract String getTemperatureF();
    public abstract String getTemperatureC();
    public abstract int countDevices();
    public abstract String getDeviceName();
}
