// Stand-in for the host's net.minecraft.world.entity.monster.MagmaCube (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.EntityType;
public class MagmaCube extends Slime {
    public MagmaCube(EntityType<? extends MagmaCube> t, Level l) { super(t, l); }
}
