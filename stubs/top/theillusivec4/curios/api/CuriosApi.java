// Stand-in for the host's top.theillusivec4.curios.api.CuriosApi (Curios is not available here): no curio slots exist here, so every entity has no curio inventory.
package top.theillusivec4.curios.api;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
public final class CuriosApi {
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) { return Optional.empty(); }
    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) { return false; } }
