/*
 * Guards each account by the IP stored under its UUID in the plugin config. A first join creates a
 * record with a fresh code, a join from the stored IP passes, any other IP locks the player, and a
 * blacklisted IP is kicked. A locked player cannot move, and their next chat line is checked on
 * the main thread as the code: a right one unlocks and hands the player to the plugin's IP update,
 * a wrong one kicks. The locked set lives only in memory, keyed by name.
 */
package cf.proxenusdev.accountguard.listeners;

import cf.proxenusdev.accountguard.AGMain;

import java.security.SecureRandom;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerListener implements Listener {

    private AGMain plugin;
    private HashSet<String> locked = new HashSet<>();

    public PlayerListener(AGMain plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        if (plugin.getConfig().getBoolean("bungeecord")) {
            plugin.getPlayerAddress(p);
            // The IP is read from plugin.ip by name 10 ticks later, which gives the request made
            // by getPlayerAddress time to be answered; a missing entry gives null, which matches
            // no stored IP, so a known player is then locked.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> check(p, plugin.ip.get(p.getName())), 10);
        } else {
            check(p, p.getAddress().getAddress().getHostAddress());
        }
    }

    private void check(Player p, String ip) {
        FileConfiguration config = plugin.getConfig();
        String path = "database." + p.getUniqueId();
        if (config.getStringList("blacklisted-ips").contains(ip)) {
            p.kickPlayer(message("message-join-blacklisted"));
        } else if (config.getString(path) == null) {
            // nextInt(90000000) gives 0 to 89999999, so the code runs from 10000000 to 99999999
            // and always has eight digits.
            String code = String.valueOf(10000000 + new SecureRandom().nextInt(90000000));
            config.set(path + ".name", p.getName());
            config.set(path + ".code", code);
            config.set(path + ".failedattempts", 0);
            config.set(path + ".successfulattempts", 0);
            update(p);
            p.sendMessage(message("message-join-registered").replaceAll("%code%", code));
        } else if (config.getString(path + ".ip").replaceAll(".*/", "").equals(ip)) {
            locked.remove(p.getName());
        } else {
            locked.add(p.getName());
            p.sendMessage(message("message-join-locked"));
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (locked.contains(e.getPlayer().getName())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        if (locked.contains(p.getName())) {
            e.setCancelled(true);
            // The chat line is never shown; it goes to code() through the scheduler so that the
            // check runs on the main thread, since this event can fire off it.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> code(p, e.getMessage()), 0);
        }
    }

    private void code(Player p, String code) {
        FileConfiguration config = plugin.getConfig();
        String path = "database." + p.getUniqueId();
        // The match is exact, so any character besides the digits, spaces included, makes the code
        // wrong.
        boolean right = code.equals(config.getString(path + ".code"));
        String attempts = path + (right ? ".successfulattempts" : ".failedattempts");
        config.set(attempts, config.getInt(attempts) + 1);
        if (right) {
            locked.remove(p.getName());
            update(p);
            p.sendMessage(message("message-code-success"));
        } else {
            // Only this branch saves here, so the incremented failed count is on disk before the
            // kick.
            plugin.saveConfig();
            p.kickPlayer(message("message-code-wrong"));
        }
    }

    private void update(Player p) {
        if (plugin.getConfig().getBoolean("bungeecord")) {
            plugin.updateBungeeIp(p);
        } else {
            plugin.updateIp(p);
        }
    }

    private String message(String key) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix") + plugin.getLang().getString(key));
    }
}
