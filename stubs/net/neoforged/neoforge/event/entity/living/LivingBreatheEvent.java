// Stand-in for the host's net.neoforged.neoforge.event.entity.living.LivingBreatheEvent (NeoForge is not available here): whether an entity breathes this tick and air amounts, mutable.
package net.neoforged.neoforge.event.entity.living;
import net.minecraft.world.entity.LivingEntity;
public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe, canRefillAir; private int consumeAirAmount, refillAirAmount;
    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) { super(entity); this.canBreathe = canBreathe; this.canRefillAir = canBreathe; this.consumeAirAmount = consumeAirAmount; this.refillAirAmount = refillAirAmount; }
    public boolean canBreathe() { return canBreathe; }
    public void setCanBreathe(boolean v) { canBreathe = v; }
    public boolean canRefillAir() { return canRefillAir; }
    public void setCanRefillAir(boolean v) { canRefillAir = v; }
    public int getConsumeAirAmount() { return consumeAirAmount; }
    public void setConsumeAirAmount(int v) { consumeAirAmount = Math.max(0, v); }
    public int getRefillAirAmount() { return refillAirAmount; }
    public void setRefillAirAmount(int v) { refillAirAmount = Math.max(0, v); } }
