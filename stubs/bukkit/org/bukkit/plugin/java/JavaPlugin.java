// Stand-in for Bukkit.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private File dataFolder;
    private FileConfiguration config;
    private final Map<String, Command> commands = new HashMap<>();

    public void init(File dataFolder) {
        this.dataFolder = dataFolder;
        reloadConfig();
    }

    public void onEnable() { }
    public void onDisable() { }
    public File getDataFolder() { return dataFolder; }
    public Bukkit getServer() { return Bukkit.getServer(); }

    /**
     * Any name gives a command on demand, where Bukkit returns null for a command that plugin.yml
     * does not declare.
     */
    public Command getCommand(String name) { return commands.computeIfAbsent(name, Command::new); }

    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        if (replace || !file.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/" + resourcePath)) {
                file.delete();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public FileConfiguration getConfig() { return config; }

    public void reloadConfig() {
        dataFolder.mkdirs();
        // Bukkit's reloadConfig writes no file; here config.yml is copied out when it is absent.
        saveResource("config.yml", false);
        config = new YamlConfiguration();
        try {
            config.load(new File(dataFolder, "config.yml"));
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
