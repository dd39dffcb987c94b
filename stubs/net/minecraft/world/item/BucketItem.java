// Stand-in for the host's net.minecraft.world.item.BucketItem (Minecraft is not available here).
package net.minecraft.world.item;
import net.minecraft.world.level.material.Fluid;
public class BucketItem extends Item {
    private final Fluid content;
    public BucketItem(Fluid content, Properties properties) { super(properties); this.content = content; }
    public Fluid getFluid() { return content; }
}
