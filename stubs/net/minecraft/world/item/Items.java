// Stand-in for Minecraft 1.21.11's Items: the items the mod and its hosts use.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item ENCHANTED_BOOK = new Item("enchanted_book");
    public static final Item IRON_BOOTS = new Item("iron_boots");

    private Items() {
    }
}
