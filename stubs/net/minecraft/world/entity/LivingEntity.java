// Stand-in for the host's net.minecraft.world.entity.LivingEntity (Minecraft is not available here): real health, damage with armour/absorption and NeoForge's damage events, effects, attributes, equipment, item use.
package net.minecraft.world.entity;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.*;
public abstract class LivingEntity extends Entity {
    protected static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class), lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int hurtTime, hurtDuration, deathTime, swingTime;
    public float xxa, yya, zza;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, attackAnim, oAttackAnim;
    public boolean swinging;
    public InteractionHand swingingArm;
    protected boolean dead;
    protected float lastHurt;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    protected Player lastHurtByPlayer;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int autoSpinAttackTicks;
    private BlockPos sleepingPos;
    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = DefaultAttributes.getSupplier(type);
        // When no attribute supplier is registered for the type, this stub falls back to a
        // built-in attribute set; Minecraft has no such fallback.
        attributes = new AttributeMap(s != null ? s : (this instanceof Player ? Player.createAttributes() : createLivingAttributes()).build());
        setHealth(getMaxHealth());
        yHeadRot = yBodyRot = getYRot();
    }
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
            .add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER)
            .add(Attributes.JUMP_STRENGTH).add(Attributes.OXYGEN_BONUS).add(Attributes.WATER_MOVEMENT_EFFICIENCY).add(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(DATA_HEALTH_ID, 1.0f); }
    // attributes
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> a) { return attributes.getInstance(a); }
    public double getAttributeValue(Holder<Attribute> a) { return attributes.getValue(a); }
    // health
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float h) { entityData.set(DATA_HEALTH_ID, Math.max(0f, Math.min(h, getMaxHealth()))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * No LivingHealEvent is posted here, unlike NeoForge, where listeners can change or cancel the
     * heal.
     */
    public void heal(float amount) { float h = getHealth(); if (h > 0) setHealth(h + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0f; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0f; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float a) { absorptionAmount = Math.max(0f, Math.min(a, getMaxAbsorption())); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getScale() { AttributeInstance i = getAttribute(Attributes.SCALE); return i == null ? 1f : (float) i.getValue(); }
    public boolean isBaby() { return false; }
    public boolean hasInfiniteMaterials() { return false; }
    public boolean canBreatheUnderwater() { return false; }
    public boolean attackable() { return true; }
    public boolean hasLineOfSight(Entity e) {
        if (e.level() != level()) return false;
        net.minecraft.world.phys.Vec3 from = getEyePosition(), to = new net.minecraft.world.phys.Vec3(e.getX(), e.getEyeY(), e.getZ());
        return to.distanceTo(from) <= 128 && level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    // damage
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, this stub has no shield blocking, no knockback of the target and no
        // totem check before death.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer c = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, c)).isCanceled()) return false;
        amount = c.getNewDamage();
        if (amount <= 0) return false;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            c.setNewDamage(amount - lastHurt);
            actuallyHurt(c);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(c);
            hurtDuration = 10; hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity l) setLastHurtByMob(l);
        if (attacker instanceof Player p) lastHurtByPlayer = p;
        if (isDeadOrDying()) die(source);
        return true;
    }
    protected void actuallyHurt(DamageContainer c) {
        DamageSource s = c.getSource();
        float d = c.getNewDamage();
        if (!s.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue(), tough = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float f = 2f + tough / 4f, eff = Math.max(armor - d / f, armor * 0.2f);
            d = d * (1f - Math.min(eff, 20f) / 25f);
        }
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        // Minecraft also reduces damage by enchantment protection; this stub skips that step.
        if (res != null && !s.is(DamageTypeTags.BYPASSES_RESISTANCE)) d = Math.max(d * (25 - (res.getAmplifier() + 1) * 5) / 25f, 0f);
        if (!s.is(DamageTypeTags.BYPASSES_ARMOR)) hurtArmor(s, c.getNewDamage());
        c.setNewDamage(d);
        d = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, c)).getContainer().getNewDamage();
        if (d <= 0) return;
        float absorbed = Math.min(d, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float health = d - absorbed;
        if (health > 0) setHealth(getHealth() - health);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, c));
    }
    /**
     * Only marks the entity dead and sets its pose; unlike Minecraft, no loot, experience or kill
     * credit is handed out.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) { if (getHealth() <= 0) setHealth(1f); return; }
        dead = true;
        setPose(Pose.DYING);
    }
    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent ev = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (ev.isCanceled()) return false;
        int dmg = (int) Math.ceil((ev.getDistance() - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * ev.getDamageMultiplier() * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        resetFallDistance();
        if (dmg <= 0) return false;
        hurt(source, dmg);
        return true;
    }
    protected void hurtArmor(DamageSource s, float damage) {}
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; }
    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }
    /**
     * No LivingKnockBackEvent is posted here, so listeners cannot change or cancel knockback as
     * they can in NeoForge.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        net.minecraft.world.phys.Vec3 v = getDeltaMovement(), k = new net.minecraft.world.phys.Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - k.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - k.z);
    }
    // ticking
    @Override public void tick() { super.tick(); aiStep(); }
    @Override public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
        else if (!level().isClientSide) tickBreath();
        if (!level().isClientSide) detectEquipmentUpdates();
        if (isSleeping() && !level().isClientSide && !NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent(this, false)).mayContinueSleeping()) stopSleeping();
        tickEffects();
        if (autoSpinAttackTicks > 0) autoSpinAttackTicks--;
        if (isUsingItem()) updatingUsingItem();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
    }
    /**
     * Empty in this stub, so entities never move or jump through it, unlike Minecraft, where
     * aiStep drives travel.
     */
    public void aiStep() {}
    protected void tickBreath() {
        boolean can = canBreatheUnderwater() || !isEyeInFluid(net.minecraft.tags.FluidTags.WATER) || hasEffect(MobEffects.WATER_BREATHING) || this instanceof Player p && p.getAbilities().invulnerable;
        LivingBreatheEvent ev = NeoForge.EVENT_BUS.post(new LivingBreatheEvent(this, can, 1, 4));
        if (!ev.canBreathe()) {
            setAirSupply(getAirSupply() - ev.getConsumeAirAmount());
            if (getAirSupply() <= -20) { setAirSupply(0); hurt(damageSources().drown(), 2f); }
        } else if (ev.canRefillAir() && getAirSupply() < getMaxAirSupply()) setAirSupply(Math.min(getAirSupply() + ev.getRefillAirAmount(), getMaxAirSupply()));
    }
    public void take(Entity e, int count) {}
    protected void tickDeath() { if (++deathTime >= 20 && !isRemoved() && !(this instanceof Player)) remove(RemovalReason.KILLED); }
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) { MobEffectInstance e = it.next(); if (!e.tick()) it.remove(); }
    }
    // effects
    public boolean addEffect(MobEffectInstance e) { return addEffect(e, null); }
    /**
     * No MobEffectEvent.Added is posted and effect attribute modifiers are never applied here,
     * unlike NeoForge.
     */
    public boolean addEffect(MobEffectInstance e, Entity source) {
        if (!canBeAffected(e)) return false;
        MobEffectEvent.Applicable ev = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, e, source));
        if (ev.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        MobEffectInstance old = activeEffects.get(e.getEffect());
        if (old == null) { activeEffects.put(e.getEffect(), new MobEffectInstance(e)); return true; }
        return old.update(e);
    }
    public boolean canBeAffected(MobEffectInstance e) { return true; }
    public boolean hasEffect(Holder<MobEffect> e) { return activeEffects.containsKey(e); }
    public MobEffectInstance getEffect(Holder<MobEffect> e) { return activeEffects.get(e); }
    /**
     * Removes the effect without posting MobEffectEvent.Remove, so listeners cannot cancel the
     * removal as they can in NeoForge.
     */
    public boolean removeEffect(Holder<MobEffect> e) { return activeEffects.remove(e) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    // equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        equipment.put(slot, stack);
        onEquipItem(slot, old, stack);
    }
    protected void onEquipItem(EquipmentSlot slot, ItemStack from, ItemStack to) {}
    /** Each server tick: equipment that changed swaps its attribute modifiers and posts LivingEquipmentChangeEvent. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(s, ItemStack.EMPTY), now = getItemBySlot(s);
            if (ItemStack.matches(old, now)) continue;
            old.forEachModifier(s, (a, m) -> { AttributeInstance i = getAttribute(a); if (i != null) i.removeModifier(m.id()); });
            now.forEachModifier(s, (a, m) -> { AttributeInstance i = getAttribute(a); if (i != null) { i.removeModifier(m.id()); i.addTransientModifier(m); } });
            lastEquipment.put(s, now.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, s, old, now));
        }
    }
    public Iterable<ItemStack> getArmorSlots() { List<ItemStack> l = new ArrayList<>(); for (EquipmentSlot s : EquipmentSlot.values()) if (s.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) l.add(getItemBySlot(s)); return l; }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {}
    public static EquipmentSlot getSlotForHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    public ItemStack eat(Level level, ItemStack stack, net.minecraft.world.food.FoodProperties food) { stack.consume(1, this); return stack; }
    // item use
    public void startUsingItem(InteractionHand hand) {
        // No LivingEntityUseItemEvent is posted at start, tick, finish or stop anywhere in this
        // stub, so listeners cannot change durations or results as they can in NeoForge.
        ItemStack s = getItemInHand(hand);
        if (s.isEmpty() || isUsingItem()) return;
        useItem = s; useItemRemaining = s.getUseDuration(this); usedHand = hand;
    }
    protected void updatingUsingItem() {
        if (!ItemStack.isSameItem(getItemInHand(usedHand), useItem)) { stopUsingItem(); return; }
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0) completeUsingItem();
    }
    protected void completeUsingItem() {
        ItemStack r = useItem.finishUsingItem(level(), this);
        if (r != useItem) setItemInHand(usedHand, r);
        stopUsingItem();
    }
    public void releaseUsingItem() { if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining); stopUsingItem(); }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * Restarts the swing on every call and ignores send; Minecraft skips the restart while a swing
     * is under half done and broadcasts it from the server.
     */
    public void swing(InteractionHand hand, boolean send) { swinging = true; swingingArm = hand; swingTime = 0; }
    /**
     * Ignores partial; Minecraft blends oAttackAnim toward attackAnim by it.
     */
    public float getAttackAnim(float partial) { return attackAnim; }
    /**
     * Only the tick count is kept; unlike Minecraft, which stores damage and stack for the spin
     * hit, both are ignored here.
     */
    public void startAutoSpinAttack(int ticks, float damage, ItemStack stack) { autoSpinAttackTicks = ticks; }
    public boolean isAutoSpinAttack() { return autoSpinAttackTicks > 0; }
    public boolean isFallFlying() { return false; }
    public boolean onClimbable() { return false; }
    public boolean isSleeping() { return sleepingPos != null; }
    /**
     * The bed block is not marked occupied here, unlike Minecraft.
     */
    public void startSleeping(BlockPos pos) { sleepingPos = pos; setPose(Pose.SLEEPING); setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5); setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO); }
    /**
     * Unlike Minecraft, this stub does not move the entity to a stand-up spot beside the bed.
     */
    public void stopSleeping() { sleepingPos = null; setPose(Pose.STANDING); }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float r) { yHeadRot = r; }
    @Override public void setYBodyRot(float r) { yBodyRot = r; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
    // save/load
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Active effects, attributes and equipment are not saved here, unlike Minecraft's
        // LivingEntity.
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
    }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        absorptionAmount = tag.getFloat("AbsorptionAmount");
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
