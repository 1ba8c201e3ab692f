/*
 * Defines the Double Jump enchantment for foot armour, with costs that rise linearly by level.
 * Whether it counts as treasure-only and whether the enchanting table can offer it both follow the
 * current config snapshot.
 */
package ru.selrorel.doublejumpenchant.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

import ru.selrorel.doublejumpenchant.config.ForgeDoubleJumpConfig;

public final class DoubleJumpEnchantment extends Enchantment {
    public DoubleJumpEnchantment() {
        super(Rarity.UNCOMMON, EnchantmentCategory.ARMOR_FEET, new EquipmentSlot[] {EquipmentSlot.FEET});
    }

    @Override
    public int m_6586_() {
        return 10;
    }

    @Override
    public int m_6183_(int level) {
        // Rises by 12 per level from 10: level 1 gives 10 and level 3 gives 34.
        return 10 + (level - 1) * 12;
    }

    @Override
    public int m_6175_(int level) {
        // Always 15 above the level's value from m_6183_, so level 3 gives 49.
        return this.m_6183_(level) + 15;
    }

    @Override
    public boolean m_6591_() {
        // Read on every call, so a config reload changes the result without re-registering the
        // enchantment.
        return ForgeDoubleJumpConfig.settings().treasureOnlyEnchantment();
    }

    @Override
    public boolean canApplyAtEnchantingTable(net.minecraft.world.item.ItemStack stack) {
        // When treasure-only is on, this returns false without consulting the superclass.
        return !ForgeDoubleJumpConfig.settings().treasureOnlyEnchantment() && super.canApplyAtEnchantingTable(stack);
    }
}
