/*
 * A non-instantiable holder for a bootstrap entry point that does nothing.
 */
package ru.selrorel.doublejumpenchant.platform;

public final class FabricPlatformBootstrap {
    private FabricPlatformBootstrap() {
    }

    public static void bootstrap() {
    }
}
