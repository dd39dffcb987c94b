// Stand-in for the host's net.minecraft.world.entity.monster.ZombieVillager (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class ZombieVillager extends Zombie {
    public ZombieVillager(EntityType<? extends ZombieVillager> t, Level l) { super(t, l); }
    public boolean isConverting() { return false; }
}
