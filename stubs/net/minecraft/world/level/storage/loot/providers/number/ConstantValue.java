// Stand-in for Minecraft 1.21.11's ConstantValue number provider.
package net.minecraft.world.level.storage.loot.providers.number;

public record ConstantValue(float value) {

    public static ConstantValue exactly(float value) {
        return new ConstantValue(value);
    }
}
