// Stand-in for Minecraft 1.21.11's LootItem pool entry: an item, its weight and its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.functions.SetEnchantmentsFunction;

public record LootItem(Item item, int weight, List<SetEnchantmentsFunction> functions) {

    public static Builder lootTableItem(Item item) {
        return new Builder(item);
    }

    public static class Builder {
        private final Item item;
        private final List<SetEnchantmentsFunction> functions = new ArrayList<>();
        private int weight = 1;

        private Builder(Item item) {
            this.item = item;
        }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public Builder apply(SetEnchantmentsFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public LootItem build() {
            return new LootItem(item, weight, List.copyOf(functions));
        }
    }
}
