// Stand-in for the host's net.minecraft.world.item.enchantment.ItemEnchantments (Minecraft is not available here): enchantment holders with levels.
package net.minecraft.world.item.enchantment;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntOpenHashMap<>(), true);
    /**
     * Reads and writes only the plain id-to-level map: the tooltip flag is not written and decodes
     * as true, levels are not range-checked, and unknown ids are skipped rather than failing the
     * decode as in Minecraft.
     */
    public static final com.mojang.serialization.Codec<ItemEnchantments> CODEC = com.mojang.serialization.Codec.unboundedMap(ResourceLocation.CODEC, com.mojang.serialization.Codec.INT).xmap(m -> {
        Object2IntOpenHashMap<Holder<Enchantment>> r = new Object2IntOpenHashMap<>();
        var reg = net.minecraft.core.registries.BuiltInRegistries.<Enchantment>getOrCreate(Registries.ENCHANTMENT);
        m.forEach((id, lvl) -> reg.getHolder(ResourceKey.create(Registries.ENCHANTMENT, id)).ifPresent(h -> r.put(h, (int) lvl)));
        return new ItemEnchantments(r, true);
    }, e -> {
        java.util.Map<ResourceLocation, Integer> m = new java.util.LinkedHashMap<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> en : e.enchantments.object2IntEntrySet()) en.getKey().unwrapKey().ifPresent(k -> m.put(k.location(), en.getIntValue()));
        return m;
    });
    /**
     * Enchantments go over the wire as resource locations, and unknown ones are skipped on decode;
     * Minecraft sends the holders by their numeric registry ids.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemEnchantments decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            Object2IntOpenHashMap<Holder<Enchantment>> m = new Object2IntOpenHashMap<>();
            var reg = buf.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            for (int i = 0; i < n; i++) {
                ResourceLocation id = buf.readResourceLocation();
                int lvl = buf.readVarInt();
                reg.getHolder(ResourceKey.create(Registries.ENCHANTMENT, id)).ifPresent(h -> m.put(h, lvl));
            }
            return new ItemEnchantments(m, buf.readBoolean());
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemEnchantments e) {
            buf.writeVarInt(e.enchantments.size());
            for (Object2IntMap.Entry<Holder<Enchantment>> en : e.enchantments.object2IntEntrySet()) {
                buf.writeResourceLocation(en.getKey().unwrapKey().orElseThrow().location());
                buf.writeVarInt(en.getIntValue());
            }
            buf.writeBoolean(e.showInTooltip);
        }
    };
    final Object2IntOpenHashMap<Holder<Enchantment>> enchantments;
    final boolean showInTooltip;
    /**
     * No level check here, whereas Minecraft's constructor throws for any level outside 0 to 255.
     */
    ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) { this.enchantments = enchantments; this.showInTooltip = showInTooltip; }
    public int getLevel(Holder<Enchantment> e) { return enchantments.getInt(e); }
    public Set<Holder<Enchantment>> keySet() { return java.util.Collections.unmodifiableSet(enchantments.keySet()); }
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet()); }
    public int size() { return enchantments.size(); }
    public boolean isEmpty() { return enchantments.isEmpty(); }
    public ItemEnchantments withTooltip(boolean show) { return new ItemEnchantments(enchantments, show); }
    @Override public boolean equals(Object o) { return o == this || o instanceof ItemEnchantments e && showInTooltip == e.showInTooltip && enchantments.equals(e.enchantments); }
    @Override public int hashCode() { return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0); }
    @Override public String toString() { return "ItemEnchantments{" + enchantments + "}"; }
    public static class Mutable {
        private final Object2IntOpenHashMap<Holder<Enchantment>> enchantments;
        private final boolean showInTooltip;
        public Mutable(ItemEnchantments e) { this.enchantments = e.enchantments.clone(); this.showInTooltip = e.showInTooltip; }
        public void set(Holder<Enchantment> e, int level) { if (level <= 0) enchantments.removeInt(e); else enchantments.put(e, Math.min(level, 255)); }
        public void upgrade(Holder<Enchantment> e, int level) { if (level > 0) enchantments.merge(e, Math.min(level, 255), Integer::max); }
        public void removeIf(Predicate<Holder<Enchantment>> p) { enchantments.keySet().removeIf(p); }
        public int getLevel(Holder<Enchantment> e) { return enchantments.getOrDefault(e, 0); }
        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }
        public ItemEnchantments toImmutable() { return new ItemEnchantments(enchantments.clone(), showInTooltip); }
    }
}
