/*
 * Registers one creative tab whose contents are rebuilt each time its display items are generated.
 * The list holds every item in ModItems.ITEMS, in registration order, except those returned by
 * ModMago.ordemAba(), followed by those returned items in that list's order. register must be
 * given the mod event bus so the tab is created.
 */
package com.selrivio;

import java.util.HashSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Aba de criativo do mod. Primeiro todos os itens na ordem de registro, exceto os do Mago; estes vêm
 * por último, na ordem de {@code ModMago.ordemAba()}.
 */
public class ModCreativeTab {
    public static final DeferredRegister<CreativeModeTab> ABAS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "selrivio");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TERMAL_ASTRA = ABAS.register("termal_astra",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("selrivio.mod_creative_tab.termal_astra"))
                    .icon(() -> new ItemStack(ModItems.TERMINAL_SEM_FIO.get()))
                    .displayItems((parâmetros, saída) -> {
                        // A set gives quick membership checks while the loop below skips the Mago
                        // items, so they are not listed twice.
                        HashSet<Item> mago = new HashSet<>(ModMago.ordemAba());
                        for (DeferredHolder<Item, ? extends Item> item : ModItems.ITEMS.getEntries()) {
                            if (!mago.contains(item.get())) saída.accept(item.get());
                        }
                        // Added last in ordemAba order, including any item in that list that is
                        // not part of ITEMS.
                        for (Item item : ModMago.ordemAba()) saída.accept(item);
                    })
                    .build());

    /**
     * Until this runs, TERMAL_ASTRA has no value to resolve.
     */
    public static void register(IEventBus barramento) {
        ABAS.register(barramento);
    }
}
