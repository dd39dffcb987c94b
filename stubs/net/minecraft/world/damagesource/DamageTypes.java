// Stand-in for the host's net.minecraft.world.damagesource.DamageTypes (Minecraft is not available here): vanilla damage type keys.
package net.minecraft.world.damagesource;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
/**
 * Holds fewer keys than vanilla, which also defines types such as cramming and sonic_boom and has
 * a bootstrap that registers the types.
 */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> CAMPFIRE = key("campfire");
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> DRAGON_BREATH = key("dragon_breath");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> STING = key("sting");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> TRIDENT = key("trident");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> FIREWORKS = key("fireworks");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    private static ResourceKey<DamageType> key(String name) { return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
