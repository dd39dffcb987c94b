// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterColorHandlersEvent (NeoForge is not available here): records the item colours registered.
package net.neoforged.neoforge.client.event;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class Item extends RegisterColorHandlersEvent {
        public static final Map<net.minecraft.world.item.Item, ItemColor> COLORS = new LinkedHashMap<>();
        /**
         * Colours go into one static map shared by every event and never cleared, where the real
         * event hands them to the game's ItemColors.
         */
        public void register(ItemColor color, ItemLike... items) { for (ItemLike i : items) COLORS.put(i.asItem(), color); }
    }
}
