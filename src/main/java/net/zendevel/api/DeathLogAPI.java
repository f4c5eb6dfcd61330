package net.zendevel.api;

/**
 * Entry point for other plugins to read the death log; the plugin registers its provider on enable.
 */
public final class DeathLogAPI {

    private static DeathLogProvider provider;

    private DeathLogAPI() {
    }

    public static void registerProvider(DeathLogProvider provider) {
        DeathLogAPI.provider = provider;
    }

    /**
     * Null until the plugin has enabled.
     */
    public static DeathLogProvider getProvider() {
        return provider;
    }
}
