// Stand-in for Minecraft 1.21.11's SetEnchantmentsFunction: the enchantments and levels it sets.
package net.minecraft.world.level.storage.loot.functions;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public record SetEnchantmentsFunction(Map<Holder<Enchantment>, ConstantValue> enchantments) {

    public static class Builder {
        private final Map<Holder<Enchantment>, ConstantValue> enchantments = new LinkedHashMap<>();

        public Builder withEnchantment(Holder<Enchantment> enchantment, ConstantValue level) {
            enchantments.put(enchantment, level);
            return this;
        }

        public SetEnchantmentsFunction build() {
            return new SetEnchantmentsFunction(Map.copyOf(enchantments));
        }
    }
}
