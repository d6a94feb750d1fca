// Stand-in for Bukkit's FileConfiguration (Paper API), for running Phantom without a server: a YAML file read with SnakeYAML,
// with dotted paths into its sections.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Object root;

    public FileConfiguration(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            // A missing or malformed file throws here. Bukkit's plug-in config logs the problem
            // and carries on with nothing read from the file.
            root = new Yaml().load(reader);
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    public List<String> getStringList(String path) {
        List<String> values = new ArrayList<>();
        Object list = get(path);
        if (list instanceof List) {
            for (Object value : (List<?>) list) {
                values.add(String.valueOf(value));
            }
        }
        return values;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }
}
