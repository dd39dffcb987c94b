// Stand-in for the host's net.minecraft.world.entity.monster.Zombie (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> t, Level l) { super(t, l); }
}
