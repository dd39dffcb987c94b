// Stand-in for the host's net.minecraft.world.entity.monster.piglin.AbstractPiglin (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster.piglin;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Monster;
public abstract class AbstractPiglin extends Monster {
    protected AbstractPiglin(EntityType<? extends AbstractPiglin> t, Level l) { super(t, l); }
}
