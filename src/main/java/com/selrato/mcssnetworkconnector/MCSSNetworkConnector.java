/*
 * On enable, the proxy plugin reads mcss_server_info.json, warns when its "mcss" version is blank
 * or unreadable, and stores the proxy's version string in the "instance" field. It then uses the
 * same file's "guid" to open a PipeCommander and starts a TimeKeeper that pushes memory figures
 * every second. A bStats pie chart rereads the file each time it reports the MCSS version. On
 * disable the TimeKeeper stops its timer and closes the pipe, so onEnable must have created it
 * first.
 */
package com.selrato.mcssnetworkconnector;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

import org.json.simple.JSONObject;

public class MCSSNetworkConnector extends Plugin {

    private TimeKeeper timeKeeper;

    public void onDisable() {
        timeKeeper.cancelTimerAndCleanup();
    }

    public void onEnable() {

        //get the version of mcss (if it's there)
        try {
            JSONObject json = Utils.jsonReader("mcss_server_info.json");
            String versionMcss = (String) json.get("mcss");
            // A missing "mcss" key gives null here, and the NullPointerException is caught below
            // with the same warning.
            if (versionMcss.equals("")) {
                getLogger().warning("Could not determine the version of MCSS, this could cause problems...");
            }
        } catch (Exception ex) {
            getLogger().warning("Could not determine the version of MCSS, this could cause problems...");
        }

        // Set the instance field
        JSONObject json = Utils.jsonReader("mcss_server_info.json");
        // Spaces are removed and double quotes become single quotes before the string is stored.
        json.put("instance", ProxyServer.getInstance().getVersion().replace(" ", "").replace("\"", "'"));
        // The whole object read above is written back, so other fields such as guid are kept; if
        // the read failed, the file holds only "instance".
        Utils.jsonWriter("mcss_server_info.json", json);

        //check if the os is windows
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            // The plugin only logs this and carries on.
            getLogger().severe("This server is not running on Windows! Please remove this plugin if you are not using MC Server Soft.");
        }

        //Get the guid from the json object
        try {
            // This reuses the object read above. A missing guid gives null, and the pipe name then
            // ends in "null"; connect failures are logged, not thrown.
            String guid = (String) json.get("guid");
            PipeCommander commander = new PipeCommander(guid, this.getLogger());
            // An interval of 1 means one push per second.
            timeKeeper = new TimeKeeper(commander, 1);
        } catch (Exception ex) {
            getLogger().severe(String.format("Something went wrong: %s", ex));
        }

        Metrics bStats = new Metrics(this);
        bStats.addCustomChart(new Metrics.SimplePie("mcss_version") {
            @Override
            public String getValue() {
                try {
                    JSONObject json = Utils.jsonReader("mcss_server_info.json");
                    String version = (String) json.get("mcss");
                    // A blank value becomes "unknown"; a missing key throws and also yields
                    // "unknown".
                    return version.equals("") ? "unknown" : version;
                }catch(Exception ex){
                    return "unknown";
                }
            }
        });

    }

}
