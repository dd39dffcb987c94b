// Stand-in for the host's net.minecraft.core.component.DataComponents (Minecraft is not available here): the vanilla component types, registered as minecraft:<name>.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Unit;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Registers eighteen vanilla item component types, several with fewer codecs or checks than
 * vanilla gives them.
 */
public final class DataComponents {
    private DataComponents() {}
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    /**
     * Plain Codec.INT checks no range, unlike vanilla, which limits this to 1 through 99.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * Gets no codec at all, unlike vanilla; attribute modifiers, food, tool and stew effects below
     * are built the same way.
     */
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable", b -> b);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b.persistent(ComponentSerialization.CODEC).networkSynchronized(ComponentSerialization.STREAM_CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", b -> b.persistent(ComponentSerialization.CODEC).networkSynchronized(ComponentSerialization.STREAM_CODEC));
    /**
     * Writes the enum constant name, where vanilla's Rarity codec uses lowercase serialized names.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity", b -> b.persistent(Codec.STRING.xmap(Rarity::valueOf, Rarity::name)).networkSynchronized(ByteBufCodecs.VAR_INT.map(i -> Rarity.values()[i], Rarity::ordinal)));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", b -> b.networkSynchronized(ItemEnchantments.STREAM_CODEC));
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));
    public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant", b -> b.persistent(Unit.CODEC).networkSynchronized(StreamCodec.unit(Unit.INSTANCE)));
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", b -> b);
    public static final DataComponentType<FoodProperties> FOOD = register("food", b -> b);
    public static final DataComponentType<Tool> TOOL = register("tool", b -> b);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", b -> b.networkSynchronized(ItemEnchantments.STREAM_CODEC));
    public static final DataComponentType<SuspiciousStewEffects> SUSPICIOUS_STEW_EFFECTS = register("suspicious_stew_effects", b -> b);
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = register("block_entity_data", b -> b.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> b) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "minecraft:" + name, b.apply(DataComponentType.builder()).build());
    }
}
