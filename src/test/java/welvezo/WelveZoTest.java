/*
 * Exercises the command-line tool end to end. Before each test, a fresh board list is written to a
 * temporary file. run then launches WelveZo.main in a child JVM with the same classpath and
 * relay.boards pointing at that file, and it captures the exit status, stdout and stderr. Board
 * state is saved back into the file, so later commands in a test see the effects of earlier ones,
 * while every test starts from the same list. out demands a clean success, and assertError demands
 * exit status 1, no output and exactly one numbered message.
 */
package welvezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs WelveZo.main as users do, in a child JVM, against a temporary board list of the stand-ins.
 */
class WelveZoTest {
    /**
     * A new file for every test, so no test's relay changes leak into another.
     */
    private Path boards;

    /**
     * Record equality compares all three fields, so a single assertEquals checks the status,
     * stdout and stderr together.
     */
    private record Run(int status, String out, String err) {
    }

    @BeforeEach
    void attachBoards(@TempDir Path dir) throws Exception {
        boards = dir.resolve("boards.txt");
        // The MCP lines are out of serial order, yet LIST is expected to give KES0000001 ID 0.
        // DAE00003 has no sensor field, and the FT232R line carries two state bytes.
        Files.write(boards, List.of(
                "MCP2200 KES0000002 000000000000",
                "MCP2200 KES0000001 000000000000",
                "FT245R DAE00001 00 0191",
                "FT245R DAE00002 00 FE6F",
                "FT245R DAE00003 00",
                "FT232R DAE00016 0000"));
    }

    private Run run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Drelay.boards=" + boards, WelveZo.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // Stripping the output and converting line separators to \n lets the expected strings work
        // on every OS; stderr is only stripped.
        return new Run(process.waitFor(), out.strip().replace(System.lineSeparator(), "\n"), err.strip());
    }

    private String out(String... args) throws Exception {
        Run run = run(args);
        // The expected Run copies the actual stdout, so the assertion fails only on a non-zero
        // status or on any stderr text.
        assertEquals(new Run(0, run.out(), ""), run, String.join(" ", args));
        return run.out();
    }

    private void assertError(int code, String... args) throws Exception {
        // The message is stripped because the captured stderr was stripped too.
        assertEquals(new Run(1, "", ErrorMessages.messages[code].strip()), run(args), String.join(" ", args));
    }

    @Test
    void keywordsPrintUsageAndErrorCodes() throws Exception {
        // With no arguments, the tool prints the same usage text as help.
        assertTrue(out().startsWith("Usage:"));
        assertTrue(out("help").startsWith("Usage:"));
        assertTrue(out("ERRORS").endsWith("26 - " + ErrorMessages.messages[26]));
    }

    @Test
    void listShowsBothFamiliesWithTheirIds() throws Exception {
        assertEquals("Serial number [Description] [ID]\nFTDI devices:\n"
                + "DAE00001 [FT245R USB FIFO] [0]\nDAE00002 [FT245R USB FIFO] [1]\n"
                + "DAE00003 [FT245R USB FIFO] [2]\nDAE00016 [FT232R USB UART] [3]\nMCP devices:\n"
                + "KES0000001 [MCP2200 USB Serial Port Emulator] [0]\n"
                + "KES0000002 [MCP2200 USB Serial Port Emulator] [1]", out("LIST"));
        Files.delete(boards);
        // Without the board list, LIST still exits 0 and prints both headings, but it also writes
        // message 3 to stderr.
        assertEquals(new Run(0, "Serial number [Description] [ID]\nFTDI devices:\nMCP devices:",
                ErrorMessages.messages[3]), run("LIST"));
    }

    @Test
    void mcpRelayOnOffAndStatus() throws Exception {
        assertEquals("1", out("KES0000001", "4v2", "2", "1"));
        assertEquals("1", out("ID=0", "4v2", "2", "status"));
        // Only relay 2 is on, and it is the second character, so the pattern lists relay 1 first.
        assertEquals("0100", out("ID=0", "4v2", "all", "status"));
        assertEquals("0", out("ID=0", "4v2", "2", "0"));
        assertEquals("0", out("KES0000001", "4v2", "2", "status"));
    }

    @Test
    void mcpAllAndTurn() throws Exception {
        // turn sets all eight relays at once and prints the resulting pattern.
        assertEquals("10100001", out("KES0000002", "8v2", "turn", "10100001"));
        assertEquals("10100001", out("ID=1", "8v2", "all", "status"));
        assertEquals("11111111", out("ID=1", "8v2", "all", "1"));
        assertEquals("00000000", out("KES0000002", "8v2", "all", "0"));
        assertEquals("00000000", out("KES0000002", "8v2", "all", "status"));
    }

    @Test
    void timerRunsItsCyclesAndNoneForZero() throws Exception {
        // The argument starts with a cycle count of 2, followed by pattern and number pairs. Each
        // cycle prints its header and then each pattern as it is applied, so the last pattern is
        // the state that remains.
        assertEquals("Cycle 1/2\n1010\n0110\nCycle 2/2\n1010\n0110",
                out("ID=0", "4v2", "timer", "2,1010,1,0110,1"));
        assertEquals("0110", out("ID=0", "4v2", "all", "status"));
        // A cycle count of 0 prints nothing and leaves the relays unchanged.
        assertEquals("", out("ID=0", "4v2", "timer", "0,1111,1"));
        assertEquals("0110", out("ID=0", "4v2", "all", "status"));
    }

    @Test
    void ftdiFourRelayBoard() throws Exception {
        assertEquals("1", out("DAE00001", "4", "3", "1"));
        assertEquals("1", out("ID=0", "4", "3", "status"));
        assertEquals("0", out("DAE00001", "4", "3", "0"));
        assertEquals("1010", out("DAE00001", "4", "turn", "1010"));
        assertEquals("1010", out("ID=0", "4", "all", "status"));
        assertEquals("1111", out("ID=0", "4", "all", "1"));
        assertEquals("0000", out("ID=0", "4", "all", "0"));
    }

    @Test
    void ftdiSixteenRelayBoard() throws Exception {
        assertEquals("1000000000000011", out("DAE00016", "16", "turn", "1000000000000011"));
        assertEquals("1000000000000011", out("ID=3", "16", "all", "status"));
        assertEquals("1", out("DAE00016", "16", "9", "1"));
        // Relay 16 was turned on by the earlier turn pattern, whose last character is 1.
        assertEquals("1", out("DAE00016", "16", "16", "status"));
        assertEquals("1111111111111111", out("DAE00016", "16", "all", "1"));
        // One cycle on the 16-relay board prints the full 16-character pattern.
        assertEquals("Cycle 1/1\n0000000011111111", out("ID=3", "16", "timer", "1,0000000011111111,1"));
        assertEquals("0000000011111111", out("DAE00016", "16", "all", "status"));
        assertEquals("0000000000000000", out("DAE00016", "16", "all", "0"));
    }

    @Test
    void temperatureAboveAndBelowZero() throws Exception {
        assertEquals("25.06", out("DAE00001", "4", "temp", "C"));
        assertEquals("77.11", out("ID=0", "4", "temp", "F"));
        // The second board's sensor reads below zero, so the result keeps its minus sign.
        assertEquals("-25.06", out("DAE00002", "4", "temp", "C"));
        assertEquals("-13.11", out("ID=1", "4", "temp", "F"));
    }

    @Test
    void argumentAndBoardTypeErrors() throws Exception {
        // An extra argument after LIST and the unknown keyword DEVICES both give code 5. Five
        // arguments give 4, and an unknown board type gives 7.
        assertError(5, "LIST", "4");
        assertError(4, "ID=0", "4", "1", "1", "1");
        assertError(5, "DEVICES");
        assertError(7, "ID=0", "5", "1", "1");
    }

    @Test
    void deviceSelectionErrors() throws Exception {
        // Serial length is checked per family: one character too long gives 0 and one too short
        // gives 1 for FTDI, while MCP uses 21 and 22. A serial of the right length that is not in
        // the list gives 2.
        assertError(0, "DAE000010", "4", "1", "1");
        assertError(1, "DAE0001", "4", "1", "1");
        assertError(21, "KES00000010", "4v2", "1", "1");
        assertError(22, "KES000001", "4v2", "1", "1");
        // A non-numeric ID gives 8 and a negative one gives 24. ID=4, past the four FTDI boards,
        // gives 23, but ID=2 past the two MCP boards gives 2.
        assertError(8, "ID=x", "4", "1", "1");
        assertError(24, "ID=-1", "4", "1", "1");
        assertError(23, "ID=4", "4", "1", "1");
        assertError(2, "ID=2", "8v2", "1", "1");
        assertError(2, "DAE00009", "4", "1", "1");
        assertError(2, "KES0000009", "4v2", "1", "1");
        // A board type that does not match the chip gives 26, whether a 16-relay board is given
        // type 4 or an FT245R is given type 16.
        assertError(26, "DAE00016", "4", "1", "1");
        assertError(26, "DAE00001", "16", "1", "1");
    }

    @Test
    void commandErrors() throws Exception {
        // A non-binary character in the pattern gives 10, and a wrong pattern length gives 25. A
        // relay number past the board's count gives 13, as does -1, while 0 gives 12 even for
        // status.
        assertError(10, "ID=0", "4v2", "turn", "10a0");
        assertError(25, "ID=0", "4v2", "turn", "101");
        assertError(13, "ID=0", "4v2", "5", "1");
        assertError(13, "ID=0", "4", "-1", "1");
        assertError(12, "ID=0", "4", "0", "1");
        assertError(12, "ID=0", "8v2", "0", "status");
    }

    @Test
    void temperatureErrors() throws Exception {
        // A board with no sensor gives 17, type 8 gives 19, and a lowercase unit letter gives 20.
        assertError(17, "DAE00003", "4", "temp", "C");
        assertError(19, "DAE00003", "8", "temp", "C");
        assertError(20, "DAE00001", "4", "temp", "c");
    }
}
