package com.rensario.wordhero;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Starts and stops the stand-in game server (stubs/server) for the tests, as a process on this machine. */
public final class GameServerProcess {

    public static final int PORT = 8765;
    private static final String KEY = "wordhero.test.server";

    private GameServerProcess() {
    }

    /**
     * Starts the server unless it already answers, with the newest app version it knows when one is given.
     * The process is kept in the system properties, which every Robolectric sandbox shares.
     */
    public static synchronized void start(String... newestVersion) throws Exception {
        if (answers()) {
            return;
        }
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/server/GameServer.java", String.valueOf(PORT)));
        command.addAll(List.of(newestVersion));
        Process p = new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(new File("target/game-server.log"))
                .start();
        System.getProperties().put(KEY, p);
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 300 && !answers(); i++) {
            Thread.sleep(100);
        }
        if (!answers()) {
            throw new IllegalStateException("the stand-in game server did not start, see target/game-server.log");
        }
    }

    /** A server with no scores or accounts from earlier test classes. */
    public static synchronized void fresh(String... newestVersion) throws Exception {
        stop();
        start(newestVersion);
    }

    public static synchronized void stop() throws Exception {
        Object p = System.getProperties().remove(KEY);
        if (p instanceof Process) {
            ((Process) p).destroy();
            ((Process) p).waitFor();
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("localhost", PORT), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
