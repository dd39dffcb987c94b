// Stand-in for the host's net.minecraft.world.entity.monster.Blaze (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class Blaze extends Monster {
    public Blaze(EntityType<? extends Blaze> t, Level l) { super(t, l); }
}
