// Stand-in for the host's net.neoforged.neoforge.event.entity.living.LivingFallEvent (NeoForge is not available here): a fall with mutable distance and multiplier; cancellable.
package net.neoforged.neoforge.event.entity.living;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    private float distance, damageMultiplier;
    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) { super(entity); this.distance = distance; this.damageMultiplier = damageMultiplier; }
    public float getDistance() { return distance; }
    public void setDistance(float v) { distance = v; }
    public float getDamageMultiplier() { return damageMultiplier; }
    public void setDamageMultiplier(float v) { damageMultiplier = v; } }
