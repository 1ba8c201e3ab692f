// Stand-in for Minecraft 1.21.11's Item: a named item type.
package net.minecraft.world.item;

public record Item(String name) {
}
