// Stand-in for the host's net.neoforged.neoforge.event.entity.living.LivingDamageEvent (NeoForge is not available here): damage before (mutable) and after it is applied.
package net.neoforged.neoforge.event.entity.living;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
public abstract class LivingDamageEvent extends LivingEvent {
    protected final DamageContainer container;
    protected LivingDamageEvent(LivingEntity entity, DamageContainer container) { super(entity); this.container = container; }
    public DamageContainer getContainer() { return container; }
    public DamageSource getSource() { return container.getSource(); }
    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageContainer container) { super(entity, container); }
        public float getOriginalDamage() { return container.getOriginalDamage(); }
        public float getNewDamage() { return container.getNewDamage(); }
        public void setNewDamage(float v) { container.setNewDamage(v); }
    }
    /**
     * NeoForge's Post also reports shield damage and post-attack invulnerability ticks; this stub
     * snapshots only original, new and blocked damage.
     */
    public static class Post extends LivingDamageEvent {
        private final float originalDamage, newDamage, blockedDamage;
        public Post(LivingEntity entity, DamageContainer container) {
            super(entity, container);
            originalDamage = container.getOriginalDamage(); newDamage = container.getNewDamage(); blockedDamage = container.getBlockedDamage();
        }
        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
        public float getBlockedDamage() { return blockedDamage; }
        public float getReduction(DamageContainer.Reduction type) { return container.getReduction(type); }
    } }
