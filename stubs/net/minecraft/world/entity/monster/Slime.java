// Stand-in for the host's net.minecraft.world.entity.monster.Slime (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class Slime extends Mob implements Enemy {
    public Slime(EntityType<? extends Slime> t, Level l) { super(t, l); }
}
