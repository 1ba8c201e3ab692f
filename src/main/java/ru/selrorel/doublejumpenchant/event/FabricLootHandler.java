/*
 * Adds an extra pool of double-jump enchanted books to matching loot tables when Fabric loads
 * them. Settings are read each time a table is modified, and the enchantment is looked up in the
 * registries passed to the event. Tables that fail either check are left unchanged.
 */
package ru.selrorel.doublejumpenchant.event;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetEnchantmentsFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

import ru.selrorel.doublejumpenchant.DoubleJumpEnchantCommon;
import ru.selrorel.doublejumpenchant.config.DoubleJumpSettings;
import ru.selrorel.doublejumpenchant.config.FabricDoubleJumpConfig;

public final class FabricLootHandler {

    private static final ResourceKey<Enchantment> DOUBLE_JUMP = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath(DoubleJumpEnchantCommon.MOD_ID, DoubleJumpEnchantCommon.ENCHANTMENT_NAME));

    private FabricLootHandler() {
    }

    public static void register() {
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
            DoubleJumpSettings settings = FabricDoubleJumpConfig.settings();
            if (!settings.shouldInjectTreasureBooks(key.toString())) {
                return;
            }

            Holder<Enchantment> doubleJump = registries.lookupOrThrow(Registries.ENCHANTMENT).get(DOUBLE_JUMP).orElse(null);
            if (doubleJump == null) {
                return;
            }

            // Rolls are drawn uniformly between min and max, and the chance condition gates the
            // whole pool, so with chance 0.12 the pool adds nothing about 88% of the time.
            LootPool.Builder pool = LootPool.lootPool()
                    .setRolls(UniformGenerator.between(settings.treasureBookMinRolls(), settings.treasureBookMaxRolls()))
                    .when(LootItemRandomChanceCondition.randomChance((float) settings.treasureBookChance()));
            boolean hasEntries = false;

            // Adds one book entry per level with a positive weight. Weights [6, 3, 1] make each
            // roll give level 1 with probability 6/10.
            for (int level = 1; level <= settings.highestConfiguredLevel(); level++) {
                int weight = settings.treasureBookWeightForLevel(level);
                if (weight <= 0) {
                    continue;
                }

                pool.add(LootItem.lootTableItem(Items.ENCHANTED_BOOK)
                        .setWeight(weight)
                        .apply(new SetEnchantmentsFunction.Builder()
                                .withEnchantment(doubleJump, ConstantValue.exactly(level))));
                hasEntries = true;
            }

            // A pool without entries, for example when all weights are zero, is not added.
            if (hasEntries) {
                tableBuilder.pool(pool.build());
            }
        });
    }
}
