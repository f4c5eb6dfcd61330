/*
 * Bukkit plugin entry point that wires the plugin's services together and tears them down again.
 * onEnable writes and loads configuration, builds the death log manager, starts background
 * location and translation loading, registers listeners, the command, the log API provider, the
 * proxy channel, an optional PlaceholderAPI hook, metrics and an update check. onDisable closes
 * the death log menus, shuts down storage, cancels scheduled tasks and unregisters the channel.
 * The static fields upToDate, UPDATE_VERSION and language are shared state that other code reads
 * after enable.
 */
package net.zendevel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.zendevel.api.DeathLogAPI;
import net.zendevel.bukkit.commands.MainCommand;
import net.zendevel.bukkit.commands.framework.Command;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.bukkit.deathlog.gui.DeathLogGui;
import net.zendevel.bukkit.deathlog.gui.DeathLogInventoryGui;
import net.zendevel.bukkit.events.PlayerDeath;
import net.zendevel.bukkit.events.PlayerLogin;
import net.zendevel.bukkit.hooks.PAPIHook;
import net.zendevel.bukkit.metrics.MetricsManager;
import net.zendevel.bukkit.tracking.DamageTracker;
import net.zendevel.core.api.impl.DeathLogProviderImpl;
import net.zendevel.core.config.Config;
import net.zendevel.core.config.Messages;
import net.zendevel.core.config.managers.ConfigManager;
import net.zendevel.core.database.DeathLogStorageFactory;
import net.zendevel.core.enums.JarType;
import net.zendevel.core.enums.Version;
import net.zendevel.libs.json.JSONObject;
import net.zendevel.libs.json.parser.JSONParser;
import net.zendevel.libs.json.parser.ParseException;
import net.zendevel.utils.EntityTranslations;
import net.zendevel.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class DeathAnnouncer extends JavaPlugin {

    /**
     * Starts true and is set false only by the update callback when versions differ; nothing sets
     * it back to true.
     */
    public static boolean upToDate = true;
    /**
     * Stays null until the asynchronous update check calls back.
     */
    public static String UPDATE_VERSION;
    /**
     * Written on the background thread by detectServerLocation; getLanguage supplies a default
     * while it is still null.
     */
    public static String language;

    /**
     * Maps the country code from the location lookup to a message file, with several countries
     * sharing one file, e.g. both MX and AR map to messages_es.yml.
     */
    private final Map<String, String> COUNTRY_TO_LANG = new HashMap<>();
    private DeathLogManager deathlogmanager;
    private MetricsManager metricsManager;

    /**
     * Locale keys passed one by one to EntityTranslations.loadTranslations; they use a different
     * naming than the message files in COUNTRY_TO_LANG.
     */
    private static final List<String> SUPPORTED_LANGS = List.of(
            "en_us", "pt_br", "pt_pt", "es_es", "it_it"
    );

    @Override
    public void onEnable() {
        // Both values are used only in the startup banner.
        JarType jarType = JarType.getJarType();
        Version version = Version.getServerVersion();

        // The files must exist before loadConfig reads them, and every Config value used below
        // (proxyMode, deathLogMaxCache, papiEnabled, languageFile) is only valid after loadConfig.
        createConfig();
        loadConfig();

        Log("§c    ____                  __     __      ___                                                             ");
        Log("§c   / __ \\  ___   ____ _  / /_   / /_    /   |   ____    ____   ____   __  __   ____   _____  ___    _____");
        Log("§c  / / / / / _ \\ / __ `/ / __/  / __ \\  / /| |  / __ \\  / __ \\ / __ \\ / / / /  / __ \\ / ___/ / _ \\  / ___/");
        Log("§c / /_/ / /  __// /_/ / / /_   / / / / / ___ | / / / / / / / // /_/ // /_/ /  / / / // /__  /  __/ / /");
        Log("§c/_____/  \\___/ \\__,_/  \\__/  /_/ /_/ /_/  |_|/_/ /_/ /_/ /_/ \\____/ \\__,_/  /_/ /_/ \\___/  \\___/ /_/  ");
        Log(" ");
        Log("§eEnabling DeathAnnouncer v" + getDescription().getVersion());
        // The replaces turn a version name such as v1_20 into 1.20; every 'v' is removed, not just
        // a leading one.
        Log("§7Running on §f" + jarType + " §7(MC §f" + version.toString().replace("_", ".").replace("v", "") + "§7)");
        Log("§7Proxy mode: " + (Config.proxyMode ? "§aEnabled" : "§cDisabled"));
        Log(" ");

        Log("§e[1/4] §7Initializing storage & death logs...");
        // The cache size comes from the loaded config, so this must follow loadConfig.
        this.deathlogmanager = new DeathLogManager(
                DeathLogStorageFactory.create(),
                Config.deathLogMaxCache
        );

        // Must run before the background task starts, because detectServerLocation reads
        // COUNTRY_TO_LANG; if it ran later, the lookup could see an empty map.
        loadSupportedLanguages();

        // Geolocation and entity translations do network and file work, so they run off the main
        // thread. The plugin keeps enabling while they run, and language stays null until
        // detectServerLocation sets it, before its lookup.
        Runnable asyncTasks = () -> {
            detectServerLocation();
            loadLanguages();
        };

        // Folia/Paper async scheduler first, legacy Bukkit scheduler as fallback
        try {
            Bukkit.getAsyncScheduler().runNow(this, task -> asyncTasks.run());
        } catch (NoSuchMethodError | UnsupportedOperationException e) {
            Bukkit.getScheduler().runTaskAsynchronously(this, asyncTasks);
        }

        Log("§e[2/4] §7Registering listeners & commands...");
        registerEvents();
        registerCommands();

        // The provider wraps the manager created above, so registration has to come after the
        // manager exists.
        DeathLogAPI.registerProvider(new DeathLogProviderImpl(getDeathLogManager()));

        // The same channel is unregistered in onDisable.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "deathannouncer:proxy");

        // The hook needs both the config flag and an enabled PlaceholderAPI plugin; if either is
        // missing, nothing is registered.
        if (Config.papiEnabled && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new PAPIHook().register();
        }

        Log("§e[3/4] §7Enabling bStats metrics...");
        this.metricsManager = new MetricsManager(this);
        this.metricsManager.setup();

        Log("§e[4/4] §7Checking for updates...");
        // The callback logs "up to date" only when the reported version equals the running one,
        // ignoring case. Any other string, including an older one, clears upToDate and logs that a
        // new version is available.
        Utils.checkUpdates(latestVersion -> {
            // Stored before the comparison so both branches leave the reported version available.
            UPDATE_VERSION = latestVersion;
            if (getDescription().getVersion().equalsIgnoreCase(latestVersion)) {
                Log("§a✅ Plugin is up to date! (v" + latestVersion + ")");
            } else {
                upToDate = false;
                Log("§e⚠ A new version is available: §fv" + latestVersion + " §e(Current: v" + getDescription().getVersion() + ")");
                Log("§eYou can download the latest version here: §fhttps://www.spigotmc.org/resources/130852/");
            }
        });
    }

    @Override
    public void onDisable() {
        Log("§eDisabling DeathAnnouncer...");
        // Only views whose title contains "Death Logs" or "Inventory:" are closed, so players are
        // not left in these menus after the plugin stops.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getOpenInventory() != null) {
                String title = p.getOpenInventory().getTitle();
                if (title.contains("Death Logs") || title.contains("Inventory:")) {
                    p.closeInventory();
                }
            }
        }

        // Storage errors are logged rather than thrown, so task cancellation and channel cleanup
        // below still run.
        try {
            if (getDeathLogManager() != null) {
                getDeathLogManager().shutdown();
            }
        } catch (Exception e) {
            Log(Level.SEVERE, "Error while shutting down storage: " + e.getMessage());
        }

        // Mirrors the scheduler fallback in onEnable: when the Paper or Folia schedulers are
        // missing, the legacy scheduler cancels this plugin's tasks instead.
        try {
            Bukkit.getAsyncScheduler().cancelTasks(this);
            Bukkit.getGlobalRegionScheduler().cancelTasks(this);
        } catch (NoSuchMethodError | UnsupportedOperationException ignored) {
            Bukkit.getScheduler().cancelTasks(this);
        }

        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        Log("§aDeathAnnouncer has been disabled successfully. Goodbye!");
    }

    /**
     * Console output with color codes and a colored prefix; the Level overload below goes through
     * the server logger with a plain prefix and is used for warnings and errors.
     */
    public static void Log(String message) {
        Bukkit.getConsoleSender().sendMessage("§8[§cDeathAnnouncer§8] §r" + Utils.c(message));
    }

    public static void Log(Level level, String message) {
        Bukkit.getLogger().log(level, "[DeathAnnouncer] " + message);
    }

    /**
     * The two main files take one argument; each message file also passes "languages" as a second
     * argument.
     */
    private void createConfig() {
        ConfigManager.createConfig("config.yml");
        ConfigManager.createConfig("commands.yml");
        ConfigManager.createConfig("messages_br.yml", "languages");
        ConfigManager.createConfig("messages_pt.yml", "languages");
        ConfigManager.createConfig("messages_en.yml", "languages");
        ConfigManager.createConfig("messages_it.yml", "languages");
        ConfigManager.createConfig("messages_es.yml", "languages");
    }

    public void loadConfig() {
        Config.loadConfig();
        Messages.loadMessages();
    }

    /**
     * Returns the instance the server loaded, through Bukkit's JavaPlugin.getPlugin lookup by
     * class.
     */
    public static DeathAnnouncer getInstance() {
        return JavaPlugin.getPlugin(DeathAnnouncer.class);
    }

    private void registerEvents() {
        getServer().getPluginManager().registerEvents(new PlayerDeath(), this);
        getServer().getPluginManager().registerEvents(new PlayerLogin(), this);
        getServer().getPluginManager().registerEvents(new DeathLogGui(), this);
        getServer().getPluginManager().registerEvents(new DeathLogInventoryGui(), this);
        getServer().getPluginManager().registerEvents(new DamageTracker(), this);
    }

    private void registerCommands() {
        // The Command object is constructed and not kept.
        new Command("deathannouncer", new MainCommand());
    }

    private void loadLanguages() {
        // Runs on the background thread started in onEnable, with one load per locale key in
        // SUPPORTED_LANGS.
        SUPPORTED_LANGS.forEach(lang -> EntityTranslations.loadTranslations(this, lang));
    }

    private void loadSupportedLanguages() {
        COUNTRY_TO_LANG.put("BR", "messages_br.yml");
        COUNTRY_TO_LANG.put("PT", "messages_pt.yml");
        COUNTRY_TO_LANG.put("US", "messages_en.yml");
        COUNTRY_TO_LANG.put("GB", "messages_en.yml");
        COUNTRY_TO_LANG.put("CA", "messages_en.yml");
        COUNTRY_TO_LANG.put("IT", "messages_it.yml");
        COUNTRY_TO_LANG.put("ES", "messages_es.yml");
        COUNTRY_TO_LANG.put("MX", "messages_es.yml");
        COUNTRY_TO_LANG.put("AR", "messages_es.yml");
        COUNTRY_TO_LANG.put("CL", "messages_es.yml");
        COUNTRY_TO_LANG.put("CO", "messages_es.yml");
        COUNTRY_TO_LANG.put("PE", "messages_es.yml");
        COUNTRY_TO_LANG.put("UY", "messages_es.yml");
        COUNTRY_TO_LANG.put("PY", "messages_es.yml");
        COUNTRY_TO_LANG.put("VE", "messages_es.yml");
        COUNTRY_TO_LANG.put("EC", "messages_es.yml");
        COUNTRY_TO_LANG.put("BO", "messages_es.yml");
    }

    /**
     * Detection only logs whether the configured file matches the server's country. It never
     * changes the language. language is set to the configured file, or messages_en.yml if that is
     * null, before the request, so a failed lookup still leaves it set.
     */
    private void detectServerLocation() {
        language = Config.languageFile != null ? Config.languageFile : "messages_en.yml";
        try {
            String jsonResponse = getHttpResponse("http://ip-api.com/json/");
            JSONObject json = (JSONObject) new JSONParser().parse(jsonResponse);
            // If the response has no countryCode, this is null, HashMap.containsKey(null) is
            // false, and the unrecognized-country warning is logged.
            String countryCode = (String) json.get("countryCode");

            if (COUNTRY_TO_LANG.containsKey(countryCode)) {
                String detectedLang = COUNTRY_TO_LANG.get(countryCode);
                // Example: with messages_en.yml configured and country BR, the detected
                // messages_br.yml differs, so the mismatch warning is logged.
                if (!detectedLang.equalsIgnoreCase(language)) {
                    Log(Level.WARNING, "The server is located in " + json.get("country") + " (" + countryCode + "), but language-file is configured as '" + language + "'.");
                } else {
                    Log("§aServer location: " + json.get("country") + " (" + countryCode + ") | Matching language: " + detectedLang);
                }
            } else {
                Log(Level.WARNING, "Unrecognized country location: " + json.get("country") + " (" + countryCode + ")");
            }
        } catch (ParseException e) {
            // Only malformed JSON lands here; timeouts, network errors and a ClassCastException
            // when the parsed value is not an object fall through to the general handler.
            Log(Level.SEVERE, "Error parsing IP API response: " + e.getMessage());
        } catch (Exception e) {
            Log(Level.WARNING, "Could not detect server physical location (offline/firewall): " + e.getMessage());
        }
    }

    /**
     * The 4000 ms connect and read timeouts bound how long the background lookup can block. Lines
     * are concatenated without separators, which is harmless for JSON. For HTTP error status
     * codes, getInputStream throws, and the caller's general handler catches it.
     */
    private String getHttpResponse(String urlString) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(4000);

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } finally {
            // Runs whether the read succeeds or throws.
            connection.disconnect();
        }
    }

    public String getLanguage() {
        // This falls back while detection has not started yet and language has not been set.
        return language != null ? language : "messages_en.yml";
    }

    /**
     * Returns null until onEnable builds the manager, which is why onDisable checks it before
     * shutdown.
     */
    public DeathLogManager getDeathLogManager() {
        return deathlogmanager;
    }
}
