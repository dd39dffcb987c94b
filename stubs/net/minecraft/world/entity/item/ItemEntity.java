// Stand-in for the host's net.minecraft.world.entity.item.ItemEntity (Minecraft is not available here): real stack, pickup delay, lifetime, player pickup.
package net.minecraft.world.entity.item;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    public static final int INFINITE_PICKUP_DELAY = 32767;
    private int age, pickupDelay, health = 5;
    public int lifespan = 6000;
    private UUID thrower, target;
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { this(level, x, y, z, stack, 0, 0.2, 0); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { b.define(DATA_ITEM, ItemStack.EMPTY); }
    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack s) { entityData.set(DATA_ITEM, s); }
    @Override
    public void tick() {
        // Unlike the game, this tick does not merge the stack with nearby item entities.
        if (getItem().getItem().onEntityItemUpdate(getItem(), this)) return;
        if (getItem().isEmpty()) { discard(); return; }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (age != -32768) age++;
        if (!level().isClientSide && age >= lifespan) discard();
    }
    public void playerTouch(Player p) {
        if (level().isClientSide || pickupDelay > 0 || target != null && !target.equals(p.getUUID())) return;
        ItemStack s = getItem();
        int before = s.getCount();
        // Unlike the game, a pickup here awards no pickup statistic.
        if (p.getInventory().add(s)) { p.take(this, before); if (s.isEmpty()) discard(); }
        else if (s.getCount() < before) setItem(s);
    }
    @Override public boolean hurt(DamageSource s, float amount) {
        // The stack's own resistance to the damage source is not checked here, so fire-resistant
        // items are hurt too, unlike the game.
        if (isInvulnerableTo(s) || level().isClientSide) return false;
        health -= (int) amount;
        if (health <= 0) discard();
        return true;
    }
    public int getAge() { return age; }
    public void setPickUpDelay(int t) { pickupDelay = t; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setNeverPickUp() { pickupDelay = INFINITE_PICKUP_DELAY; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setUnlimitedLifetime() { age = -32768; }
    public void setExtendedLifetime() { age = -6000; }
    public void makeFakeItem() { setNeverPickUp(); age = lifespan - 1; }
    public void setThrower(Entity e) { thrower = e == null ? null : e.getUUID(); }
    public void setTarget(UUID u) { target = u; }
    public UUID getTarget() { return target; }
    public Entity getOwner() { return thrower == null ? null : level().getPlayerByUUID(thrower); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health); tag.putShort("Age", (short) age); tag.putShort("PickupDelay", (short) pickupDelay); tag.putInt("Lifespan", lifespan);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(level().registryAccess()));
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health"); age = tag.getShort("Age"); pickupDelay = tag.getShort("PickupDelay"); if (tag.contains("Lifespan")) lifespan = tag.getInt("Lifespan");
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        if (tag.contains("Item")) setItem(ItemStack.parse(level().registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY));
        if (getItem().isEmpty()) discard();
    }
}
