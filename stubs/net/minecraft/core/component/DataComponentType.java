// Stand-in for Minecraft 1.21.11's DataComponentType: the key of one item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
