/*
 * Storage backends for the death log; fromConfig ignores case and falls back to YAML for unknown
 * or null values.
 */
package net.zendevel.deathlog.database;

public enum DeathLogStorageType {

    YAML,
    MONGODB;

    /**
     * A null value throws inside the try, so it also yields YAML.
     */
    public static DeathLogStorageType fromConfig(String value) {
        try {
            return DeathLogStorageType.valueOf(value.toUpperCase());
        } catch (Exception e) {
            return YAML;
        }
    }
}
