// Stand-in for the host's net.minecraft.world.entity.monster.Guardian (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class Guardian extends Monster {
    public Guardian(EntityType<? extends Guardian> t, Level l) { super(t, l); }
}
