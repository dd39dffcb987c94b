package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registro dos serializers de receitas próprias do mod.
 */
public class ModRecipes {
    /**
     * The "selrivio" namespace must match the serializer type named in the recipe JSON files.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "selrivio");

    /** Receita de tingir o terminal. */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<TingirTerminalRecipe>>
            TINGIR_TERMINAL = SERIALIZERS.register("tingir_terminal",
                    () -> new SimpleCraftingRecipeSerializer<>(TingirTerminalRecipe::new));

    /**
     * Attach to the mod event bus during construction so the serializer exists before recipes
     * load.
     */
    public static void register(IEventBus eventBus) {
        SERIALIZERS.register(eventBus);
    }
}
