// Stand-in for the host's net.minecraft.world.entity.player.Player (Minecraft is not available here): real inventory, menus, abilities, XP formula, messages kept for the launcher and tests.
package net.minecraft.world.entity.player;
import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    protected final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    protected int containerCounter;
    /** Every system, client and overlay message sent to this player, oldest first (read by the launcher and tests). */
    public final List<Component> messages = new ArrayList<>();
    /** The extra data the last openMenu wrote for the client side (read position 0), or null. */
    public RegistryFriendlyByteBuf openMenuData;
    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0f);
    }
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1f).add(Attributes.ATTACK_SPEED).add(Attributes.LUCK)
            .add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE).add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.SUBMERGED_MINING_SPEED)
            .add(Attributes.SNEAKING_SPEED).add(Attributes.MINING_EFFICIENCY);
    }
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        if (isSleeping() && !level().isClientSide && level().isDay()) stopSleepInBed(false, true);
        // This stub ticks no hunger, unlike Minecraft, whose server player ticks its food data
        // each tick.
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
    @Override
    public void aiStep() {
        super.aiStep();
        inventory.tick();
        if (level().isClientSide || !isAlive() || isSpectator()) return;
        // Only items and experience orbs are touched here; Minecraft touches every nearby entity,
        // so arrows lying on the ground are never picked up in this stub.
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            if (e instanceof ItemEntity ie && !ie.isRemoved()) ie.playerTouch(this);
            else if (e instanceof ExperienceOrb o && !o.isRemoved()) o.playerTouch(this);
        }
    }
    @Override
    protected void hurtArmor(net.minecraft.world.damagesource.DamageSource s, float damage) {
        if (damage <= 0) return;
        int amount = (int) Math.max(1f, damage / 4f);
        java.util.EnumMap<EquipmentSlot, net.neoforged.neoforge.event.entity.living.ArmorHurtEvent.ArmorEntry> map = new java.util.EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack st = getItemBySlot(slot);
            if (!st.isEmpty() && st.getItem() instanceof net.minecraft.world.item.ArmorItem && !(s.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && st.has(net.minecraft.core.component.DataComponents.FIRE_RESISTANT))) map.put(slot, new net.neoforged.neoforge.event.entity.living.ArmorHurtEvent.ArmorEntry(st, amount));
        }
        if (map.isEmpty() || NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.ArmorHurtEvent(map, this)).isCanceled()) return;
        map.forEach((slot, e) -> { if (e.newDamage > 0) e.armorItemStack.hurtAndBreak((int) e.newDamage, this, slot); });
    }
    /** A melee hit on the target with the attack damage attribute (AttackEntityEvent may cancel it). */
    public void attack(Entity target) {
        // Unlike Minecraft, no cooldown scaling, critical hit, sweep, knockback or enchantment
        // bonus applies; the damage is the bare attribute.
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled()) return;
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (dmg > 0 && target.hurt(damageSources().playerAttack(this), dmg)) setLastHurtMob(target);
    }
    private Entity lastHurtMob;
    public void setLastHurtMob(Entity e) { lastHurtMob = e; }
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelList) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent(this, wakeImmediately, updateLevelList));
        stopSleeping();
    }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() {}
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    /**
     * Creative comes from instabuild and spectator is always false, while Minecraft's server
     * player reads both from its game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return false; }
    @Override public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }
    @Override public ItemStack eat(Level level, ItemStack stack, net.minecraft.world.food.FoodProperties food) { foodData.eat(food); return super.eat(level, stack, food); }
    /**
     * Always full strength; Minecraft scales this by the ticks since the last swing.
     */
    public float getAttackStrengthScale(float partial) { return 1f; }
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos) { return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state); }
    public boolean mayBuild() { return abilities.mayBuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean isFakePlayer() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && !abilities.invulnerable; }
    /**
     * Game rules that turn off drowning, fall, fire or freeze damage are not consulted, unlike
     * Minecraft.
     */
    @Override public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource s) { return super.isInvulnerableTo(s) || abilities.invulnerable && !s.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY); }
    @Override public boolean isFallFlying() { return getPose() == Pose.FALL_FLYING; }
    /**
     * Always right-handed; Minecraft reads the main hand from synced player data.
     */
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    /**
     * Only counts up, so a dead player is never removed, unlike Minecraft, which removes it after
     * 20 ticks.
     */
    @Override protected void tickDeath() { deathTime++; }
    // equipment lives in the inventory
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        switch (slot.getType()) {
            case HAND -> { if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack); else inventory.offhand.set(0, stack); }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            default -> { return; }
        }
        onEquipItem(slot, old, stack);
    }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }
    public ItemEntity drop(ItemStack stack, boolean includeThrower) { return drop(stack, false, includeThrower); }
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        ItemEntity ie = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        ie.setPickUpDelay(40);
        if (includeThrower) ie.setThrower(this);
        // Minecraft randomises the throw; here a drop around has no motion and a throw moves
        // exactly 0.3 along the look.
        if (!dropAround) ie.setDeltaMovement(getLookAngle().scale(0.3));
        if (!level().isClientSide) level().addFreshEntity(ie);
        return ie;
    }
    // messages
    public void displayClientMessage(Component c, boolean overlay) { messages.add(c); }
    public void sendSystemMessage(Component c) { messages.add(c); }
    public void sendOverlayMessage(Component c) { messages.add(c); }
    public void playNotifySound(SoundEvent s, SoundSource src, float volume, float pitch) {}
    // menus
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) { return openMenu(provider, buf -> buf.writeBlockPos(pos)); }
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null || level().isClientSide) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        if (extraData != null) extraData.accept(buf);
        openMenuData = buf;
        // No open packet, menu sync or open event is produced, unlike a Minecraft server player.
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
    public void closeContainer() {
        // No close packet or close event is produced, and carried state is not moved to the
        // inventory menu, unlike Minecraft.
        if (containerMenu != inventoryMenu) { containerMenu.removed(this); containerMenu = inventoryMenu; }
    }
    // experience
    public int getXpNeededForNextLevel() { return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2; }
    public void giveExperiencePoints(int xp) {
        experienceProgress += (float) xp / getXpNeededForNextLevel();
        totalExperience = (int) Math.max(0, Math.min((long) totalExperience + xp, Integer.MAX_VALUE));
        while (experienceProgress < 0f) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) { giveExperienceLevels(-1); experienceProgress = 1f + f / getXpNeededForNextLevel(); }
            else { giveExperienceLevels(-1); experienceProgress = 0f; }
        }
        while (experienceProgress >= 1f) {
            experienceProgress = (experienceProgress - 1f) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) { experienceLevel = 0; experienceProgress = 0f; totalExperience = 0; }
    }
    public void onEnchantmentPerformed(ItemStack stack, int cost) { giveExperienceLevels(-cost); }
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Food data, score and ender chest items are neither saved nor loaded here, unlike
        // Minecraft.
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress); tag.putInt("XpLevel", experienceLevel); tag.putInt("XpTotal", totalExperience);
        abilities.addSaveData(tag);
    }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP"); experienceLevel = tag.getInt("XpLevel"); totalExperience = tag.getInt("XpTotal");
        abilities.loadSaveData(tag);
    }
}
