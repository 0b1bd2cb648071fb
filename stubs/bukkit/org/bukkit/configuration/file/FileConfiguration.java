// Stand-in for Bukkit, in SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public abstract class FileConfiguration {

    private Map<String, Object> root = new LinkedHashMap<>();

    public void load(File file) throws IOException, InvalidConfigurationException {
        Object values = new Yaml().load(String.join("\n", Files.readAllLines(file.toPath())));
        // A top level that is not a map loads as empty, where Bukkit throws
        // InvalidConfigurationException.
        root = values instanceof Map ? (Map<String, Object>) values : new LinkedHashMap<>();
    }

    public void save(File file) throws IOException {
        Files.write(file.toPath(), Arrays.asList(new Yaml().dump(root)));
    }

    // config.yml is copied whole: no defaults to copy
    public FileConfiguration options() { return this; }
    public FileConfiguration copyDefaults(boolean value) { return this; }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        section.compute(keys[keys.length - 1], (key, old) -> value);
    }

    public String getString(String path) { return Objects.toString(get(path), null); }
    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    public int getInt(String path) { return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0; }

    public List<String> getStringList(String path) {
        // Items are copied unconverted, where Bukkit turns numbers and booleans into strings.
        return get(path) instanceof List ? new ArrayList<>((List<String>) get(path)) : new ArrayList<>();
    }
}
