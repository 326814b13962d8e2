/*
 * Samples JVM memory on a java.util.Timer and sends it through a PipeCommander. The constructor
 * records the maximum heap in MiB once and starts the timer at once. Each tick reads free memory
 * and pushes "total_free". cancelTimerAndCleanup stops the timer and then closes the pipe.
 */
package com.selrato.mcssnetworkconnector;

import java.util.Timer;
import java.util.TimerTask;

public class TimeKeeper {

    private Timer timer;
    private PipeCommander commander;
    private int refreshInterval;
    private int memoryTotal;

    public TimeKeeper(PipeCommander commander, int refreshInterval) {
        this.commander = commander;
        this.refreshInterval = refreshInterval;
        // Integer division by 1048576 bytes per MiB truncates before Math.round; 2147483648 bytes
        // gives 2048.
        memoryTotal = Math.round(Runtime.getRuntime().maxMemory() / 1048576);

        this.startTimer();
    }

    //<editor-fold desc="Timers and stuff">
    public void cancelTimerAndCleanup() {
        // Cancelling first stops further ticks from being scheduled before the pipe closes.
        timer.cancel();
        commander.close();
    }

    private void startTimer() {
        timer = new Timer();
        // The first run has delay 0, then runs repeat every refreshInterval*1000 ms.
        timer.schedule(new RunTimer(), 0, refreshInterval * 1000);
    }
    //</editor-fold>

    //<editor-fold desc="Runner and stuff and stuff">
    class RunTimer extends TimerTask {

        @Override
        public boolean cancel() {
            return super.cancel();
        }

        @Override
        public void run() {
            int memoryFree = Math.round(Runtime.getRuntime().freeMemory() / 1048576);
            // Total 2048 and free 512 give "2048_512", sent as "[stats_network]=2048_512".
            String data = String.format("%s_%s", memoryTotal, memoryFree);
            commander.push(data);
        }
    }
    //</editor-fold>
}
