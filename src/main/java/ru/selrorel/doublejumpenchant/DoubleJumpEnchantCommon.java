/*
 * Constants shared across the mod: MOD_ID and ENCHANTMENT_NAME together form the enchantment's
 * registry id, and MAX_SUPPORTED_LEVEL caps how many levels the config can define.
 */
package ru.selrorel.doublejumpenchant;

public final class DoubleJumpEnchantCommon {

    public static final String MOD_ID = "doublejumpenchant";
    public static final String MOD_NAME = "DoubleJumpEnchant";
    public static final String ENCHANTMENT_NAME = "double_jump";
    public static final int MAX_SUPPORTED_LEVEL = 10;

    private DoubleJumpEnchantCommon() {
    }
}
