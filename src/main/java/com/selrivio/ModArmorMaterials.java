/*
 * Declares one armor material, astral, in the selrivio namespace through a deferred register. The
 * entry is only queued here and exists once register has attached MATERIAIS to the mod event bus;
 * astral() then hands out the holder.
 */
package com.selrivio;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModArmorMaterials {
    /**
     * Only queues entries, so nothing in it can be read until register(eventBus) has run and the
     * registry event has fired.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIAIS = DeferredRegister.create(Registries.ARMOR_MATERIAL, "selrivio");

    public static final DeferredHolder<ArmorMaterial,ArmorMaterial> ASTRAL = MATERIAIS.register("astral",
            ()-> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map ->{
                        // Defense points per armor piece: helmet 3 + chestplate 6 + leggings 5 +
                        // boots 2 gives 16 for a full set; BODY gets its own value.
                        map.put(ArmorItem.Type.BOOTS, 2);
                        map.put(ArmorItem.Type.LEGGINGS, 5);
                        map.put(ArmorItem.Type.CHESTPLATE, 6);
                        map.put(ArmorItem.Type.HELMET, 3);
                        map.put(ArmorItem.Type.BODY, 5);
                    }),
                    25, // enchantability
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.AMETHYST_BLOCK_CHIME), // equip sound
                    () -> Ingredient.of(Items.AMETHYST_SHARD), // repair ingredient
                    List.of( // the texture layers
                            new ArmorMaterial.Layer(SelriVio.id("astral"))
                    ),
                    1f, // toughness
                    0f // knockback resistance
            ));

    /**
     * Gives the DeferredHolder as a plain Holder; reading its value before the registry event has
     * bound it fails.
     */
    public static Holder<ArmorMaterial> astral() {
        return ASTRAL;
    }

    /**
     * Must be called once on the mod event bus during mod setup.
     */
    public static void register(IEventBus eventBus) {
        MATERIAIS.register(eventBus);
    }
}
