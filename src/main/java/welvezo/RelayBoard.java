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
    public abstract String getTemperatureF();
    public abstract String getTemperatureC();
    public abstract int countDevices();
    public abstract String getDeviceName();

    /**
     * Relay i is bit i-1 of the result. Returns -1 when the board cannot be read.
     */
    abstract int readRelays();

    /**
     * Writes the relay bits and returns them as read back from the board, or -1.
     */
    abstract int writeRelays(int relays);

    final int relayCount() {
        return relayType == 0 ? 4 : relayType == 1 ? 8 : relayType;
    }

    /**
     * The i-th character of the turn code, from the left, is relay i.
     */
    public String turnRelays(String state) {
        int relays = 0;
        for (int i = 0; i < state.length(); i++)
            if (state.charAt(i) == '1') relays |= 1 << i;
        return toCode(writeRelays(relays));
    }
    public String turnAllOn() {
        return toCode(writeRelays((1 << relayCount()) - 1));
    }
    public String turnAllOff() {
        return toCode(writeRelays(0));
    }
    public String getAllStatus() {
        return toCode(readRelays());
    }
    public String setRelay(int relayNum, int state) {
        if (relayNum < 1 || relayNum > relayCount()) return "Error";
        int relays = readRelays();
        if (relays < 0) return "Error";
        int bit = 1 << (relayNum - 1);
        return relayStatus(writeRelays(state == 1 ? relays | bit : relays & ~bit), relayNum);
    }
    public String getRelayStatus(int relayNum) {
        if (relayNum < 1 || relayNum > relayCount()) return "Error";
        return relayStatus(readRelays(), relayNum);
    }

    private String toCode(int relays) {
        if (relays < 0) return "Error";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < relayCount(); i++)
            code.append(relays >> i & 1);
        return code.toString();
    }
    private static String relayStatus(int relays, int relayNum) {
        return relays < 0 ? "Error" : String.valueOf(relays >> (relayNum - 1) & 1);
    }
}
