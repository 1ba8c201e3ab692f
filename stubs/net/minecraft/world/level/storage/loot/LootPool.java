// Stand-in for Minecraft 1.21.11's LootPool (with NeoForge's pool name): rolls, conditions and
// entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public record LootPool(String name, UniformGenerator rolls, List<LootItemRandomChanceCondition> conditions, List<LootItem> entries) {

    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();
        private String name;
        private UniformGenerator rolls = UniformGenerator.between(1.0F, 1.0F);

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder setRolls(UniformGenerator rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder when(LootItemRandomChanceCondition condition) {
            conditions.add(condition);
            return this;
        }

        public Builder add(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(name, rolls, List.copyOf(conditions), List.copyOf(entries));
        }
    }
}
