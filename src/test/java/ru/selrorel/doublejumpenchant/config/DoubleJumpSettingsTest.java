/*
 * Checks that DoubleJumpSettings repairs configured values instead of rejecting them: null or
 * empty lists take defaults, numbers are clamped into range and long lists are cut. Each case
 * builds settings through fromBoosts and reads the normalised values back.
 */
package ru.selrorel.doublejumpenchant.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DoubleJumpSettingsTest {

    /**
     * Fixes the three boosts 0.4, 0.5, 0.6 and the leading arguments, so only the treasure-book
     * arguments vary between calls.
     */
    private static DoubleJumpSettings treasure(
            boolean enabled, double chance, int minRolls, int maxRolls, List<? extends Number> weights, List<String> tables) {
        return DoubleJumpSettings.fromBoosts(List.of(0.4, 0.5, 0.6), true, 8, false, enabled, chance, minRolls, maxRolls, weights, tables);
    }

    @Test
    void boostsFallBackToDefaultsAreRaisedToTheMinimumAndCutAtTenLevels() {
        assertEquals(List.of(new DoubleJumpLevel(1, 0.38), new DoubleJumpLevel(2, 0.47), new DoubleJumpLevel(3, 0.54)),
                DoubleJumpSettings.fromBoosts(null, true, 8).levels());
        // An empty list gives the same three default levels as null.
        assertEquals(3, DoubleJumpSettings.fromBoosts(List.of(), true, 8).highestConfiguredLevel());

        // Twelve boosts of 0.01 trace two rules: only ten become levels, and each is raised to the
        // floor 0.05. The -4 comes out as an anvil cost of 0.
        DoubleJumpSettings settings = DoubleJumpSettings.fromBoosts(Collections.nCopies(12, 0.01), true, -4);
        assertEquals(10, settings.highestConfiguredLevel());
        assertEquals(0.05, settings.boostForLevel(1));
        assertEquals(0, settings.anvilUpgradeExperienceCost());
    }

    @Test
    void levelsOutOfRangeTakeTheNearestConfiguredBoost() {
        DoubleJumpSettings settings = DoubleJumpSettings.fromBoosts(List.of(0.4, 0.5, 0.6), true, 8);
        // Out-of-range levels take the nearest end (0 gives 0.4, 12 gives 0.6), but hasLevel is
        // true only for 1 to 3.
        assertEquals(0.4, settings.boostForLevel(0));
        assertEquals(0.5, settings.boostForLevel(2));
        assertEquals(0.6, settings.boostForLevel(12));
        assertFalse(settings.hasLevel(0));
        assertTrue(settings.hasLevel(3));
        assertFalse(settings.hasLevel(4));
    }

    @Test
    void weightsArePaddedOrCutToTheLevelsWithNullAndNegativeWeightsZero() {
        assertEquals(List.of(5, 0, 0), treasure(true, 0.5, 1, 1, List.of(5), null).treasureBookLevelWeights());
        // Null and -3 become 0, and the fourth weight, 9, is dropped because only three levels
        // exist.
        assertEquals(List.of(0, 0, 4), treasure(true, 0.5, 1, 1, Arrays.asList(null, -3, 4, 9), null).treasureBookLevelWeights());
        assertEquals(List.of(6, 3, 1), treasure(true, 0.5, 1, 1, List.of(), null).treasureBookLevelWeights());

        DoubleJumpSettings settings = treasure(true, 0.5, 1, 1, List.of(2, 7, 1), null);
        assertEquals(7, settings.treasureBookWeightForLevel(2));
        // Unlike boostForLevel, weights do not clamp: outside 1 to 3 they are 0.
        assertEquals(0, settings.treasureBookWeightForLevel(4));
        assertEquals(0, settings.treasureBookWeightForLevel(0));
    }

    @Test
    void rollsNeverFallBelowTheMinimumAndChanceStaysWithinZeroToOne() {
        // A maximum below the minimum is raised to it (1 becomes 3), and a chance of 1.5 is cut to
        // 1.0.
        DoubleJumpSettings settings = treasure(true, 1.5, 3, 1, null, null);
        assertEquals(3, settings.treasureBookMinRolls());
        assertEquals(3, settings.treasureBookMaxRolls());
        assertEquals(1.0, settings.treasureBookChance());

        settings = treasure(true, -0.2, -2, -1, null, null);
        assertEquals(0, settings.treasureBookMinRolls());
        assertEquals(0, settings.treasureBookMaxRolls());
        assertEquals(0.0, settings.treasureBookChance());
    }

    @Test
    void lootTablesMatchExactlyOrAsPartOfTheIdWithBlankEntriesDropped() {
        DoubleJumpSettings settings = treasure(true, 0.5, 1, 1, null, Arrays.asList(" ", null, " minecraft:chests/igloo_chest "));
        assertEquals(List.of("minecraft:chests/igloo_chest"), settings.treasureBookLootTables());
        assertTrue(settings.shouldInjectTreasureBooks("minecraft:chests/igloo_chest"));
        // A key's text form that merely contains a configured id also matches.
        assertTrue(settings.shouldInjectTreasureBooks("ResourceKey[minecraft:loot_table / minecraft:chests/igloo_chest]"));
        assertFalse(settings.shouldInjectTreasureBooks("minecraft:chests/simple_dungeon"));
        assertFalse(settings.shouldInjectTreasureBooks(null));

        // A list of only blank strings counts as none and takes the default tables.
        assertEquals(DoubleJumpDefaults.TREASURE_BOOK_LOOT_TABLES, treasure(true, 0.5, 1, 1, null, List.of("", "  ")).treasureBookLootTables());
    }

    @Test
    void treasureBooksNeedToBeOnWithAChanceAndRolls() {
        String table = "minecraft:chests/simple_dungeon";
        assertTrue(treasure(true, 0.5, 1, 1, null, null).shouldInjectTreasureBooks(table));
        assertFalse(treasure(false, 0.5, 1, 1, null, null).shouldInjectTreasureBooks(table));
        // A chance of 0, or zero rolls, turns injection off even when it is enabled.
        assertFalse(treasure(true, 0.0, 1, 1, null, null).shouldInjectTreasureBooks(table));
        assertFalse(treasure(true, 0.5, 0, 0, null, null).shouldInjectTreasureBooks(table));
    }
}
