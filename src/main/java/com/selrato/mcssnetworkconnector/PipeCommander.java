/*
 * Writes lines to a Windows named pipe whose name ends with the guid. connect opens the pipe and
 * records success in pipeCreated. push writes a "[stats_network]=<data>" line while connected;
 * when not connected, it makes one reconnect attempt and drops that call's data. A failed write
 * closes the pipe and clears the flag so the next push reconnects.
 */
package com.selrato.mcssnetworkconnector;

import java.io.RandomAccessFile;
import java.util.logging.Logger;

public class PipeCommander {
    private RandomAccessFile pipe;
    private boolean pipeCreated;
    private String guid;
    private Logger logger;

    public PipeCommander(String guid, Logger logger) {
        this.guid = guid;
        this.logger = logger;
        this.connect(guid);
    }

    private void connect(String guid){
        try {
            // For example, guid abc opens \\.\pipe\mcssconnector_abc for reading and writing.
            pipe = new RandomAccessFile(String.format("\\\\.\\pipe\\mcssconnector_%s", guid), "rw");
            pipeCreated = true;
        } catch (Exception ex) {
            pipeCreated = false;
            // Connect errors go to errors.log, while write errors in push go to the proxy logger.
            Utils.logWriter(ex.toString());
        }
    }

    public void close() {
        try {
            // Any error is ignored, including when the pipe was never opened.
            pipe.close();
        } catch (Exception ex) {

        }
    }

    public void push(String data) {
        try {
            if(!pipeCreated){
                this.connect(guid);
                return;
            }

            String text = String.format("[stats_network]=%s\n", data);
            // getBytes uses the platform default charset.
            pipe.write(text.getBytes());
        } catch (Exception ex) {
            close();
            pipeCreated = false;
            logger.severe(ex.toString());
        }
    }
}
