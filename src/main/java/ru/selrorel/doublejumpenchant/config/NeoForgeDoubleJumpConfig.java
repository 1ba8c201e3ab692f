/*
 * Builds the server config spec and keeps a cached DoubleJumpSettings snapshot that the rest of
 * the mod reads through settings(). The static initializer has the builder construct a Server
 * holder, which defines each config entry with its default, range or list validator, and
 * DoubleJumpEnchant registers the resulting spec as a server config. When a loading or reloading
 * event arrives for this spec, Server.toSettings reads the current values and the new snapshot
 * replaces the cached one in a single assignment. Until the first load, callers get a snapshot
 * built from the default boosts with book upgrades allowed and an upgrade cost of 8.
 */
package ru.selrorel.doublejumpenchant.config;

import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class NeoForgeDoubleJumpConfig {
    public static final ModConfigSpec SPEC;
    private static final Server SERVER;
    /**
     * Volatile so a snapshot assigned by a config event is seen by readers on other threads; the
     * field is only ever reassigned, never changed in place here.
     */
    private static volatile DoubleJumpSettings settings = DoubleJumpSettings.fromBoosts(
            DoubleJumpDefaults.LEVEL_BOOSTS,
            true,
            8);

    static {
        // configure calls the Server constructor with the builder, so every define call inside it
        // becomes part of the spec; the pair returns both the value holder and the finished spec.
        Pair<Server, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(Server::new);
        SERVER = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    private NeoForgeDoubleJumpConfig() {
    }

    /**
     * Callers get the snapshot current at call time; a later reload assigns a new object rather
     * than changing this one.
     */
    public static DoubleJumpSettings settings() {
        return settings;
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        // The identity check against SPEC ignores events for any other config, so only this spec's
        // load rebuilds the settings.
        if (event.getConfig().getSpec() == SPEC) {
            settings = SERVER.toSettings();
        }
    }

    /**
     * Same rebuild as onLoad, run when the config changes while the game is running.
     */
    public static void onReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            settings = SERVER.toSettings();
        }
    }

    /**
     * Holds the handles to each config entry; toSettings is only called from the load and reload
     * events, once values are available to read.
     */
    private static final class Server {
        private final ModConfigSpec.ConfigValue<List<? extends Double>> levelBoosts;
        private final ModConfigSpec.BooleanValue allowBookUpgrades;
        private final ModConfigSpec.IntValue anvilUpgradeExperienceCost;
        private final ModConfigSpec.BooleanValue treasureOnlyEnchantment;
        private final ModConfigSpec.BooleanValue treasureBooksEnabled;
        private final ModConfigSpec.DoubleValue treasureBookChance;
        private final ModConfigSpec.IntValue treasureBookMinRolls;
        private final ModConfigSpec.IntValue treasureBookMaxRolls;
        private final ModConfigSpec.ConfigValue<List<? extends Integer>> treasureBookLevelWeights;
        private final ModConfigSpec.ConfigValue<List<? extends String>> treasureBookLootTables;

        private Server(ModConfigSpec.Builder builder) {
            // An empty list is allowed, and each element is checked with isValidBoost, so zero,
            // negative or non-numeric entries are rejected.
            levelBoosts = builder.comment(
                            "Jump boost values for each enchantment level.",
                            "The number of entries defines how many book levels are active.",
                            "Example: [0.38, 0.47, 0.54]")
                    .translation("doublejumpenchant.config.levelBoosts")
                    .worldRestart()
                    .defineListAllowEmpty(
                            List.of("levelBoosts"),
                            DoubleJumpDefaults.LEVEL_BOOSTS,
                            NeoForgeDoubleJumpConfig::isValidBoost
                    );
            allowBookUpgrades = builder.comment("If true, two identical Double Jump books can be combined on an anvil into the next level.")
                    .translation("doublejumpenchant.config.allowBookUpgrades")
                    .worldRestart()
                    .define("allowBookUpgrades", true);
            // The range allows 0, so an upgrade can be set to cost no levels.
            anvilUpgradeExperienceCost = builder.comment("Experience level cost of combining two Double Jump books into the next level.")
                    .translation("doublejumpenchant.config.anvilUpgradeExperienceCost")
                    .worldRestart()
                    .defineInRange("anvilUpgradeExperienceCost", 8, 0, Integer.MAX_VALUE);
            treasureOnlyEnchantment = builder.comment("If true, Double Jump becomes a treasure-only enchantment and cannot be obtained from the enchanting table.")
                    .translation("doublejumpenchant.config.treasureOnlyEnchantment")
                    .worldRestart()
                    .define("treasureOnlyEnchantment", false);
            treasureBooksEnabled = builder.comment("If true, Double Jump enchanted books can appear in configured treasure chest loot tables.")
                    .translation("doublejumpenchant.config.treasureBooksEnabled")
                    .worldRestart()
                    .define("treasureBooksEnabled", true);
            // The 0.0 to 1.0 range matches the float chance the handler gives the loot pool's
            // random-chance condition.
            treasureBookChance = builder.comment("Chance per configured loot table roll to add Double Jump books. 0.0 disables drops, 1.0 is guaranteed.")
                    .translation("doublejumpenchant.config.treasureBookChance")
                    .worldRestart()
                    .defineInRange("treasureBookChance", 0.12D, 0.0D, 1.0D);
            // The two roll settings are the bounds of a uniform roll count, and a minimum of 0
            // lets a successful chance check still add no books.
            treasureBookMinRolls = builder.comment("Minimum number of Double Jump books to add when the treasure book roll succeeds.")
                    .translation("doublejumpenchant.config.treasureBookMinRolls")
                    .worldRestart()
                    .defineInRange("treasureBookMinRolls", 1, 0, Integer.MAX_VALUE);
            treasureBookMaxRolls = builder.comment("Maximum number of Double Jump books to add when the treasure book roll succeeds.")
                    .translation("doublejumpenchant.config.treasureBookMaxRolls")
                    .worldRestart()
                    .defineInRange("treasureBookMaxRolls", 1, 0, Integer.MAX_VALUE);
            // Each element must pass isValidWeight; in the handler, a level whose weight comes out
            // at 0 gets no loot entry, and only levels up to the highest configured one are looked
            // at.
            treasureBookLevelWeights = builder.comment(
                            "Weighted level selection for treasure books.",
                            "Entry 1 controls level 1, entry 2 controls level 2, etc.",
                            "Example: [6, 3, 1] makes level 1 common, level 3 rare.")
                    .translation("doublejumpenchant.config.treasureBookLevelWeights")
                    .worldRestart()
                    .defineListAllowEmpty(
                            List.of("treasureBookLevelWeights"),
                            DoubleJumpDefaults.TREASURE_BOOK_LEVEL_WEIGHTS,
                            NeoForgeDoubleJumpConfig::isValidWeight
                    );
            // Entries must be non-blank strings; whether a table id matches is decided by
            // settings.shouldInjectTreasureBooks.
            treasureBookLootTables = builder.comment("Loot table ids where Double Jump books may appear.")
                    .translation("doublejumpenchant.config.treasureBookLootTables")
                    .worldRestart()
                    .defineListAllowEmpty(
                            List.of("treasureBookLootTables"),
                            DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES,
                            value -> value instanceof String string && !string.isBlank()
                    );
        }

        /**
         * Reads each entry at call time into a new snapshot; only the loot table list goes through
         * List.copyOf, which makes an immutable copy.
         */
        private DoubleJumpSettings toSettings() {
            return DoubleJumpSettings.fromBoosts(
                    levelBoosts.get(),
                    allowBookUpgrades.get(),
                    anvilUpgradeExperienceCost.get(),
                    treasureOnlyEnchantment.get(),
                    treasureBooksEnabled.get(),
                    treasureBookChance.get(),
                    treasureBookMinRolls.get(),
                    treasureBookMaxRolls.get(),
                    treasureBookLevelWeights.get(),
                    List.copyOf(treasureBookLootTables.get())
            );
        }
    }

    /**
     * Accepts any Number above zero, integers included, by comparing its doubleValue.
     */
    private static boolean isValidBoost(Object value) {
        return value instanceof Number number && number.doubleValue() > 0.0D;
    }

    /**
     * intValue truncates, so a fractional weight such as 0.7 counts as 0 and passes, while
     * non-numbers fail.
     */
    private static boolean isValidWeight(Object value) {
        return value instanceof Number number && number.intValue() >= 0;
    }
}
