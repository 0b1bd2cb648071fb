// Stand-in for Bukkit, and BungeeCord's answer.
package org.bukkit.entity;

import com.google.common.io.*;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender {

    private final String name;
    private final InetSocketAddress address;
    public boolean op;
    public boolean online = true;

    public Player(String name, InetSocketAddress address) { this.name = name; this.address = address; }

    public String getName() { return name; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }
    public InetSocketAddress getAddress() { return address; }

    @Override
    public boolean hasPermission(String name) { return op; }

    @Override
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }

    public void kickPlayer(String message) {
        sendMessage("kicked: " + message);
        online = false;
    }

    /**
     * Answers a BungeeCord IP request at once through the registered listener, with this player's
     * address; Bukkit only sends the bytes, and any reply arrives later.
     */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (channel.equals("BungeeCord") && ByteStreams.newDataInput(message).readUTF().equals("IP")) {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("IP");
            out.writeUTF(address.getAddress().getHostAddress());
            out.writeInt(address.getPort());
            Bukkit.getServer().bungeeCord.onPluginMessageReceived(channel, this, out.toByteArray());
        }
    }
}
