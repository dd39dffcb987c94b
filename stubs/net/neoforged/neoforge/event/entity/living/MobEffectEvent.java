// Stand-in for the host's net.neoforged.neoforge.event.entity.living.MobEffectEvent (NeoForge is not available here): effect events; Applicable decides whether an effect applies.
package net.neoforged.neoforge.event.entity.living;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;
public abstract class MobEffectEvent extends LivingEvent {
    @Nullable protected final MobEffectInstance effectInstance;
    protected MobEffectEvent(LivingEntity living, @Nullable MobEffectInstance effectInstance) { super(living); this.effectInstance = effectInstance; }
    @Nullable public MobEffectInstance getEffectInstance() { return effectInstance; }
    public static class Applicable extends MobEffectEvent {
        public enum Result { APPLY, DO_NOT_APPLY, DEFAULT }
        @Nullable protected final Entity source; protected Result result = Result.DEFAULT;
        public Applicable(LivingEntity living, MobEffectInstance effectInstance, @Nullable Entity source) { super(living, effectInstance); this.source = source; }
        @Override public MobEffectInstance getEffectInstance() { return super.getEffectInstance(); }
        public void setResult(Result result) { this.result = result; }
        public Result getResult() { return result; }
        /**
         * DEFAULT counts as applying here without the canBeAffected check on the entity that
         * NeoForge makes.
         */
        public boolean getApplicationResult() { return result != Result.DO_NOT_APPLY; }
        public boolean getApplicationResult(boolean vanilla) { return result == Result.APPLY || result == Result.DEFAULT && vanilla; }
        @Nullable public Entity getEffectSource() { return source; }
    } }
