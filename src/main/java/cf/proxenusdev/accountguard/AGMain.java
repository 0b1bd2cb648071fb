/*
 * Keeps a per-player record of the address each player connects from in the plugin config under
 * "database.<uuid>", with an "ip" entry and an "updates" counter. onEnable must run first: it
 * loads lang.yml, fills in config defaults, optionally starts DMetrics, opens the BungeeCord
 * plugin channel and registers the listener and command. updateIp reads the address straight from
 * the connection. updateBungeeIp sends an "IP" request over the channel; onPluginMessageReceived
 * stores the reply in the ip map, and a task run 10 ticks later copies it into the config.
 */
package cf.proxenusdev.accountguard;

import cf.proxenusdev.accountguard.commands.AccountGuard;
import cf.proxenusdev.accountguard.dagametrics.DMetrics;
import cf.proxenusdev.accountguard.listeners.PlayerListener;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class AGMain extends JavaPlugin implements Listener, PluginMessageListener {

    /**
     * Last address BungeeCord reported for each player name; entries are written by
     * onPluginMessageReceived, read by the delayed task in updateBungeeIp, and only ever
     * overwritten.
     */
    public HashMap<String, String> ip = new HashMap<>();

    public FileConfiguration getLang() {
        return lang;
    }

    FileConfiguration lang;
    File langFile;

    @Override
    public void onEnable(){
        langFile = new File(getDataFolder(), "lang.yml");
        // The bundled lang.yml is copied only when no file exists, and saveResource with false
        // never overwrites, so an admin's edits survive restarts.
        if (!langFile.exists()) {
            langFile.getParentFile().mkdirs();
            this.saveResource("lang.yml", false);
        }
        lang = new YamlConfiguration();
        // Load errors are only printed and enabling carries on, so message lookups may then return
        // null.
        try {
            try {
                lang.load(langFile);
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Copies keys from the bundled config.yml into the live config, and saveConfig writes them
        // to disk so every option shows up in the file.
        getConfig().options().copyDefaults(true);
        saveConfig();

        // Metrics start only when the option's text is exactly "true".
        if(getConfig().getString("daga-collect").equals("true")){
            try {
                DMetrics.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both directions are needed: outgoing to send the IP request, and incoming so replies
        // reach onPluginMessageReceived.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", this);

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getCommand("accountguard").setExecutor(new AccountGuard(this));
        getServer().getPluginManager().registerEvents(this, this);

        Bukkit.getConsoleSender().sendMessage("§cAccount§lGuard§8> §7Plugin has been enabled!");

    }

    public void onDisable(){
        Bukkit.getConsoleSender().sendMessage("§cAccount§lGuard§8> §7Plugin has been disabled!");
    }

    public Plugin getPlugin() {
        return this;
    }

    public void updateIp(Player p) {

        String ip;

        if (getConfig().getBoolean("authme-login-first")) {
            // InetAddress.toString() has the form "host/address"
            String addr[] = p.getAddress().getAddress().toString().split("/");
            ip = addr[1];
        } else {
            // Stores the full toString text, slash included.
            ip = p.getAddress().getAddress().toString();
        }

        getConfig().set("database." + p.getUniqueId() + ".ip", ip);
        String uuid = p.getUniqueId().toString();
        // A missing counter reads as 0, so a player's first update stores 1.
        int updates = getConfig().getInt("database." + uuid + ".updates");
        getConfig().set("database." + uuid + ".updates", updates + 1);
        saveConfig();
    }

    /**
     * The reply arrives asynchronously, so the address is read from the ip map 10 ticks later; if
     * no reply has come yet, ip.get yields null.
     */
    public void updateBungeeIp(Player p) {
        getPlayerAddress(p);
        String uuid = p.getUniqueId().toString();
        // Give BungeeCord time to answer the IP request before saving
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override
            public void run() {
                getConfig().set("database." + p.getUniqueId() + ".ip", ip.get(p.getName()));
                int updates = getConfig().getInt("database." + uuid + ".updates");
                getConfig().set("database." + uuid + ".updates", updates + 1);
                saveConfig();
            }
        }, 10);
    }

    public void getPlayerAddress(Player player){
        // BungeeCord protocol: a UTF subchannel name, "IP" here, sent through an online player's
        // connection.
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("IP");
        player.sendPluginMessage(this, "BungeeCord", out.toByteArray());
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {

        if(!channel.equals("BungeeCord")) {
            return;
        }
        ByteArrayDataInput input = ByteStreams.newDataInput(message);
        String subchannel = input.readUTF();
        // An IP reply carries the subchannel followed by the address as a second UTF string; other
        // subchannels are ignored.
        if (subchannel.equals("IP")) {
            ip.put(player.getName(), input.readUTF());
        }

    }
}
