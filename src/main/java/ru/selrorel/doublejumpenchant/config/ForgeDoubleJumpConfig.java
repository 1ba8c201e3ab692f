/*
 * Defines the mod's server config and turns it into a single DoubleJumpSettings snapshot that
 * gameplay code reads through settings(). A static initializer builds the Forge spec and the
 * Server value handles in one pass, and SPEC is public so it can be registered. The snapshot
 * starts from built-in defaults and is replaced wholesale only when onLoad or onReload runs for
 * this spec, so until one of them fires, callers see the defaults. The two validators at the
 * bottom check list entries as the Server definitions are read.
 */
package ru.selrorel.doublejumpenchant.config;

import java.util.Collection;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.apache.commons.lang3.tuple.Pair;

public final class ForgeDoubleJumpConfig {
    /**
     * Built together with SERVER in the static block, and later used as the identity key that
     * tells this config's events apart from others.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Holds the live config value handles; they are only read inside toSettings, never by callers
     * directly.
     */
    private static final Server SERVER;

    /**
     * Volatile so a snapshot swapped in by a config event is seen by threads that call settings()
     * later; readers always get one whole object, never a mix of old and new values.
     */
    private static volatile DoubleJumpSettings settings =
        DoubleJumpSettings.fromBoosts(DoubleJumpDefaults.LEVEL_BOOSTS, true, 8);

    static {
        // configure calls Server::new with the builder, so every define in the Server constructor
        // is registered before the spec is built and returned alongside it.
        Pair<Server, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Server::new);
        SERVER = pair.getLeft();
        SPEC = pair.getRight();
    }

    private ForgeDoubleJumpConfig() {
    }

    public static DoubleJumpSettings settings() {
        return settings;
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        // Reference comparison against SPEC skips loading events that carry some other config
        // spec.
        if (event.getConfig().getSpec() == SPEC) {
            settings = SERVER.toSettings();
        }
    }

    /**
     * Rebuilds the snapshot the same way as onLoad; objects that were already handed a
     * DoubleJumpSettings keep the old one, so each use should call settings() again.
     */
    public static void onReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            settings = SERVER.toSettings();
        }
    }

    /**
     * Wraps one handle per config key; each handle is read only when toSettings is called.
     */
    private static final class Server {
        private final ForgeConfigSpec.ConfigValue<List<? extends Double>> levelBoosts;
        private final ForgeConfigSpec.BooleanValue allowBookUpgrades;
        private final ForgeConfigSpec.IntValue anvilUpgradeExperienceCost;
        private final ForgeConfigSpec.BooleanValue treasureOnlyEnchantment;
        private final ForgeConfigSpec.BooleanValue treasureBooksEnabled;
        private final ForgeConfigSpec.DoubleValue treasureBookChance;
        private final ForgeConfigSpec.IntValue treasureBookMinRolls;
        private final ForgeConfigSpec.IntValue treasureBookMaxRolls;
        private final ForgeConfigSpec.ConfigValue<List<? extends Integer>> treasureBookLevelWeights;
        private final ForgeConfigSpec.ConfigValue<List<? extends String>> treasureBookLootTables;

        private Server(ForgeConfigSpec.Builder builder) {
            // Empty lists are accepted, and each entry must pass isValidBoost, so a list such as
            // [0.38, 0.0] is rejected because of its zero entry.
            this.levelBoosts = builder
                .comment(
                    "Jump boost values for each enchantment level.",
                    "The number of entries defines how many book levels are active.",
                    "Example: [0.38, 0.47, 0.54]")
                .translation("doublejumpenchant.config.levelBoosts")
                .worldRestart()
                .defineListAllowEmpty(
                    List.of("levelBoosts"),
                    DoubleJumpDefaults.LEVEL_BOOSTS,
                    ForgeDoubleJumpConfig::isValidBoost);
            this.allowBookUpgrades = builder
                .comment("If true, two identical Double Jump books can be combined on an anvil into the next level.")
                .translation("doublejumpenchant.config.allowBookUpgrades")
                .worldRestart()
                .define("allowBookUpgrades", true);
            // The lower bound of 0 allows a free upgrade; negative costs fall outside the range.
            this.anvilUpgradeExperienceCost = builder
                .comment("Experience level cost of combining two Double Jump books into the next level.")
                .translation("doublejumpenchant.config.anvilUpgradeExperienceCost")
                .worldRestart()
                .defineInRange("anvilUpgradeExperienceCost", 8, 0, Integer.MAX_VALUE);
            this.treasureOnlyEnchantment = builder
                .comment("If true, Double Jump becomes a treasure-only enchantment and cannot be obtained from the enchanting table.")
                .translation("doublejumpenchant.config.treasureOnlyEnchantment")
                .worldRestart()
                .define("treasureOnlyEnchantment", false);
            this.treasureBooksEnabled = builder
                .comment("If true, Double Jump enchanted books can appear in configured treasure chest loot tables.")
                .translation("doublejumpenchant.config.treasureBooksEnabled")
                .worldRestart()
                .define("treasureBooksEnabled", true);
            // Kept within 0.0 to 1.0 because it becomes a probability for a loot condition; the
            // handler narrows it to float.
            this.treasureBookChance = builder
                .comment("Chance per configured loot table roll to add Double Jump books. 0.0 disables drops, 1.0 is guaranteed.")
                .translation("doublejumpenchant.config.treasureBookChance")
                .worldRestart()
                .defineInRange("treasureBookChance", 0.12D, 0.0D, 1.0D);
            // Min and max rolls are checked separately, so nothing here stops a minimum above the
            // maximum.
            this.treasureBookMinRolls = builder
                .comment("Minimum number of Double Jump books to add when the treasure book roll succeeds.")
                .translation("doublejumpenchant.config.treasureBookMinRolls")
                .worldRestart()
                .defineInRange("treasureBookMinRolls", 1, 0, Integer.MAX_VALUE);
            this.treasureBookMaxRolls = builder
                .comment("Maximum number of Double Jump books to add when the treasure book roll succeeds.")
                .translation("doublejumpenchant.config.treasureBookMaxRolls")
                .worldRestart()
                .defineInRange("treasureBookMaxRolls", 1, 0, Integer.MAX_VALUE);
            this.treasureBookLevelWeights = builder
                .comment(
                    "Weighted level selection for treasure books.",
                    "Entry 1 controls level 1, entry 2 controls level 2, etc.",
                    "Example: [6, 3, 1] makes level 1 common, level 3 rare.")
                .translation("doublejumpenchant.config.treasureBookLevelWeights")
                .worldRestart()
                .defineListAllowEmpty(
                    List.of("treasureBookLevelWeights"),
                    DoubleJumpDefaults.TREASURE_BOOK_LEVEL_WEIGHTS,
                    ForgeDoubleJumpConfig::isValidWeight);
            // Entries must be non-blank strings; an empty list is allowed and means no tables
            // match.
            this.treasureBookLootTables = builder
                .comment("Loot table ids where Double Jump books may appear.")
                .translation("doublejumpenchant.config.treasureBookLootTables")
                .worldRestart()
                .defineListAllowEmpty(
                    List.of("treasureBookLootTables"),
                    DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES,
                    value -> value instanceof String string && !string.isBlank());
        }

        /**
         * Reads every handle at the moment it is called and passes the values positionally, so the
         * argument order must match fromBoosts exactly; the loot table list is copied with
         * List.copyOf, which also rejects null elements.
         */
        private DoubleJumpSettings toSettings() {
            return DoubleJumpSettings.fromBoosts(
                this.levelBoosts.get(),
                this.allowBookUpgrades.get(),
                this.anvilUpgradeExperienceCost.get(),
                this.treasureOnlyEnchantment.get(),
                this.treasureBooksEnabled.get(),
                this.treasureBookChance.get(),
                this.treasureBookMinRolls.get(),
                this.treasureBookMaxRolls.get(),
                this.treasureBookLevelWeights.get(),
                List.copyOf(this.treasureBookLootTables.get()));
        }
    }

    /**
     * Accepts any Number strictly above zero: 0.38 passes, while 0 and -0.1 fail, as do
     * non-numeric entries.
     */
    private static boolean isValidBoost(Object value) {
        return value instanceof Number number && number.doubleValue() > 0.0D;
    }

    /**
     * Accepts zero, which the loot injection treats as leaving that level out of the pool.
     */
    private static boolean isValidWeight(Object value) {
        return value instanceof Number number && number.intValue() >= 0;
    }
}
