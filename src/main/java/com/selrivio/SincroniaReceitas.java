package com.selrivio;

import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

/**
 * Envia as receitas de crafting aos clientes na sincronização de datapacks.
 */
@EventBusSubscriber(modid = "selrivio")
public final class SincroniaReceitas {
    /**
     * Only holds the static event handler.
     */
    private SincroniaReceitas() {}

    @SubscribeEvent
    public static void sincronizar(OnDatapackSyncEvent evento) {
        // Only crafting recipes are synced here. Other recipe types are not sent to clients by
        // this handler.
        evento.sendRecipes(new RecipeType[]{RecipeType.CRAFTING});
    }
}
