// Stand-in for Bukkit.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
}
