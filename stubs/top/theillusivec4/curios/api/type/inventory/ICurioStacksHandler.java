// Stand-in for the host's top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler (Curios is not available here): the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
public interface ICurioStacksHandler {
    IItemHandlerModifiable getStacks();
    int getSlots(); }
