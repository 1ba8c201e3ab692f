/*
 * Builds immutable, normalized settings from raw config values. fromBoosts turns a list of numeric
 * boosts into numbered levels and converts the loot weights to ints. The compact constructor then
 * clamps the numeric fields and aligns the weight list with the level count, capped at ten, so any
 * instance holds numbers in range. The query methods answer per-level lookups for the jump
 * handler, the anvil upgrade and the loot injection.
 */
package ru.selrorel.doublejumpenchant.config;

import java.util.ArrayList;
import java.util.List;

import ru.selrorel.doublejumpenchant.DoubleJumpEnchantCommon;

public record DoubleJumpSettings(
        List<DoubleJumpLevel> levels,
        boolean allowBookUpgrades,
        int anvilUpgradeExperienceCost,
        boolean treasureOnlyEnchantment,
        boolean treasureBooksEnabled,
        double treasureBookChance,
        int treasureBookMinRolls,
        int treasureBookMaxRolls,
        List<Integer> treasureBookLevelWeights,
        List<String> treasureBookLootTables
) {

    /**
     * The copy makes the level list unmodifiable. The weights are normalized after levels is
     * assigned, so their length follows levels.size().
     */
    public DoubleJumpSettings {
        levels = List.copyOf(levels);
        anvilUpgradeExperienceCost = Math.max(0, anvilUpgradeExperienceCost);
        // Chance is clamped into 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
        treasureBookChance = Math.max(0.0, Math.min(1.0, treasureBookChance));
        treasureBookMinRolls = Math.max(0, treasureBookMinRolls);
        // Max rolls is raised to at least min rolls after min has been clamped, e.g. min 3 and max
        // 1 give 3..3.
        treasureBookMaxRolls = Math.max(treasureBookMinRolls, treasureBookMaxRolls);
        treasureBookLevelWeights = normalizeWeights(treasureBookLevelWeights, levels.size());
        treasureBookLootTables = normalizeLootTables(treasureBookLootTables);
    }

    /**
     * Short form for callers that only set the boosts and anvil options. The treasure options get
     * fixed values (not treasure-only, books on, 12% chance, one roll) plus the default weights
     * and loot tables.
     */
    public static DoubleJumpSettings fromBoosts(
            List<? extends Number> configuredBoosts,
            boolean allowBookUpgrades,
            int anvilUpgradeExperienceCost) {
        return fromBoosts(
                configuredBoosts,
                allowBookUpgrades,
                anvilUpgradeExperienceCost,
                false,
                true,
                0.12,
                1,
                1,
                DoubleJumpDefaults.TREASURE_BOOK_LEVEL_WEIGHTS,
                DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES);
    }

    public static DoubleJumpSettings fromBoosts(
            List<? extends Number> configuredBoosts,
            boolean allowBookUpgrades,
            int anvilUpgradeExperienceCost,
            boolean treasureOnlyEnchantment,
            boolean treasureBooksEnabled,
            double treasureBookChance,
            int treasureBookMinRolls,
            int treasureBookMaxRolls,
            List<? extends Number> treasureBookLevelWeights,
            List<String> treasureBookLootTables) {
        // A null or empty boost list falls back to the defaults.
        List<? extends Number> source = configuredBoosts == null || configuredBoosts.isEmpty()
                ? DoubleJumpDefaults.LEVEL_BOOSTS
                : configuredBoosts;
        List<DoubleJumpLevel> levels = new ArrayList<>();
        // Entries past MAX_SUPPORTED_LEVEL are ignored, so 12 configured boosts give levels 1 to
        // 10, numbered index + 1.
        int maxLevels = Math.min(source.size(), DoubleJumpEnchantCommon.MAX_SUPPORTED_LEVEL);
        for (int index = 0; index < maxLevels; index++) {
            double boost = source.get(index) == null ? 0.0 : source.get(index).doubleValue();
            // Null entries count as 0; boosts below 0.05 are raised to 0.05 so every level still
            // gives a lift.
            levels.add(new DoubleJumpLevel(index + 1, Math.max(0.05, boost)));
        }
        // Keeps at least one level, using the first default boost, whenever the loop produced
        // none.
        if (levels.isEmpty()) {
            levels.add(new DoubleJumpLevel(1, DoubleJumpDefaults.LEVEL_BOOSTS.get(0)));
        }
        return new DoubleJumpSettings(
                levels,
                allowBookUpgrades,
                anvilUpgradeExperienceCost,
                treasureOnlyEnchantment,
                treasureBooksEnabled,
                treasureBookChance,
                treasureBookMinRolls,
                treasureBookMaxRolls,
                toIntegerWeights(treasureBookLevelWeights),
                treasureBookLootTables);
    }

    /**
     * Levels are numbered 1..size without gaps, so the list size is also the highest level.
     */
    public int highestConfiguredLevel() {
        return this.levels.size();
    }

    public boolean hasLevel(int level) {
        return level >= 1 && level <= this.levels.size();
    }

    /**
     * Out-of-range levels are clamped, not rejected. With three levels, level 0 or -2 maps to
     * index 0 and level 7 maps to index 2. The empty check covers instances built through the
     * canonical constructor, which adds no fallback level.
     */
    public double boostForLevel(int level) {
        if (this.levels.isEmpty()) {
            return DoubleJumpDefaults.LEVEL_BOOSTS.get(0);
        }
        int clampedIndex = Math.max(0, Math.min(level, this.levels.size()) - 1);
        return this.levels.get(clampedIndex).boost();
    }

    /**
     * A null id becomes an empty string, which matches nothing because normalizeLootTables drops
     * blank entries. An id matches when it contains any configured entry, so one short entry can
     * select many tables. Injection also needs books enabled, a positive chance and a positive max
     * roll count.
     */
    public boolean shouldInjectTreasureBooks(String lootTableId) {
        String normalizedLootTableId = lootTableId == null ? "" : lootTableId.trim();
        return this.treasureBooksEnabled
                && this.treasureBookChance > 0.0
                && this.treasureBookMaxRolls > 0
                && this.treasureBookLootTables.stream()
                        .anyMatch(configuredId -> normalizedLootTableId.equals(configuredId)
                                || normalizedLootTableId.contains(configuredId));
    }

    /**
     * Returns 0 for levels outside 1..levels.size() or beyond the weight list; the loot hook skips
     * levels with weight 0.
     */
    public int treasureBookWeightForLevel(int level) {
        if (!hasLevel(level) || level > this.treasureBookLevelWeights.size()) {
            return 0;
        }
        return Math.max(0, this.treasureBookLevelWeights.get(level - 1));
    }

    /**
     * Truncates fractional weights (2.7 becomes 2) and turns null or negative entries into 0. A
     * null or empty list yields the defaults.
     */
    private static List<Integer> toIntegerWeights(List<? extends Number> weights) {
        if (weights == null || weights.isEmpty()) {
            return DoubleJumpDefaults.TREASURE_BOOK_LEVEL_WEIGHTS;
        }
        List<Integer> result = new ArrayList<>();
        for (Number weight : weights) {
            result.add(weight == null ? 0 : Math.max(0, weight.intValue()));
        }
        return result;
    }

    /**
     * Forces one weight per level, capped at MAX_SUPPORTED_LEVEL. For example, three levels with
     * weights [10, 5] give [10, 5, 0], and weights beyond the level count are dropped.
     */
    private static List<Integer> normalizeWeights(List<Integer> weights, int levelCount) {
        List<Integer> source = weights == null || weights.isEmpty()
                ? DoubleJumpDefaults.TREASURE_BOOK_LEVEL_WEIGHTS
                : weights;
        List<Integer> normalized = new ArrayList<>();
        int maxLevels = Math.min(levelCount, DoubleJumpEnchantCommon.MAX_SUPPORTED_LEVEL);
        for (int index = 0; index < maxLevels; index++) {
            int weight = index < source.size() ? source.get(index) : 0;
            normalized.add(Math.max(0, weight));
        }
        return List.copyOf(normalized);
    }

    /**
     * Null and blank entries are dropped and the rest trimmed. If nothing survives, the default
     * tables are used instead.
     */
    private static List<String> normalizeLootTables(List<String> lootTables) {
        List<String> source = lootTables == null || lootTables.isEmpty()
                ? DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES
                : lootTables;
        List<String> normalized = new ArrayList<>();
        for (String lootTable : source) {
            if (lootTable != null && !lootTable.isBlank()) {
                normalized.add(lootTable.trim());
            }
        }
        return List.copyOf(normalized.isEmpty() ? DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES : normalized);
    }
}
