// Stand-in for the host's net.minecraft.world.level.block.LevelEvent (Minecraft is not available here): level event ids.
package net.minecraft.world.level.block;
public class LevelEvent {
    public static final int SOUND_DISPENSER_DISPENSE = 1000, PARTICLES_SHOOT = 2000, PARTICLES_DESTROY_BLOCK = 2001, PARTICLES_EYE_OF_ENDER_DEATH = 2003, PARTICLES_MOBBLOCK_SPAWN = 2004, PARTICLES_AND_SOUND_PLANT_GROWTH = 1505;
}
