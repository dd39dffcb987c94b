// Stand-in for the host's top.theillusivec4.curios.api.SlotResult (Curios is not available here): a found curio and its slot.
package top.theillusivec4.curios.api;
import net.minecraft.world.item.ItemStack;
public record SlotResult(SlotContext slotContext, ItemStack stack) {}
