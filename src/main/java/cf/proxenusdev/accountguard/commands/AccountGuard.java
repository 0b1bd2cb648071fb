/*
 * Handles the /accountguard command. With no arguments it shows the help list; otherwise the first
 * argument picks reset, blacklist, info or reload. Each subcommand checks its own permission, then
 * its argument count, then acts on the plugin config. Every reply is a lang.yml message with '&'
 * colour codes, usually preceded by the configured prefix.
 */
package cf.proxenusdev.accountguard.commands;

import cf.proxenusdev.accountguard.AGMain;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AccountGuard implements CommandExecutor {

    /**
     * Gives access to the config, which holds the player database and the blacklist, and to the
     * lang messages.
     */
    private AGMain plugin;

    public AccountGuard(AGMain plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender p, Command cmd, String label, String[] args) {

        if (cmd.getName().equalsIgnoreCase("accountguard")) {
            // With no arguments, each line of "command-helpmenu" is coloured and sent as its own
            // message, with no prefix.
            if (args.length == 0) {
                if (!p.hasPermission("accountguard.helpmenu")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("messages-command-helpmenu-perms")));
                    return true;
                }
                for (String s : plugin.getLang().getStringList("command-helpmenu")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
                }
                return true;
            }
            // Subcommand names match case-insensitively; a first argument that matches none sends
            // nothing.
            if (args[0].equalsIgnoreCase("reset")) {
                if (!p.hasPermission("accountguard.reset")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-reset-perms")));
                    return true;
                }
                if (args.length != 2) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-reset-args")));
                    return true;
                }
                // The name is resolved to a UUID through Bukkit.getOfflinePlayer; the player
                // counts as known only if something is stored at "database.<uuid>".
                if (plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId()) == null) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-reset-playerinvalid")));
                    return true;
                } else {
                    // Setting the path to null removes the player's whole section (ip, counters,
                    // code), and saveConfig makes the removal permanent.
                    plugin.getConfig().set("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId(), null);
                    plugin.saveConfig();
                    String message = plugin.getLang().getString("message-command-reset-success");
                    // replaceAll takes a regex, and "%player%" has no special characters, so it
                    // matches literally.
                    message = message.replaceAll("%player%", args[1]);
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', message));
                }
            }
            if (args[0].equalsIgnoreCase("blacklist")) {
                if (!p.hasPermission("accountguard.blacklist")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-blacklist-perms")));
                    return true;
                }
                if (args.length != 2) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-blacklist-args")));
                    return true;
                } else {
                    // There is no duplicate check, so blacklisting the same address twice stores
                    // it twice; the list is set back and saved so the change persists.
                    List<String> list = plugin.getConfig().getStringList("blacklisted-ips");
                    list.add(args[1]);
                    plugin.getConfig().set("blacklisted-ips", list);
                    plugin.saveConfig();
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-blacklist-success")));
                }
            }
            if (args[0].equalsIgnoreCase("info")) {
                if (!p.hasPermission("accountguard.info")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-info-perms")));
                    return true;
                }
                if (args.length != 2) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-info-args")));
                    return true;
                }
                // Uses the same existence test as reset before reading the stored fields.
                if (plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId()) == null) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-info-playerinvalid")));
                    return true;
                }
                // Each template line from "command-info" has its placeholders filled from the
                // player's stored fields, such as name, attempt counts, updates, code and ip, then
                // is coloured and sent without the prefix.
                for (String s : plugin.getLang().getStringList("command-info")) {
                    s = s.replaceAll("%name%", plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId() + ".name"));
                    s = s.replaceAll("%uuid%", Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString());
                    s = s.replaceAll("%failed_attempts%", plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId() + ".failedattempts"));
                    s = s.replaceAll("%successful_attempts%", plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId() + ".successfulattempts"));
                    s = s.replaceAll("%updates%", plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId() + ".updates"));
                    s = s.replaceAll("%code%", plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId() + ".code"));
                    s = s.replaceAll("%ip%", plugin.getConfig().getString("database." + Bukkit.getOfflinePlayer(args[1]).getUniqueId() + ".ip"));
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
                }
            }
            if (args[0].equalsIgnoreCase("reload")) {
                if (!p.hasPermission("accountguard.reload")) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-reload-perms")));
                    return true;
                }
                // reloadConfig rereads config.yml from disk, dropping any unsaved in-memory
                // changes, and saveConfig then writes it back; lang.yml is loaded only in
                // onEnable, so it is not reread here.
                plugin.reloadConfig();
                plugin.saveConfig();
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("prefix")) + ChatColor.translateAlternateColorCodes('&', plugin.getLang().getString("message-command-reload-success")));

            }
        }
        // Returning true on every path means Bukkit never prints the usage text from plugin.yml.
        return true;
    }
}
