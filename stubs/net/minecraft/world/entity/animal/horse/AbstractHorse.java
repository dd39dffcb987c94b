// Stand-in for the host's net.minecraft.world.entity.animal.horse.AbstractHorse (Minecraft is not available here): identity only.
package net.minecraft.world.entity.animal.horse;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.animal.Animal;
public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> t, Level l) { super(t, l); }
    @Override public AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, AgeableMob other) { return null; }
}
