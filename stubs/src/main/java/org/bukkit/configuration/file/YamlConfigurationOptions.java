// Stand-in for the Paper API (org.bukkit.configuration.file.YamlConfigurationOptions): only the members called.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    String header;
    boolean copyDefaults;

    YamlConfigurationOptions() {
    }

    /** Written above the values as "# " lines, then a blank line. */
    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    /** When true, save writes the defaults the file lacks. */
    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
