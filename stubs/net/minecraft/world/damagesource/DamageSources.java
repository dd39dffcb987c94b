// Stand-in for the host's net.minecraft.world.damagesource.DamageSources (Minecraft is not available here): factory of sources over the vanilla damage types.
package net.minecraft.world.damagesource;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
public class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> TYPES = new HashMap<>();
    public DamageSources() {}
    /**
     * The registry access is ignored here, unlike vanilla, which looks its damage types up in that
     * registry.
     */
    public DamageSources(net.minecraft.core.RegistryAccess access) {}
    private static synchronized Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // Every key gets a static holder with its path as message id and exhaustion 0.1; vanilla
        // reads each type's own values from its registry.
        return TYPES.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.location().getPath(), 0.1f)));
    }
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(holder(key), direct, causing); }
    /**
     * A new source is built on each call here; vanilla returns one cached instance per such
     * method.
     */
    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource sting(LivingEntity e) { return source(DamageTypes.STING, e); }
    public DamageSource mobAttack(LivingEntity e) { return source(DamageTypes.MOB_ATTACK, e); }
    public DamageSource noAggroMobAttack(LivingEntity e) { return source(DamageTypes.MOB_ATTACK_NO_AGGRO, e); }
    public DamageSource playerAttack(Player p) { return source(DamageTypes.PLAYER_ATTACK, p); }
    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) { return source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
    public DamageSource thrown(Entity projectile, Entity owner) { return source(DamageTypes.THROWN, projectile, owner); }
    public DamageSource fireball(Entity fireball, Entity owner) { return source(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource thorns(Entity e) { return source(DamageTypes.THORNS, e); }
    public DamageSource explosion(Entity direct, Entity causing) { return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing); }
}
