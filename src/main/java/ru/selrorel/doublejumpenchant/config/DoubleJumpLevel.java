/*
 * One configured level number paired with its jump boost.
 */
package ru.selrorel.doublejumpenchant.config;

public record DoubleJumpLevel(int level, double boost) {
}
