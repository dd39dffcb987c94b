// Stand-in for the host's net.minecraft.tags.DamageTypeTags (Minecraft is not available here): the vanilla tag keys the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Vanilla damage type tag keys only; this class adds no members to any of them.
 */
public final class DamageTypeTags {
    private DamageTypeTags() {}
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
