/*
 * Loads the server config JSON at startup and publishes it as a DoubleJumpSettings snapshot. load
 * reads the file into RawConfig, fills empty lists from the defaults, converts the result through
 * fromBoosts, and writes the raw values back. A missing file is created with defaults. An
 * unreadable file leaves the defaults active and is not overwritten.
 */
package ru.selrorel.doublejumpenchant.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import ru.selrorel.doublejumpenchant.DoubleJumpEnchantCommon;
import ru.selrorel.doublejumpenchant.DoubleJumpEnchantFabric;

public final class FabricDoubleJumpConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Resolves to doublejumpenchant-server.json inside the loader's config directory.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve(DoubleJumpEnchantCommon.MOD_ID + "-server.json");

    /**
     * Starts with defaults so settings() works before load runs. load replaces the whole snapshot
     * at once.
     */
    private static volatile DoubleJumpSettings settings = defaultSettings();

    private FabricDoubleJumpConfig() {
    }

    public static DoubleJumpSettings settings() {
        return settings;
    }

    public static void load() {
        RawConfig defaults = RawConfig.defaults();
        // On first run the defaults become active and are written out as a new file.
        if (!Files.exists(CONFIG_PATH)) {
            settings = toSettings(defaults);
            writeConfig(defaults);
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            // Gson returns null for an empty file, which is treated as all defaults. RawConfig has
            // no field initializers, so scalars absent from the JSON keep Java's zero values: a
            // file without treasureBooksEnabled turns treasure books off.
            RawConfig raw = GSON.fromJson(reader, RawConfig.class);
            if (raw == null) {
                raw = defaults;
            } else {
                raw.applyDefaults(defaults);
            }
            settings = toSettings(raw);
            // The raw values are written back, not the clamped settings, so a chance of 5.0 stays
            // in the file while 1.0 is used.
            writeConfig(raw);
        } catch (IOException | JsonParseException error) {
            DoubleJumpEnchantFabric.LOGGER.error("Failed to read config {}. Using defaults.", CONFIG_PATH, error);
            settings = defaultSettings();
        }
    }

    /**
     * All clamping and fallbacks happen inside fromBoosts.
     */
    private static DoubleJumpSettings toSettings(RawConfig raw) {
        return DoubleJumpSettings.fromBoosts(
                raw.levelBoosts,
                raw.allowBookUpgrades,
                raw.anvilUpgradeExperienceCost,
                raw.treasureOnlyEnchantment,
                raw.treasureBooksEnabled,
                raw.treasureBookChance,
                raw.treasureBookMinRolls,
                raw.treasureBookMaxRolls,
                raw.treasureBookLevelWeights,
                raw.treasureBookLootTables);
    }

    /**
     * Holds the same values as RawConfig.defaults, built directly so the static field can be set
     * without reading a file.
     */
    private static DoubleJumpSettings defaultSettings() {
        return DoubleJumpSettings.fromBoosts(
                DoubleJumpDefaults.LEVEL_BOOSTS,
                true,
                8,
                false,
                true,
                0.12,
                1,
                1,
                DoubleJumpDefaults.TREASURE_BOOK_LEVEL_WEIGHTS,
                DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES);
    }

    /**
     * Creates the config directory if needed. A write failure is only logged, and the loaded
     * settings stay active.
     */
    private static void writeConfig(RawConfig raw) {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(raw, writer);
            }
        } catch (IOException error) {
            DoubleJumpEnchantFabric.LOGGER.error("Failed to write config {}", CONFIG_PATH, error);
        }
    }

    /**
     * Gson mirror of the JSON file; its field names are the JSON keys.
     */
    private static final class RawConfig {

        private List<Double> levelBoosts;
        private boolean allowBookUpgrades;
        private int anvilUpgradeExperienceCost;
        private boolean treasureOnlyEnchantment;
        private boolean treasureBooksEnabled;
        private double treasureBookChance;
        private int treasureBookMinRolls;
        private int treasureBookMaxRolls;
        private List<Integer> treasureBookLevelWeights;
        private List<String> treasureBookLootTables;

        private static RawConfig defaults() {
            RawConfig config = new RawConfig();
            config.levelBoosts = DoubleJumpDefaults.LEVEL_BOOSTS;
            config.allowBookUpgrades = true;
            config.anvilUpgradeExperienceCost = 8;
            config.treasureOnlyEnchantment = false;
            config.treasureBooksEnabled = true;
            config.treasureBookChance = 0.12;
            config.treasureBookMinRolls = 1;
            config.treasureBookMaxRolls = 1;
            config.treasureBookLevelWeights = DoubleJumpDefaults.TREASURE_BOOK_LEVEL_WEIGHTS;
            config.treasureBookLootTables = DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES;
            return config;
        }

        /**
         * Only null or empty lists are replaced; scalars keep the values read.
         */
        private void applyDefaults(RawConfig defaults) {
            if (this.levelBoosts == null || this.levelBoosts.isEmpty()) {
                this.levelBoosts = defaults.levelBoosts;
            }
            if (this.treasureBookLevelWeights == null || this.treasureBookLevelWeights.isEmpty()) {
                this.treasureBookLevelWeights = defaults.treasureBookLevelWeights;
            }
            if (this.treasureBookLootTables == null || this.treasureBookLootTables.isEmpty()) {
                this.treasureBookLootTables = defaults.treasureBookLootTables;
            }
        }
    }
}
