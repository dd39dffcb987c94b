// Stand-in for the host's net.minecraft.world.item.ItemStack (Minecraft is not available here): real stack arithmetic, components, damage, enchantments, save/load.
package net.minecraft.world.item;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
/**
 * Unlike Minecraft's ItemStack, components live in a plain map of overrides over the item's
 * prototype. An empty Optional marks a removed default. No statistic is awarded anywhere in this
 * stub.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            Item item = Item.byId(buf.readVarInt());
            DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
            ItemStack s = new ItemStack(item, count);
            s.applyComponents(patch);
            return s;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack s) {
            if (s.isEmpty()) { buf.writeVarInt(0); return; }
            buf.writeVarInt(s.getCount());
            buf.writeVarInt(Item.getId(s.getItem()));
            DataComponentPatch.STREAM_CODEC.encode(buf, s.getComponentsPatch());
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack s = OPTIONAL_STREAM_CODEC.decode(buf);
            if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return s;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack s) {
            if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, s);
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC = listCodec(OPTIONAL_STREAM_CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> LIST_STREAM_CODEC = listCodec(STREAM_CODEC);
    private static StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> listCodec(StreamCodec<RegistryFriendlyByteBuf, ItemStack> c) {
        return new StreamCodec<>() {
            @Override public List<ItemStack> decode(RegistryFriendlyByteBuf buf) {
                int n = buf.readVarInt();
                List<ItemStack> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++) l.add(c.decode(buf));
                return l;
            }
            @Override public void encode(RegistryFriendlyByteBuf buf, List<ItemStack> l) {
                buf.writeVarInt(l.size());
                for (ItemStack s : l) c.encode(buf, s);
            }
        };
    }

    private int count;
    private int popTime;
    @Nullable private final Item item;
    private final Map<DataComponentType<?>, Optional<?>> patch;
    @Nullable private Entity entityRepresentation;

    private ItemStack(Void unused) { this.item = null; this.patch = new LinkedHashMap<>(); }
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }
    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }
    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) { this(item.value(), count); applyComponents(patch); }
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, new LinkedHashMap<>()); }
    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) { this.item = item; this.count = count; this.patch = patch; }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }
    public boolean is(Predicate<Holder<Item>> p) { return p.test(getItemHolder()); }
    public boolean is(Holder<Item> h) { return getItem() == h.value(); }
    public Stream<TagKey<Item>> getTags() { return getItemHolder().tags(); }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public void consume(int n, @Nullable LivingEntity entity) { if (entity == null || !entity.hasInfiniteMaterials()) shrink(n); }
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack r = copyWithCount(k);
        shrink(k);
        return r;
    }
    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack r = copy();
        setCount(0);
        return r;
    }
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack r = new ItemStack(item, count, new LinkedHashMap<>(patch));
        r.popTime = popTime;
        return r;
    }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack r = copy();
        r.setCount(n);
        return r;
    }
    public ItemStack transmuteCopy(ItemLike newItem, int n) {
        if (isEmpty()) return EMPTY;
        return new ItemStack(newItem.asItem(), n, new LinkedHashMap<>(patch));
    }

    // components
    private DataComponentMap prototype() { return item == null ? DataComponentMap.EMPTY : item.components(); }
    public DataComponentMap getPrototype() { return prototype(); }
    @Nullable @SuppressWarnings("unchecked") public <T> T get(DataComponentType<? extends T> type) {
        if (item == null) return null;
        Optional<?> o = patch.get(type);
        if (o != null) return (T) o.orElse(null);
        return prototype().get(type);
    }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T def) { T v = get(type); return v != null ? v : def; }
    public boolean has(DataComponentType<?> type) { return get(type) != null; }
    @Nullable public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (item == null) return null;
        @SuppressWarnings("unchecked") T prev = (T) get(type);
        if (value == null) { remove(type); return prev; }
        if (Objects.equals(value, item.components().get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return prev;
    }
    @Nullable public <T> T remove(DataComponentType<? extends T> type) {
        if (item == null) return null;
        T prev = get(type);
        if (item.components().has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return prev;
    }
    @Nullable public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) { return get(type.get()); }
    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T def) { return getOrDefault(type.get(), def); }
    public boolean has(Supplier<? extends DataComponentType<?>> type) { return has(type.get()); }
    @Nullable public <T> T set(Supplier<? extends DataComponentType<? super T>> type, @Nullable T value) { return set(type.get(), value); }
    @Nullable public <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) { return remove(type.get()); }
    @Nullable public <T> T update(Supplier<? extends DataComponentType<T>> type, T def, UnaryOperator<T> f) { return update(type.get(), def, f); }
    @Nullable public <T> T update(DataComponentType<T> type, T def, UnaryOperator<T> f) { return set(type, f.apply(getOrDefault(type, def))); }
    @Nullable public <T, U> T update(DataComponentType<T> type, T def, U arg, BiFunction<T, U, T> f) { return set(type, f.apply(getOrDefault(type, def), arg)); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch p) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : p.entrySet()) {
            if (e.getValue().isPresent()) set((DataComponentType) e.getKey(), e.getValue().get());
            else remove(e.getKey());
        }
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentMap m) { for (DataComponentType<?> t : m.keySet()) set((DataComponentType) t, m.get(t)); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        if (isEmpty() || patch.isEmpty()) return DataComponentPatch.EMPTY;
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) b.set((DataComponentType) e.getKey(), e.getValue().get());
            else b.remove(e.getKey());
        }
        return b.build();
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentMap getComponents() {
        if (isEmpty()) return DataComponentMap.EMPTY;
        if (patch.isEmpty()) return item.components();
        DataComponentMap.Builder b = DataComponentMap.builder();
        for (DataComponentType<?> t : item.components().keySet()) if (!patch.containsKey(t)) b.set((DataComponentType) t, item.components().get(t));
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) if (e.getValue().isPresent()) b.set((DataComponentType) e.getKey(), e.getValue().get());
        return b.build();
    }

    // identity
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }
    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!matches(a.get(i), b.get(i))) return false;
        return true;
    }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.patch.equals(b.patch);
    }
    public static int hashItemAndComponents(@Nullable ItemStack s) {
        if (s == null) return 0;
        return 31 * s.getItem().hashCode() + (s.isEmpty() ? 0 : s.patch.hashCode());
    }
    public static int hashStackList(List<ItemStack> l) { int h = 0; for (ItemStack s : l) h = h * 31 + hashItemAndComponents(s); return h; }

    // stack size and damage
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return item == null ? 0 : item.getDamage(this); }
    public void setDamageValue(int d) { if (item != null) item.setDamage(this, d); }
    public int getMaxDamage() { return item == null ? 0 : item.getMaxDamage(this); }
    /**
     * Unlike Minecraft, enchantments such as Unbreaking do not reduce the amount first, and no
     * durability-change trigger fires for a server player. The raw amount is added to the damage
     * directly.
     */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable LivingEntity entity, Consumer<Item> onBreak) {
        if (!isDamageableItem()) return;
        if (entity instanceof Player p && p.hasInfiniteMaterials()) return;
        if (amount <= 0) return;
        int d = getDamageValue() + amount;
        setDamageValue(d);
        if (d >= getMaxDamage()) {
            Item it = getItem();
            shrink(1);
            onBreak.accept(it);
        }
    }
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel sl) hurtAndBreak(amount, sl, entity, it -> entity.onEquippedItemBroken(it, slot));
    }
    public boolean isBarVisible() { return !isEmpty() && item.isBarVisible(this); }
    public int getBarWidth() { return item.getBarWidth(this); }
    public int getBarColor() { return item.getBarColor(this); }

    // behaviour delegated to the item
    public InteractionResult useOn(UseOnContext ctx) { return getItem().useOn(ctx); }
    public InteractionResult onItemUseFirst(UseOnContext ctx) { return getItem().onItemUseFirst(this, ctx); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }
    /**
     * Minecraft awards the item-used statistic when the item reports a mined block. Here the call
     * is only forwarded.
     */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) { getItem().mineBlock(this, level, state, pos, player); }
    public boolean hurtEnemy(LivingEntity target, Player attacker) { return getItem().hurtEnemy(this, target, attacker); }
    public void postHurtEnemy(LivingEntity target, Player attacker) { getItem().postHurtEnemy(this, target, attacker); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) { return getItem().interactLivingEntity(this, player, target, hand); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { if (popTime > 0) popTime--; if (!isEmpty()) item.inventoryTick(this, level, entity, slot, selected); }
    /**
     * The amount argument is ignored here. Minecraft uses it to add to the player's crafted-item
     * statistic.
     */
    public void onCraftedBy(Level level, Player player, int amount) { getItem().onCraftedBy(this, level, player); }
    public void onCraftedBySystem(Level level) { getItem().onCraftedPostProcess(this, level); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }
    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }
    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }
    public boolean useOnRelease() { return getItem().useOnRelease(this); }
    public boolean canPerformAction(net.neoforged.neoforge.common.ItemAbility ability) { return getItem().canPerformAction(this, ability); }
    @Nullable public EquipmentSlot getEquipmentSlot() { return getItem().getEquipmentSlot(this); }
    @Nullable public FoodProperties getFoodProperties(@Nullable LivingEntity entity) { return getItem().getFoodProperties(this, entity); }
    public int getBurnTime(@Nullable net.minecraft.world.item.crafting.RecipeType<?> type) { return isEmpty() ? 0 : item.getBurnTime(this, type); }
    public ItemStack getCraftingRemainingItem() { return getItem().getCraftingRemainingItem(this); }
    public boolean hasCraftingRemainingItem() { return getItem().hasCraftingRemainingItem(this); }
    public boolean isValidRepairItem(ItemStack repair) { return getItem().isValidRepairItem(this, repair); }
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        ItemAttributeModifiers mods = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        (mods.modifiers().isEmpty() && !isEmpty() ? item.getDefaultAttributeModifiers(this) : mods).forEach(slot, action);
    }

    // names, tooltip, rarity, enchantments
    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    public Component getHoverName() {
        Component c = get(DataComponents.CUSTOM_NAME);
        if (c != null) return c;
        Component n = get(DataComponents.ITEM_NAME);
        return n != null ? n : getItem().getName(this);
    }
    /**
     * Minecraft also colours the bracketed name by rarity, italicises a custom name and attaches
     * an item hover event. This stub returns the plain bracketed text.
     */
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }
    /**
     * Only the hover name, the item's own lines and whatever NeoForge tooltip event listeners add
     * appear here. Minecraft also adds enchantment, attribute-modifier and advanced-mode lines.
     */
    public List<Component> getTooltipLines(Item.TooltipContext ctx, @Nullable Player player, TooltipFlag flag) {
        List<Component> l = new ArrayList<>();
        l.add(getHoverName());
        if (!isEmpty()) getItem().appendHoverText(this, ctx, l, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, l, flag, ctx));
        return l;
    }
    public Optional<TooltipComponent> getTooltipImage() { return getItem().getTooltipImage(this); }
    public Rarity getRarity() {
        Rarity r = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) return r;
        return switch (r) { case COMMON, UNCOMMON -> Rarity.RARE; case RARE -> Rarity.EPIC; default -> r; };
    }
    public boolean isEnchantable() { return getItem().isEnchantable(this) && !isEnchanted(); }
    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }
    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }
    public ItemEnchantments getTagEnchantments() { return getEnchantments(); }
    public ItemEnchantments getAllEnchantments(HolderLookup.RegistryLookup<Enchantment> lookup) { return getItem().getAllEnchantments(this, lookup); }
    public int getEnchantmentLevel(Holder<Enchantment> e) { return getItem().getEnchantmentLevel(this, e); }
    public void enchant(Holder<Enchantment> e, int level) { EnchantmentHelper.updateEnchantments(this, m -> m.upgrade(e, level)); }
    public boolean hasFoil() { return getItem().isFoil(this); }
    public int getPopTime() { return popTime; }
    public void setPopTime(int t) { popTime = t; }
    /**
     * Always false here. Minecraft reports true when the entity representation is an item frame.
     */
    public boolean isFramed() { return false; }
    /**
     * Always true here. Minecraft asks the item whether the given feature flags enable it.
     */
    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet flags) { return true; }
    @Nullable public Entity getEntityRepresentation() { return entityRepresentation; }
    public void setEntityRepresentation(@Nullable Entity e) { entityRepresentation = e; }

    // save / load: {id, count, components}
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag t = prefix instanceof CompoundTag c ? c : new CompoundTag();
        t.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        t.putInt("count", getCount());
        if (!patch.isEmpty()) t.put("components", DataComponentPatch.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), getComponentsPatch()).getOrThrow());
        return t;
    }
    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag()); }
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag t) || !t.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        Item it = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (it == null || it == Items.AIR) return Optional.empty();
        ItemStack s = new ItemStack(it, t.contains("count") ? t.getInt("count") : 1);
        if (t.contains("components")) {
            var r = DataComponentPatch.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), t.get("components"));
            r.result().ifPresent(s::applyComponents);
        }
        return Optional.of(s);
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) { return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
