// Stand-in for the host's net.minecraft.core.registries.BuiltInRegistries (Minecraft is not available here): the global registries, created on first use.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Holds a subset of vanilla's built-in registries and creates any other on demand through
 * getOrCreate, which vanilla does not offer.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final Registry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final Registry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final Registry<Fluid> FLUID = defaulted(Registries.FLUID, "empty");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = getOrCreate(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<MenuType<?>> MENU = getOrCreate(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = getOrCreate(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = getOrCreate(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = getOrCreate(Registries.ARMOR_MATERIAL);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = getOrCreate(Registries.PARTICLE_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = getOrCreate(Registries.SOUND_EVENT);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = getOrCreate(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = getOrCreate(Registries.RECIPE_SERIALIZER);
    public static final Registry<MobEffect> MOB_EFFECT = getOrCreate(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = getOrCreate(Registries.ATTRIBUTE);
    public static final Registry<GameEvent> GAME_EVENT = getOrCreate(Registries.GAME_EVENT);
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> find(ResourceKey<? extends Registry<? extends T>> key) { return REGISTRY == null ? null : (Registry<T>) REGISTRY.get(key.location()); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> r = find(key);
        if (r == null) {
            r = new MappedRegistry<>((ResourceKey) key);
            ((Registry) REGISTRY).register(ResourceKey.create((ResourceKey) REGISTRY.key(), key.location()), r);
            // Stub-only step: vanilla fills enchantments from data packs into a dynamic registry
            // rather than bootstrapping a built-in one.
            if (key.location().equals(Registries.ENCHANTMENT.location())) Enchantments.bootstrap((Registry) r);
        }
        return r;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultName) {
        Registry<T> r = new MappedRegistry<>(key, ResourceLocation.withDefaultNamespace(defaultName));
        ((Registry) REGISTRY).register(ResourceKey.create((ResourceKey) REGISTRY.key(), key.location()), r);
        return r;
    }
}
