// Stand-in for the host's top.theillusivec4.curios.api.type.capability.ICuriosItemHandler (Curios is not available here): an entity's curio inventory.
package top.theillusivec4.curios.api.type.capability;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
public interface ICuriosItemHandler {
    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);
    List<SlotResult> findCurios(Predicate<ItemStack> filter);
    void setEquippedCurio(String identifier, int index, ItemStack stack); }
