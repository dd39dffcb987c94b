// Stand-in for the host's net.minecraft.world.entity.monster.Spider (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> t, Level l) { super(t, l); }
}
