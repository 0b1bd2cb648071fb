// Stand-in for the Minecraft server. main(): see README.md.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class Bukkit {

    private static Bukkit server;
    private JavaPlugin plugin;
    private final List<Listener> listeners = new ArrayList<>();
    public PluginMessageListener bungeeCord;
    private final Map<String, Player> players = new HashMap<>();

    public static Bukkit getServer() { return server; }
    public static CommandSender getConsoleSender() { return System.out::println; }
    public static Player getOfflinePlayer(String name) { return new Player(name, null); }
    /**
     * A fixed string, where Bukkit gives the running server's version.
     */
    public static String getVersion() { return "stand-in (MC: 1.8.8)"; }

    public Bukkit getPluginManager() { return this; }
    public Bukkit getMessenger() { return this; }
    public Bukkit getScheduler() { return this; }
    /**
     * Ignores the name and returns the one loaded plugin, where Bukkit gives null for a name that
     * is not loaded.
     */
    public Plugin getPlugin(String name) { return plugin; }
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { }

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) { bungeeCord = listener; }

    // The task runs at once
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { task.run(); return 0; }

    private PlayerEvent call(PlayerEvent event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Calls each matching @EventHandler in registration order, without the priorities
                // or the ignoreCancelled check that Bukkit applies.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
        return event;
    }

    public static void main(String[] args) throws Exception {
        server = new Bukkit();
        FileConfiguration description = new YamlConfiguration();
        description.load(new File(Bukkit.class.getResource("/plugin.yml").toURI()));
        JavaPlugin plugin = server.plugin = (JavaPlugin) Class.forName(description.getString("main")).newInstance();
        plugin.init(new File(args.length > 0 ? args[0] : "plugins/" + description.getString("name")));
        plugin.onEnable();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = (line + "  ").split(" ", 3);
            String rest = words[2].trim();
            String[] typed = rest.split(" ");
            if (words[0].equals("join")) {
                server.players.put(words[1], new Player(words[1], new InetSocketAddress(rest, 25565)));
                server.call(new PlayerJoinEvent(server.players.get(words[1])));
            }
            Player player = server.players.get(words[1]);
            if (player == null ? !words[1].equals("console") : !player.online) {
                continue;
            } else if (words[0].equals("op")) {
                player.op = true;
            } else if (words[0].equals("move")) {
                System.out.println(server.call(new PlayerMoveEvent(player)).isCancelled() ? "cancelled" : "moved");
            } else if (words[0].equals("chat") && !server.call(new AsyncPlayerChatEvent(player, rest)).isCancelled()) {
                System.out.println("<" + player.getName() + "> " + rest);
            } else if (words[0].equals("cmd") && description.getString("commands." + typed[0]) != null) {
                Command command = plugin.getCommand(typed[0]);
                command.getExecutor().onCommand(player == null ? getConsoleSender() : player, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
            }
        }
        plugin.onDisable();
    }
}
