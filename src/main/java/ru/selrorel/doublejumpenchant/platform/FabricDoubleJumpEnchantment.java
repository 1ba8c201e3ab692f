package ru.selrorel.doublejumpenchant.platform;

import net.minecraft.class_1304;
import net.minecraft.class_1886;
import net.minecraft.class_1887;

public final class FabricDoubleJumpEnchantment extends class_1887 {
  public FabricDoubleJumpEnchantment() {
    super(class_1887.class_1888.field_9090, class_1886.field_9079, new class_1304[]{class_1304.field_6166});
  }

  // Highest level this enchantment can reach
  public int method_8183() {
    return 10;
  }

  // Minimum enchanting power needed for the given level
  public int method_8182(int level) {
    // Level 1 needs 10 and each further level adds 12, so level 10 needs 118.
    return 10 + (level - 1) * 12;
  }

  // Maximum enchanting power accepted for the given level
  public int method_20742(int level) {
    // The accepted window is always 15 wide, e.g. level 1 spans 10 to 25.
    return this.method_8182(level) + 15;
  }
}
