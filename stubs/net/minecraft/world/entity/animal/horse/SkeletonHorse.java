// Stand-in for the host's net.minecraft.world.entity.animal.horse.SkeletonHorse (Minecraft is not available here): identity only.
package net.minecraft.world.entity.animal.horse;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class SkeletonHorse extends AbstractHorse {
    public SkeletonHorse(EntityType<? extends SkeletonHorse> t, Level l) { super(t, l); }
    public boolean isTrap() { return false; }
}
