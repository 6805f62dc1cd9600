/*
 * Stand-in for the purejavahidapi HID library together with the MCP2200 relay boards attached to
 * it. The boards are the MCP2200 lines of the text file named by the system property
 * relay.boards, one board a line: "<chip> <serial> <state hex> [<sensor hex>]", the state being
 * the six configuration bytes. None is attached when the property is unset or the file missing.
 */
package purejavahidapi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class PureJavaHidApi {
    private static final String CHIP = "MCP2200";

    public static List<HidDeviceInfo> enumerateDevices() {
        List<HidDeviceInfo> devices = new ArrayList<>();
        for (String line : readLines()) {
            String[] board = board(line);
            if (board != null)
                devices.add(new HidDeviceInfo(board[1]));
        }
        return devices;
    }

    public static HidDevice openDevice(String path) throws IOException {
        for (String line : readLines()) {
            String[] board = board(line);
            if (board != null && board[1].equals(path))
                return new HidDevice(new HidDeviceInfo(path), HexFormat.of().parseHex(board[2]));
        }
        throw new IOException("No HID device at " + path);
    }

    public static HidDevice openDeviceNonBlocking(String path, long timeout) throws IOException {
        return openDevice(path);
    }

    /** Writes a board's new configuration into its line of the board list. */
    static void save(String serialNumber, byte[] configuration) {
        List<String> lines = readLines();
        for (int i = 0; i < lines.size(); i++) {
            String[] board = board(lines.get(i));
            if (board != null && board[1].equals(serialNumber))
                lines.set(i, CHIP + " " + serialNumber + " " + HexFormat.of().withUpperCase().formatHex(configuration));
        }
        try {
            Files.write(Path.of(System.getProperty("relay.boards")), lines);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The fields of an MCP2200 line of the board list, or null for any other line. */
    private static String[] board(String line) {
        String[] fields = line.trim().split("\\s+");
        return fields[0].equals(CHIP) && fields.length > 2 ? fields : null;
    }

    private static List<String> readLines() {
        String file = System.getProperty("relay.boards");
        try {
            return file == null ? new ArrayList<>() : Files.readAllLines(Path.of(file));
        } catch (IOException ex) {
            return new ArrayList<>();
        }
    }
}
