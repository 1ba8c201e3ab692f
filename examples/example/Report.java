/*
 * Formats the results of both examples on standard output, so the two platform runs print lines of
 * the same shape. Each method reads only vanilla state: the player's motion and flight flag, a
 * book's stored enchantments and name, and the fields of the loot pools.
 */
package example;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;

/**
 * What both start examples print.
 */
final class Report {
    private Report() {
    }

    static void player(String when, Player player) {
        System.out.println(when + ": motion " + player.getDeltaMovement() + ", may fly " + player.getAbilities().mayfly);
    }

    static String book(ItemStack book, Holder<Enchantment> doubleJump) {
        Component name = book.get(DataComponents.CUSTOM_NAME);
        // Missing stored enchantments fall back to the empty set, so a stack without them reports
        // level 0 instead of failing.
        return "Double Jump book level " + book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(doubleJump)
                + ", name " + (name == null ? "none" : "\"" + name.getString() + "\"");
    }

    static void pools(List<LootPool> pools) {
        // An empty list means the table id was not one the mod injects into.
        if (pools.isEmpty()) {
            System.out.println("loot table: no pool added");
        }
        for (LootPool pool : pools) {
            // Rolls are floats cast to int for display. The chance is read from the pool's first
            // condition, so each printed pool is expected to carry that probability condition
            // first.
            System.out.println("loot table: pool added, rolls " + (int) pool.rolls().min() + " to " + (int) pool.rolls().max()
                    + ", chance " + pool.conditions().get(0).probability());
            for (LootItem entry : pool.entries()) {
                // Each entry's level is the value of the first enchantment in its first function,
                // which is the enchant function the mod's pool gives every book entry.
                System.out.println("  book level " + (int) entry.functions().get(0).enchantments().values().iterator().next().value()
                        + ", weight " + entry.weight());
            }
        }
    }
}
