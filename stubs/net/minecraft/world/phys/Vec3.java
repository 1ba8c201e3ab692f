// Stand-in for Minecraft 1.21.11's Vec3: an immutable 3D vector.
package net.minecraft.world.phys;

import java.util.Locale;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public Vec3 normalize() {
        double length = Math.sqrt(lengthSqr());
        // Only zero length gives ZERO; Minecraft's also does for tiny lengths.
        return length == 0.0D ? ZERO : new Vec3(x / length, y / length, z / length);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f)", x, y, z);
    }
}
