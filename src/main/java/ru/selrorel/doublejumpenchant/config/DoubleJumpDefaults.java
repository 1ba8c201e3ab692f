/*
 * Holds the fallback values shared by both platforms' config code: the boost for each level, the
 * weights of the treasure book levels, and the chest loot tables that receive the book pool.
 */
package ru.selrorel.doublejumpenchant.config;

import java.util.List;

/**
 * Built-in values that the config files start from and that the settings fall back to.
 */
public final class DoubleJumpDefaults {

    /**
     * Index 0 is level 1. The tests expect levels past the end of the list, such as 7, to use the
     * last value, 0.54.
     */
    public static final List<Double> LEVEL_BOOSTS = List.of(0.38, 0.47, 0.54);
    /**
     * Weights for book levels 1, 2 and 3 in the treasure pool, so a level 1 book is six times as
     * likely as a level 3 book.
     */
    public static final List<Integer> TREASURE_BOOK_LEVEL_WEIGHTS = List.of(6, 3, 1);
    public static final List<String> TREASURE_BOOK_LOOT_TABLES = List.of(
            "minecraft:chests/simple_dungeon",
            "minecraft:chests/abandoned_mineshaft",
            "minecraft:chests/desert_pyramid",
            "minecraft:chests/jungle_temple",
            "minecraft:chests/stronghold_library",
            "minecraft:chests/woodland_mansion",
            "minecraft:chests/ancient_city",
            "minecraft:chests/buried_treasure");

    private DoubleJumpDefaults() {
    }
}
