// Stand-in for Bukkit's JavaPlugin (Paper API), for running Phantom without a server: what a plug-in gets from the host.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Logger logger = Logger.getAnonymousLogger();
    private Server server;
    private Path dataFolder;
    private FileConfiguration config;

    /** What the host does before enabling the plug-in. */
    public final void init(Server server, Path dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println(record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(dataFolder);
            Files.copy(defaults, file);
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // The file is read without defaults. Bukkit also sets the bundled config.yml as
            // defaults, so keys missing from the file give their bundled values there but 0,
            // false, null or an empty list here.
            config = new FileConfiguration(dataFolder.resolve("config.yml"));
        }
        return config;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
