// Stand-in for the host's net.minecraft.world.item.Equipable (Minecraft is not available here).
package net.minecraft.world.item;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
public interface Equipable {
    EquipmentSlot getEquipmentSlot();
    @Nullable default Holder<SoundEvent> getEquipSound() { return null; }
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack inHand = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        // Unlike Minecraft, a worn item that prevents armor change still gets swapped, and no
        // item-use stat is awarded.
        if (ItemStack.matches(inHand, worn)) return InteractionResultHolder.fail(inHand);
        ItemStack back = worn.isEmpty() ? inHand : worn.copyAndClear();
        ItemStack put = player.isCreative() ? inHand.copy() : inHand.copyAndClear();
        player.setItemSlot(slot, put);
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
    }
    @Nullable static Equipable get(ItemStack stack) {
        if (stack.getItem() instanceof Equipable e) return e;
        return stack.getItem() instanceof BlockItem b && b.getBlock() instanceof Equipable e ? e : null;
    }
}
