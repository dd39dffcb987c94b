// Stand-in for the host's net.minecraft.world.entity.Mob (Minecraft is not available here): goals run each tick, target, spawn type, interaction hook.
package net.minecraft.world.entity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private LivingEntity target;
    private MobSpawnType spawnType;
    private boolean noAi, persistenceRequired;
    protected PathNavigation navigation;
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }
    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0).add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_KNOCKBACK);
    }
    @Override public void aiStep() { super.aiStep(); if (!noAi && !level().isClientSide && isAlive()) { targetSelector.tick(); goalSelector.tick(); navigation.tick(); customServerAiStep(); } }
    protected void customServerAiStep() {}
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) { target = t; }
    public MobSpawnType getSpawnType() { return spawnType; }
    public void setSpawnType(MobSpawnType t) { spawnType = t; }
    /**
     * Always false in this stub, unlike the game's Mob, which answers true while a leash holds the
     * mob.
     */
    public boolean isLeashed() { return false; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean b) { noAi = b; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    /**
     * Here a mob that requires persistence is never removed when far away, while the game's Mob
     * answers true and checks persistence separately when deciding on despawning.
     */
    public boolean removeWhenFarAway(double d) { return !persistenceRequired; }
    /**
     * Leads and spawn eggs used on the mob are not handled here, unlike the game's Mob, which
     * deals with them before mobInteract; this stub only rejects dead mobs and then calls
     * mobInteract.
     */
    @Override public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("PersistenceRequired", persistenceRequired); if (noAi) tag.putBoolean("NoAI", true); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); persistenceRequired = tag.getBoolean("PersistenceRequired"); noAi = tag.getBoolean("NoAI"); }
}
