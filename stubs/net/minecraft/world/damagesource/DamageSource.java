// Stand-in for the host's net.minecraft.world.damagesource.DamageSource (Minecraft is not available here): type, direct and causing entity, position.
package net.minecraft.world.damagesource;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
public class DamageSource {
    private static final Set<String> PROJECTILE = Set.of("arrow", "trident", "mob_projectile", "fireworks", "fireball", "unattributed_fireball", "wither_skull", "thrown", "wind_charge");
    private static final Set<String> FIRE = Set.of("in_fire", "campfire", "on_fire", "lava", "hot_floor", "lightning_bolt", "fireball", "unattributed_fireball");
    private static final Set<String> BYPASS_INVUL = Set.of("out_of_world", "generic_kill");
    private static final Set<String> BYPASS_ARMOR = Set.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border");
    private final Holder<DamageType> type;
    private final Entity causingEntity, directEntity;
    private final Vec3 damageSourcePosition;
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 pos) { this.type = type; this.directEntity = directEntity; this.causingEntity = causingEntity; this.damageSourcePosition = pos; }
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 pos) { this(type, null, null, pos); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }
    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean isDirect() { return causingEntity == directEntity; }
    public Vec3 getSourcePosition() { return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.position() : null; }
    public Vec3 sourcePositionRaw() { return damageSourcePosition; }
    public float getFoodExhaustion() { return type().exhaustion(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public boolean is(TagKey<DamageType> tag) {
        if (type.is(tag)) return true;
        String t = tag.location().getPath(), k = type.unwrapKey().map(x -> x.location().getPath()).orElse("");
        // When the holder is not bound to the tag, hard-coded name sets decide five vanilla tags,
        // matched on paths alone, whatever the namespace. Minecraft's DamageSource.is(TagKey)
        // consults only the holder.
        return switch (t) { case "is_projectile" -> PROJECTILE.contains(k); case "is_fire" -> FIRE.contains(k); case "bypasses_invulnerability" -> BYPASS_INVUL.contains(k); case "bypasses_armor" -> BYPASS_ARMOR.contains(k); case "bypasses_resistance" -> BYPASS_INVUL.contains(k); default -> false; };
    }
    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.getAbilities().instabuild; }
    /**
     * Always uses the plain death.attack.<msgId> key with the victim's name alone. Minecraft adds
     * the attacker's name and can switch to the .player or .item variants.
     */
    public net.minecraft.network.chat.Component getLocalizedDeathMessage(LivingEntity killed) { return net.minecraft.network.chat.Component.translatable("death.attack." + getMsgId(), killed.getDisplayName()); }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
