// Stand-in for the host's net.minecraft.world.item.enchantment.EnchantmentEffectComponents (Minecraft is not available here).
package net.minecraft.world.item.enchantment;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.Unit;
public class EnchantmentEffectComponents {
    public static final DataComponentType<Unit> PREVENT_ARMOR_CHANGE = DataComponentType.<Unit>builder().build();
    public static final DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = DataComponentType.<Unit>builder().build();
}
