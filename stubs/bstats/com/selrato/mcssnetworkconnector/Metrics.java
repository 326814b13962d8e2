// Stand-in for bStats' Metrics client, in the older form the plug-in calls. bStats' service can't be
// reached here, so each chart's value goes to the plug-in's logger instead of being sent.
package com.selrato.mcssnetworkconnector;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.plugin.Plugin;

public class Metrics {

    private final List<SimplePie> charts = new CopyOnWriteArrayList<>();

    public Metrics(Plugin plugin) {
        // A second after start, then every 30 minutes, as bStats submits.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                for (SimplePie chart : charts) {
                    plugin.getLogger().info(String.format("bStats chart %s: %s", chart.chartId, chart.getValue()));
                }
            }
        }, 1000, 30 * 60 * 1000);
    }

    public void addCustomChart(SimplePie chart) {
        charts.add(chart);
    }

    public static abstract class SimplePie {

        private final String chartId;

        public SimplePie(String chartId) {
            this.chartId = chartId;
        }

        public abstract String getValue();
    }
}
