// Stand-in for the Paper server API: a YAML configuration, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {}

    private static Yaml yaml() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        return new Yaml(o);
    }

    @Override
    public String saveToString() {
        return map.isEmpty() ? "" : yaml().dump(toMap());
    }

    @Override
    public void loadFromString(String contents) {
        Object root = yaml().load(contents);
        if (root != null && !(root instanceof Map)) throw new IllegalArgumentException("Top level is not a map");
        map.clear();
        if (root != null) fromMap((Map<?, ?>) root).getValues(false).forEach(map::put);
    }

    // A missing file gives an empty configuration; a broken one too, with a warning, as Bukkit does.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try {
            c.load(file);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Minecraft").log(Level.WARNING, "Cannot load " + file, e);
        }
        return c;
    }
}
