/*
 * Death log backends; fromConfig matches config text case-insensitively, and null or unknown text
 * becomes YAML.
 */
package net.zendevel.core.database;

public enum DeathLogStorageType {
    YAML,
    MONGODB;

    public static DeathLogStorageType fromConfig(String value) {
        try {
            return DeathLogStorageType.valueOf(value.toUpperCase());
        } catch (Exception e) {
            return YAML;
        }
    }
}
