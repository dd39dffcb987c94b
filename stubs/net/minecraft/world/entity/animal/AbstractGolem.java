// Stand-in for the host's net.minecraft.world.entity.animal.AbstractGolem (Minecraft is not available here): identity only.
package net.minecraft.world.entity.animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
public abstract class AbstractGolem extends PathfinderMob {
    protected AbstractGolem(EntityType<? extends AbstractGolem> t, Level l) { super(t, l); }
}
