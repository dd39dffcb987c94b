// Stand-in for the host's net.minecraft.world.item.DyeItem (Minecraft is not available here).
package net.minecraft.world.item;
import java.util.EnumMap;
import java.util.Map;
/**
 * Unlike Minecraft's dye, it cannot recolor a sheep here.
 */
public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> ITEM_BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor dyeColor;
    public DyeItem(DyeColor color, Properties properties) { super(properties); this.dyeColor = color; ITEM_BY_COLOR.put(color, this); }
    public DyeColor getDyeColor() { return dyeColor; }
    public static DyeItem byColor(DyeColor color) { return ITEM_BY_COLOR.get(color); }
}
