// Stand-in for Minecraft 1.21.11's LootTable (with NeoForge's addPool and Fabric API's
// pool(LootPool)): its pools.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public static Builder lootTable() {
        return new Builder();
    }

    /**
     * Accepts duplicate pool names, unlike NeoForge, which throws on those.
     */
    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    public List<LootPool> getPools() {
        return pools;
    }

    public static class Builder {
        private final LootTable table = new LootTable();

        public Builder pool(LootPool pool) {
            table.addPool(pool);
            return this;
        }

        public LootTable build() {
            return table;
        }
    }
}
