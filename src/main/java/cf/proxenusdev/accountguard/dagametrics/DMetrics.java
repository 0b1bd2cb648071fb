/*
 * Sends the server and Java versions, URL-encoded as query parameters, to the URL in config key
 * daga-url by opening a stream to it and closing it at once.
 */
package cf.proxenusdev.accountguard.dagametrics;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.bukkit.Bukkit;

public class DMetrics {

    public static void start() throws IOException {
        String url = Bukkit.getServer().getPluginManager().getPlugin("AccountGuard").getConfig().getString("daga-url");
        url += "?plugin=AccountGuard&server=" + URLEncoder.encode(Bukkit.getVersion(), "UTF-8") + "&java=" + URLEncoder.encode(System.getProperty("java.version"), "UTF-8");
        new URL(url).openStream().close();
    }
}
