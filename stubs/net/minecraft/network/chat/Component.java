// Stand-in for Minecraft 1.21.11's Component: plain text only.
package net.minecraft.network.chat;

public record Component(String getString) {

    public static Component literal(String text) {
        return new Component(text);
    }
}
