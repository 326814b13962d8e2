// Stand-in for the BungeeCord proxy, which no registry here serves: the API's own PluginManager
// enables the plug-in jars in plugins/, and `end` or the end of input disables them and exits.

import java.io.File;
import java.util.Scanner;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class StandInProxy {

    public static void main(String[] args) {
        ProxyServer proxy = mock(ProxyServer.class);
        when(proxy.getVersion()).thenReturn(args.length > 0 ? args[0] : "StandInProxy 1.21-R0.4");
        when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
        ProxyServer.setInstance(proxy);

        PluginManager pluginManager = new PluginManager(proxy);
        pluginManager.detectPlugins(new File("plugins"));
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();

        Scanner input = new Scanner(System.in);
        while (input.hasNextLine() && !input.nextLine().trim().equals("end")) {
        }
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
        System.exit(0);
    }
}
