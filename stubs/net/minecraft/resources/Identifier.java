// Stand-in for Minecraft 1.21.11's Identifier: a namespace and a path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "chests/simple_dungeon" takes the minecraft namespace. */
    public static Identifier parse(String id) {
        // No character check here; the game's parse throws on an invalid id.
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
