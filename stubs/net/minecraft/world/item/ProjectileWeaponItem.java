// Stand-in for the host's net.minecraft.world.item.ProjectileWeaponItem (Minecraft is not available here).
package net.minecraft.world.item;
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) { super(properties); }
    public abstract int getDefaultProjectileRange();
}
