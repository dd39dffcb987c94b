// Stand-in for the host's net.minecraft.world.item.Item (Minecraft is not available here): properties become the item's default components.
package net.minecraft.world.item;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.util.Unit;
public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;
    protected static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    protected static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final DataComponentMap components;
    @Nullable private final Item craftingRemainingItem;
    @Nullable private String descriptionId;
    public Item(Properties properties) {
        // Takes the components without Minecraft's check, which throws when a damageable item can
        // stack above one.
        this.components = properties.buildComponents();
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }
    public static int getId(Item item) { return item == null ? 0 : BuiltInRegistries.ITEM.getId(item); }
    public static Item byId(int id) { return BuiltInRegistries.ITEM.byId(id); }
    public static Item byBlock(Block block) { Item air = Items.AIR; return BY_BLOCK.getOrDefault(block, air); }
    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }
    public DataComponentMap components() { return components; }
    public int getDefaultMaxStackSize() { return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    @Override public Item asItem() { return this; }
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}
    public void onDestroyed(ItemEntity entity) {}
    public void verifyComponentsAfterLoad(ItemStack stack) {}
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return true; }
    /**
     * Ignores the stack's tool component, which Minecraft's base item reads for mining speed.
     */
    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1.0F; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            if (player.canEat(food.canAlwaysEat())) { player.startUsingItem(hand); return InteractionResultHolder.consume(stack); }
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.pass(stack);
    }
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? entity.eat(level, stack, food) : stack;
    }
    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }
    public int getBarWidth(ItemStack stack) { return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage()); }
    /**
     * Always green here; Minecraft shifts the bar's hue from green toward red as damage grows.
     */
    public int getBarColor(ItemStack stack) { return 0x00FF00; }
    public boolean overrideStackedOnOther(ItemStack stack, net.minecraft.world.inventory.Slot slot, net.minecraft.world.inventory.ClickAction action, Player player) { return false; }
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}
    /**
     * This and the next always give false; Minecraft's base item uses the stack's tool component
     * to charge durability and to decide correct-tool drops.
     */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    /**
     * An unregistered item gets "item.unregistered" and nothing is cached; Minecraft caches
     * whichever key it builds and uses "item.unregistered_sadface" as that fallback.
     */
    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            if (id == null) return "item.unregistered";
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }
    public String getDescriptionId() { return getOrCreateDescriptionId(); }
    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    @Nullable public final Item getCraftingRemainingItem() { return craftingRemainingItem; }
    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }
    public ItemStack getCraftingRemainingItem(ItemStack stack) { return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem); }
    public boolean hasCraftingRemainingItem(ItemStack stack) { return hasCraftingRemainingItem(); }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {}
    public void onCraftedBy(ItemStack stack, Level level, Player player) { onCraftedPostProcess(stack, level); }
    public void onCraftedPostProcess(ItemStack stack, Level level) {}
    public boolean isComplex() { return false; }
    public UseAnim getUseAnimation(ItemStack stack) { return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE; }
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? food.eatDurationTicks() : 0;
    }
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
    public Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) { return Optional.empty(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }
    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }
    public boolean isEnchantable(ItemStack stack) { return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE); }
    public int getEnchantmentValue() { return 0; }
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return false; }
    @Deprecated public ItemAttributeModifiers getDefaultAttributeModifiers() { return ItemAttributeModifiers.EMPTY; }
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        ItemAttributeModifiers m = components.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return m.modifiers().isEmpty() ? getDefaultAttributeModifiers() : m;
    }
    /**
     * Only these four items burn here, at their vanilla furnace times in ticks; NeoForge looks
     * fuel up for any item, so another item giving 0 holds only in this stub.
     */
    public int getBurnTime(ItemStack stack, @Nullable net.minecraft.world.item.crafting.RecipeType<?> type) {
        if (this == Items.LAVA_BUCKET) return 20000;
        if (this == Items.COAL) return 1600;
        if (this == Items.BLAZE_ROD) return 2400;
        if (this == Items.STICK) return 100;
        return 0;
    }
    public boolean useOnRelease(ItemStack stack) { return false; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    /**
     * Both sounds are null here; Minecraft returns its generic drink and eat sounds.
     */
    public SoundEvent getDrinkingSound() { return null; }
    public SoundEvent getEatingSound() { return null; }
    public boolean canFitInsideContainerItems() { return true; }
    // NeoForge IItemExtension members the mod overrides or calls
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) { return false; }
    public int getEntityLifespan(ItemStack stack, Level level) { return 6000; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !oldStack.equals(newStack); }
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) { return false; }
    @Nullable public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }
    public int getMaxDamage(ItemStack stack) { return stack.getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    /**
     * Both damage methods clamp only at zero; NeoForge also caps damage at the stack's max damage.
     */
    public int getDamage(ItemStack stack) { return Math.max(0, stack.getOrDefault(DataComponents.DAMAGE, 0)); }
    public void setDamage(ItemStack stack, int damage) { stack.set(DataComponents.DAMAGE, Math.max(0, damage)); }
    public boolean isDamageable(ItemStack stack) { return stack.has(DataComponents.MAX_DAMAGE) && !stack.has(DataComponents.UNBREAKABLE) && stack.has(DataComponents.DAMAGE); }
    public boolean isRepairable(ItemStack stack) { return isDamageable(stack); }
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) { return true; }
    /**
     * Both accept any enchantment here; NeoForge checks the enchantment's supported and primary
     * items.
     */
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) { return true; }
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) { return true; }
    public int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) { return stack.getTagEnchantments().getLevel(enchantment); }
    public ItemEnchantments getAllEnchantments(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> lookup) { return stack.getTagEnchantments(); }
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) { return false; }
    public int getEnchantmentValue(ItemStack stack) { return getEnchantmentValue(); }
    @Nullable public FoodProperties getFoodProperties(ItemStack stack, @Nullable LivingEntity entity) { return stack.get(DataComponents.FOOD); }
    @Nullable public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) { return null; }
    @Override public String toString() { return BuiltInRegistries.ITEM.wrapAsHolder(this).getRegisteredName(); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
        @Nullable default HolderLookup.Provider registries() { return null; }
        default float tickRate() { return 20.0F; }
        @Nullable default Level level() { return null; }
        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : new TooltipContext() {
                @Override public HolderLookup.Provider registries() { return level.registryAccess(); }
                // Fixed at 20; Minecraft reports the level's current tick rate.
                @Override public float tickRate() { return 20.0F; }
                @Override public Level level() { return level; }
            };
        }
        static TooltipContext of(HolderLookup.Provider registries) {
            return new TooltipContext() { @Override public HolderLookup.Provider registries() { return registries; } };
        }
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        @Nullable Item craftingRemainingItem;
        public Properties() {
            // Same defaults as Minecraft's common item components, less the empty lore.
            components.set(DataComponents.MAX_STACK_SIZE, 64);
            components.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            components.set(DataComponents.REPAIR_COST, 0);
            components.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            components.set(DataComponents.RARITY, Rarity.COMMON);
        }
        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }
        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }
        public Properties craftRemainder(Item item) { this.craftingRemainingItem = item; return this; }
        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }
        public Properties fireResistant() { return component(DataComponents.FIRE_RESISTANT, Unit.INSTANCE); }
        /**
         * Ignored here; NeoForge records it so the item can't be repaired.
         */
        public Properties setNoRepair() { return this; }
        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
        public <T> Properties component(DataComponentType<T> type, T value) { components.set(type, value); return this; }
        DataComponentMap buildComponents() { return components.build(); }
    }
}
