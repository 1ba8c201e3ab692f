// Stand-in for Minecraft 1.21.11's UniformGenerator number provider.
package net.minecraft.world.level.storage.loot.providers.number;

public record UniformGenerator(float min, float max) {

    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(min, max);
    }
}
