// Stand-in for the host's net.minecraft.client.renderer.item.ItemProperties (Minecraft is not available here): records the item property functions registered.
package net.minecraft.client.renderer.item;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
public class ItemProperties {
    public static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();
    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) { PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property); return property; }
    /**
     * Only per-item entries are searched; Minecraft also checks properties shared by all items.
     */
    public static ItemPropertyFunction getProperty(net.minecraft.world.item.ItemStack stack, ResourceLocation name) { return PROPERTIES.getOrDefault(stack.getItem(), Map.of()).get(name); }
}
