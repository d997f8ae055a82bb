package com.st.mtt.bletoolgenericui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One stand-in board process (stubs/board.py) of a test class. Its links are numbered from this
 * JVM's pid, so that test runs side by side on one machine do not take each other's boards.
 */
public final class StandInBoards implements AutoCloseable {

    private final Process process;
    private final String[] ports;

    /** Boards with the given firmwares; slot (0-9) keeps the link numbers of test classes apart. */
    public StandInBoards(int slot, String... firmwares) throws Exception {
        long first = 1000 + ProcessHandle.current().pid() % 1000 * 10 + slot;
        ports = new String[firmwares.length];
        List<String> command = new ArrayList<>(List.of("python3", "stubs/board.py"));
        for (int i = 0; i < firmwares.length; i++) {
            ports[i] = "ttyACM" + (first + i);
            command.add(firmwares[i] + ":/dev/" + ports[i]);
        }
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue(ready != null && ready.startsWith("ready"), "board not ready: " + ready);
    }

    public String port(int board) {
        return ports[board];
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
    }
}
