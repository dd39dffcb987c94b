// Stand-in for the host's net.minecraft.world.item.ShearsItem (Minecraft is not available here).
package net.minecraft.world.item;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
public class ShearsItem extends Item {
    public ShearsItem(Properties properties) { super(properties); }
    @Override public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return ability == ItemAbilities.SHEARS_DIG; }
}
