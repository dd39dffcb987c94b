package com.selrivio;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Leitura de encantamentos em uma stack, comparando o holder de cada encantamento com a chave do registro.
 */
public final class EncantUtil {

    private EncantUtil() {
    }

    /** Nível do encantamento na stack (0 se ausente). */
    public static int nivel(ItemStack stack, ResourceKey<Enchantment> encantamento) {
        // Compares each holder to the key, so no registry lookup is needed; it returns the first
        // match.
        for (Object2IntMap.Entry<Holder<Enchantment>> entrada : stack.getEnchantments().entrySet()) {
            if (entrada.getKey().is(encantamento)) {
                return entrada.getIntValue();
            }
        }
        // An enchantment absent from the stack reads as level 0.
        return 0;
    }
}
