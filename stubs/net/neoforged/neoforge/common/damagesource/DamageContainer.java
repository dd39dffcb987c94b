// Stand-in for the host's net.neoforged.neoforge.common.damagesource.DamageContainer (NeoForge is not available here): one damage instance's amounts and reductions, mutable by events.
package net.neoforged.neoforge.common.damagesource;
import java.util.EnumMap;
import net.minecraft.world.damagesource.DamageSource;
public class DamageContainer {
    public enum Reduction { ARMOR, ENCHANTMENTS, MOB_EFFECTS, ABSORPTION, INVULNERABILITY }
    private final DamageSource source; private final float originalDamage; private float newDamage;
    private final EnumMap<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private float blockedDamage; private int invulnerabilityTicksAfterAttack = 20;
    public DamageContainer(DamageSource source, float originalDamage) { this.source = source; this.originalDamage = originalDamage; this.newDamage = originalDamage; }
    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float v) { newDamage = v; }
    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0f); }
    public void setReduction(Reduction type, float v) { reductions.put(type, v); }
    public float getBlockedDamage() { return blockedDamage; }
    public void setBlockedDamage(float v) { blockedDamage = v; }
    public int getPostAttackInvulnerabilityTicks() { return invulnerabilityTicksAfterAttack; }
    public void setPostAttackInvulnerabilityTicks(int ticks) { invulnerabilityTicksAfterAttack = ticks; } }
