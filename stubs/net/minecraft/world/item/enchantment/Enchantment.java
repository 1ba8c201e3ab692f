// Stand-in for Minecraft 1.21.11's Enchantment: the definition read from its data file, with the
// level and linear cost values the game reads from it.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonObject;

public record Enchantment(JsonObject definition) {

    public int getMaxLevel() {
        return definition.get("max_level").getAsInt();
    }

    public int getMinCost(int level) {
        return linearCost(definition.getAsJsonObject("min_cost"), level);
    }

    public int getMaxCost(int level) {
        return linearCost(definition.getAsJsonObject("max_cost"), level);
    }

    private static int linearCost(JsonObject cost, int level) {
        return cost.get("base").getAsInt() + cost.get("per_level_above_first").getAsInt() * (level - 1);
    }
}
