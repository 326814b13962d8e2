/*
 * Calls Utils and PipeCommander directly in the working folder, creating and deleting the files
 * each case needs.
 */
package com.selrato.mcssnetworkconnector;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void jsonReaderGivesEmptyObjectForMissingFileBadJsonOrNonObject() throws Exception {
        // A missing file, truncated JSON and a top-level array each give an empty object rather
        // than an exception.
        assertTrue(Utils.jsonReader("missing.json").isEmpty());
        Files.write(Paths.get("bad.json"), "{\"mcss\":".getBytes());
        assertTrue(Utils.jsonReader("bad.json").isEmpty());
        Files.write(Paths.get("array.json"), "[1]".getBytes());
        assertTrue(Utils.jsonReader("array.json").isEmpty());
    }

    @Test
    void isDateValidParsesStrictly() {
        assertTrue(Utils.isDateValid("2026/12/18 01:02:03"));
        // Month 13 is rejected, so parsing is not lenient; null gives false rather than an
        // exception.
        assertFalse(Utils.isDateValid("2026/13/18 01:02:03"));
        assertFalse(Utils.isDateValid(null));
    }

    @Test
    void pipeFailureGoesToErrorsLogAndPushRetries() throws Exception {
        Path log = Paths.get("plugins/MCSSConnector/errors.log");
        Files.deleteIfExists(log);
        Files.deleteIfExists(log.getParent());
        new File("plugins").mkdir();
        File pipe = new File("\\\\.\\pipe\\mcssconnector_retry");
        Files.deleteIfExists(pipe.toPath());
        // A directory at the pipe path makes the commander's open fail; the log and its folder
        // were deleted, so the error report must create them.
        pipe.mkdir();

        PipeCommander commander = new PipeCommander("retry", Logger.getLogger("test"));
        assertTrue(new String(Files.readAllBytes(log)).contains("FileNotFoundException"));
        pipe.delete();
        commander.push("1_2");
        commander.push("3_4");
        commander.close();
        commander.push("5_6");
        commander.push("7_8");
        commander.push("9_0");
        commander.close();
        // After the failed open and each close, later pushes still write to the path, and only the
        // last value survives in the file.
        assertEquals("[stats_network]=9_0\n", new String(Files.readAllBytes(pipe.toPath())));
    }
}
