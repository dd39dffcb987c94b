// Stand-in for the host's net.minecraft.world.entity.monster.Ghast (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class Ghast extends Mob implements Enemy {
    public Ghast(EntityType<? extends Ghast> t, Level l) { super(t, l); }
}
