// Stand-in for the host's net.minecraft.world.entity.Entity (Minecraft is not available here): real position, motion, synched/persistent data, save/load, riding, removal, teleport.
package net.minecraft.world.entity;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
public abstract class Entity implements net.minecraft.network.syncher.SyncedDataHolder {
    private static int nextId;
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    public int tickCount;
    protected boolean onGround;
    public boolean hurtMarked, noPhysics, horizontalCollision, verticalCollision;
    public float fallDistance;
    public int invulnerableTime;
    private int remainingFireTicks, ticksFrozen;
    /**
     * Plain fields here; vanilla keeps sneaking, sprinting and invisibility as bits of the synched
     * shared flags, so they reach clients.
     */
    private boolean invulnerable, shiftKey, sprinting, invisible;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private EntityDimensions dimensions;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private Pose pose = Pose.STANDING;
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        b.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        b.define(DATA_NO_GRAVITY, false);
        defineSynchedData(b);
        this.entityData = b.build();
        setPos(0, 0, 0);
    }
    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}
    public SynchedEntityData getEntityData() { return entityData; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void tick() { baseTick(); }
    /**
     * Covers only lava, burning and water quenching; vanilla's baseTick also does fluid pushing,
     * freezing, portals and below-world removal.
     */
    public void baseTick() {
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (level != null && !level.isClientSide) {
            if (isInLava() && !fireImmune()) { igniteForSeconds(15f); hurt(damageSources().lava(), 4f); }
            if (remainingFireTicks > 0) { if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4); else if (remainingFireTicks % 20 == 0 && !isInLava()) hurt(damageSources().onFire(), 1f); }
            if (isInWater() && remainingFireTicks > 0) remainingFireTicks = 0;
        }
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
    }
    // position
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double f) { return position.x + getBbWidth() * f; }
    public double getZ(double f) { return position.z + getBbWidth() * f; }
    public double getY(double f) { return position.y + getBbHeight() * f; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); bb = dimensions.makeBoundingBox(position); }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public void setPosRaw(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); xo = xOld = x; yo = yOld = y; zo = zOld = z; yRotO = yRot; xRotO = xRot; }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 v) { moveTo(v.x, v.y, v.z); }
    public void moveTo(BlockPos p, float yRot, float xRot) { moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yRot, xRot); }
    /**
     * Just offsets the position, ignoring the mover type, collisions, step-up and ground state
     * that vanilla's move resolves.
     */
    public void move(MoverType t, Vec3 d) { if (!d.equals(Vec3.ZERO)) setPos(getX() + d.x, getY() + d.y, getZ() + d.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }
    /**
     * Ignores the relative set and always returns true; vanilla moves a non-player entity across
     * levels by spawning a copy and removing this one.
     */
    public boolean teleportTo(ServerLevel dest, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        if (dest != level) changeLevel(dest);
        moveTo(x, y, z, yRot, xRot);
        return true;
    }
    protected void changeLevel(Level dest) {
        if (level != null) level.removeEntityForTransfer(this);
        level = dest;
        removalReason = null;
        dest.addFreshEntity(this);
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    /**
     * Empty, unlike vanilla, which pushes the two entities apart.
     */
    public void push(Entity e) {}
    public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(getYRot()); }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * Stores any value, unlike vanilla, which refuses non-finite rotations.
     */
    public void setYRot(float r) { yRot = r; }
    public void setXRot(float r) { xRot = r; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float r) {}
    public void setYBodyRot(float r) {}
    /**
     * The partial tick is ignored here and in the eye and view methods below, where vanilla
     * interpolates.
     */
    public float getViewYRot(float partial) { return yRot; }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float partial) { return getLookAngle(); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * Mth.DEG_TO_RAD, g = -yRot * Mth.DEG_TO_RAD;
        float h = Mth.cos(g), i = Mth.sin(g), j = Mth.cos(f), k = Mth.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partial) { return getEyePosition(); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    /**
     * The pose is ignored, unlike vanilla, which reads the eye height of that pose's dimensions.
     */
    public float getEyeHeight(Pose p) { return getEyeHeight(); }
    public Vec3 getPosition(float partial) { return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ())); }
    // size
    public EntityDimensions getDimensions(Pose p) { return dimensions; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public AABB getBoundingBox() { return bb; }
    public AABB getBoundingBoxForCulling() { return bb; }
    public Pose getPose() { return pose; }
    public void setPose(Pose p) { pose = p; }
    /**
     * A fixed limit of 16384, 128 blocks squared, where vanilla scales 64 blocks by the bounding
     * box size and view scale.
     */
    public boolean shouldRenderAtSqrDistance(double d) { return d < 64 * 64 * 4; }
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isPushable() { return false; }
    // distance
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public boolean closerThan(Entity e, double d) { return distanceToSqr(e) < d * d; }
    // state flags
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    public boolean isShiftKeyDown() { return shiftKey; }
    public void setShiftKeyDown(boolean b) { shiftKey = b; }
    public boolean isCrouching() { return shiftKey; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean b) { sprinting = b; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean b) { invisible = b; }
    public boolean isNoGravity() { return entityData.get(DATA_NO_GRAVITY); }
    public void setNoGravity(boolean b) { entityData.set(DATA_NO_GRAVITY, b); }
    public double getGravity() { return 0.0; }
    public boolean isInWater() { return isInFluid(net.minecraft.tags.FluidTags.WATER); }
    public boolean isInLava() { return isInFluid(net.minecraft.tags.FluidTags.LAVA); }
    public boolean isUnderWater() { return isEyeInFluid(net.minecraft.tags.FluidTags.WATER); }
    public boolean isInWaterOrRain() { return isInWater(); }
    public boolean isInWaterRainOrBubble() { return isInWater(); }
    private int airSupply = 300;
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int a) { airSupply = a; }
    public int getMaxAirSupply() { return 300; }
    public boolean isEyeInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> t) { return level != null && level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(t); }
    public boolean isInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> t) { return level != null && (level.getFluidState(blockPosition()).is(t) || level.getFluidState(BlockPos.containing(getX(), getY() + getBbHeight() / 2, getZ())).is(t)); }
    public boolean isSpectator() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean b) { invulnerable = b; }
    public boolean isInvulnerableTo(DamageSource s) { return isRemoved() || invulnerable && !s.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && !s.isCreativePlayer() || s.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune(); }
    public boolean fireImmune() { return type.fireImmune(); }
    // fire / freeze
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public void igniteForSeconds(float s) { igniteForTicks(Mth.floor(s * 20)); }
    public void igniteForTicks(int t) { if (remainingFireTicks < t) remainingFireTicks = t; }
    public void clearFire() { remainingFireTicks = 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int t) { ticksFrozen = t; }
    public void resetFallDistance() { fallDistance = 0; }
    // lifecycle
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason r) { setRemoved(r); }
    /**
     * Riding stops for every reason here and no level callback runs; vanilla stops riding only for
     * reasons that destroy.
     */
    public void setRemoved(RemovalReason r) { if (removalReason == null) removalReason = r; ejectPassengers(); stopRiding(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void onAddedToLevel() {}
    public void onClientRemoval() {}
    // data
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String t) { return tags.size() < 1024 && tags.add(t); }
    public boolean removeTag(String t) { return tags.remove(t); }
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Keys differ from vanilla's Pos, Motion and Rotation lists, so these saves don't match
        // vanilla data.
        tag.putDouble("X", getX()); tag.putDouble("Y", getY()); tag.putDouble("Z", getZ());
        tag.putFloat("YRot", yRot); tag.putFloat("XRot", xRot);
        tag.putDouble("MX", deltaMovement.x); tag.putDouble("MY", deltaMovement.y); tag.putDouble("MZ", deltaMovement.z);
        tag.putUUID("UUID", uuid);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", isNoGravity());
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        if (!tags.isEmpty()) { CompoundTag t = new CompoundTag(); int i = 0; for (String s : tags) t.putString(String.valueOf(i++), s); tag.put("Tags", t); }
        addAdditionalSaveData(tag);
        return tag;
    }
    /**
     * Any removed entity is refused here; vanilla refuses passengers and only removal reasons that
     * should not save.
     */
    public boolean save(CompoundTag tag) { if (isRemoved()) return false; tag.putString("id", EntityType.getKey(type).toString()); saveWithoutId(tag); return true; }
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        yRot = tag.getFloat("YRot"); xRot = tag.getFloat("XRot");
        deltaMovement = new Vec3(tag.getDouble("MX"), tag.getDouble("MY"), tag.getDouble("MZ"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        remainingFireTicks = tag.getInt("Fire");
        invulnerable = tag.getBoolean("Invulnerable");
        setNoGravity(tag.getBoolean("NoGravity"));
        // The name is read back as literal text, losing formatting that vanilla keeps by storing
        // JSON.
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        tags.clear();
        if (tag.contains("Tags")) { CompoundTag t = tag.getCompound("Tags"); for (String k : t.getAllKeys()) tags.add(t.getString(k)); }
        readAdditionalSaveData(tag);
    }
    // names
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component c) { customName = c; }
    public String getScoreboardName() { return uuid.toString(); }
    public PlayerTeam getTeam() { return level == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public boolean isAlliedTo(Entity e) { PlayerTeam t = getTeam(); return t != null && t == e.getTeam(); }
    // riding
    public boolean startRiding(Entity v) { return startRiding(v, false); }
    /**
     * Ignores force and checks only self and current vehicle, unlike vanilla, which also asks both
     * entities whether riding is allowed and rejects loops.
     */
    public boolean startRiding(Entity v, boolean force) {
        if (v == this || v == vehicle) return false;
        if (vehicle != null) stopRiding();
        vehicle = v; v.passengers.add(this);
        return true;
    }
    public void stopRiding() { if (vehicle != null) { Entity v = vehicle; vehicle = null; v.passengers.remove(this); } }
    public void ejectPassengers() { for (Entity p : new ArrayList<>(passengers)) p.stopRiding(); }
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isPassengerOfSameVehicle(Entity e) { return vehicle != null && vehicle == e.vehicle; }
    // misc
    public void playSound(SoundEvent s, float volume, float pitch) {}
    public void playSound(SoundEvent s) {}
    /**
     * Always false, whereas vanilla compares against permission level 0, so level 0 passes there.
     */
    public boolean hasPermissions(int level) { return false; }
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player p, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
