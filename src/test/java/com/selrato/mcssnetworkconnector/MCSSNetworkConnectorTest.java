/*
 * Checks the plug-in end to end. A Mockito ProxyServer mock is registered once and the built jar
 * is copied into plugins/. Each test writes mcss_server_info.json, then has BungeeCord's
 * PluginManager detect, load and enable the plug-in. Results are read from the rewritten JSON,
 * from log records caught by a mocked Handler, and from the pipe path named after the guid.
 */
package com.selrato.mcssnetworkconnector;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// As in the proxy, its PluginManager loads the plug-in from the built jar in plugins/ of the working
// folder, target/test-run.
class MCSSNetworkConnectorTest {

    /**
     * One mock serves every test because it is registered as the proxy instance only once; enable
     * re-stubs its logger and version each call.
     */
    private static final ProxyServer proxy = mock(ProxyServer.class);
    private Handler handler;
    private Plugin plugin;

    @BeforeAll
    static void startProxy() throws Exception {
        ProxyServer.setInstance(proxy);
        Files.createDirectories(Paths.get("plugins"));
        // REPLACE_EXISTING lets a rerun overwrite the earlier copy of the jar.
        Files.copy(Paths.get("../MCSSConnector.jar"), Paths.get("plugins/MCSSConnector.jar"), StandardCopyOption.REPLACE_EXISTING);
    }

    private void enable(String json, String version) throws Exception {
        // The file must exist before enabling, since its guid picks the pipe name and the tests
        // read back the plug-in's changes.
        Files.write(Paths.get("mcss_server_info.json"), json.getBytes());
        handler = mock(Handler.class);
        Logger logger = Logger.getAnonymousLogger();
        logger.addHandler(handler);
        when(proxy.getLogger()).thenReturn(logger);
        when(proxy.getVersion()).thenReturn(version);
        // A fresh PluginManager per call yields a new plug-in instance; detect, load and enable
        // must run in this order.
        PluginManager pluginManager = new PluginManager(proxy);
        pluginManager.detectPlugins(new File("plugins"));
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        plugin = pluginManager.getPlugin("MCSSConnector");
    }

    private void verifyLogged(Level level, String message) {
        // Waits up to three seconds because chart values are logged from a timer thread a second
        // after start; matching the message's end ignores any prefix.
        verify(handler, timeout(3000)).publish(argThat(r -> r.getLevel() == level && r.getMessage().endsWith(message)));
    }

    @AfterEach
    void disable() {
        plugin.onDisable();
    }

    @Test
    void recordsProxyVersionAndChartsVersionOfMcss() throws Exception {
        enable("{\"mcss\":\"13.2.0\",\"guid\":\"version\",\"keep\":1}", "Proxy 1.21 \"R0.4\"");
        JSONObject json = (JSONObject) new JSONParser().parse(new FileReader("mcss_server_info.json"));
        // Spaces are dropped and double quotes become single quotes, so Proxy 1.21 "R0.4" is
        // stored as Proxy1.21'R0.4'.
        assertEquals("Proxy1.21'R0.4'", json.get("instance"));
        assertEquals("13.2.0", json.get("mcss"));
        // json-simple parses whole numbers as Long, so the kept key compares with 1L.
        assertEquals(1L, json.get("keep"));
        verifyLogged(Level.SEVERE, "This server is not running on Windows! Please remove this plugin if you are not using MC Server Soft.");
        verifyLogged(Level.INFO, "bStats chart mcss_version: 13.2.0");
    }

    @Test
    void warnsAndChartsUnknownWhenVersionOfMcssIsMissingOrEmpty() throws Exception {
        for (String json : new String[] {"{\"guid\":\"missing\"}", "{\"mcss\":\"\",\"guid\":\"empty\"}"}) {
            enable(json, "Proxy");
            verifyLogged(Level.WARNING, "Could not determine the version of MCSS, this could cause problems...");
            verifyLogged(Level.INFO, "bStats chart mcss_version: unknown");
            // Disables each plug-in before the next enable replaces the field.
            plugin.onDisable();
        }
    }

    @Test
    void pushesHeapStatsEverySecondToPipeOfGuid() throws Exception {
        Path pipe = Paths.get("\\\\.\\pipe\\mcssconnector_stats");
        // Removes output from earlier runs so only this enable's lines are read.
        Files.deleteIfExists(pipe);
        enable("{\"guid\":\"stats\"}", "Proxy");
        Thread.sleep(2200);
        String stats = new String(Files.readAllBytes(pipe));
        long max = Runtime.getRuntime().maxMemory() / 1048576;
        // After 2.2 seconds there must be exactly three lines, each the maximum heap in MiB (bytes
        // / 1048576), an underscore and another number.
        assertTrue(stats.matches(String.format("(\\[stats_network]=%d_\\d+\n){3}", max)), stats);
    }

    @Test
    void disablingClosesPipe() throws Exception {
        // mkfifo makes the path a named FIFO, so reading sees end of input only when the writer
        // closes.
        new ProcessBuilder("mkfifo", "\\\\.\\pipe\\mcssconnector_close").start().waitFor();
        enable("{\"guid\":\"close\"}", "Proxy");
        BufferedReader pipe = new BufferedReader(new FileReader("\\\\.\\pipe\\mcssconnector_close"));
        plugin.onDisable();
        // The read ends only once the plug-in's end of the pipe is closed.
        List<String> stats = assertTimeoutPreemptively(Duration.ofSeconds(3), () -> pipe.lines().collect(Collectors.toList()));
        // Lines written before disabling must all keep the stats form; an empty list also passes.
        assertTrue(stats.stream().allMatch(line -> line.matches("\\[stats_network]=\\d+_\\d+")), stats.toString());
        pipe.close();
    }
}
