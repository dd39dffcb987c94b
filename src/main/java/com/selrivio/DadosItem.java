package com.selrivio;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Helpers para ler/escrever as etiquetas do CUSTOM_DATA de um item.
 */
public final class DadosItem {

    private DadosItem() {}

    /** Cópia das etiquetas do item; vazia se o item não tiver custom data. */
    public static CompoundTag ler(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag returns a copy, so changes to the result do not reach the item; use editar or
        // gravar to write.
        return d == null ? new CompoundTag() : d.copyTag();
    }

    public static boolean tem(ItemStack stack, String chave) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        return d != null && d.contains(chave);
    }

    public static boolean temDados(ItemStack stack) {
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        return d != null && !d.isEmpty();
    }

    /** Edita as etiquetas (cria-as se não existirem). */
    public static void editar(ItemStack stack, Consumer<CompoundTag> alteracao) {
        // CustomData.update applies the change to a copy and writes it back onto the stack,
        // creating the component if it is missing.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, alteracao);
    }

    /** Substitui todas as etiquetas (CompoundTag vazio remove o componente). */
    public static void gravar(ItemStack stack, CompoundTag tag) {
        // Removing the component rather than storing an empty tag keeps the item comparable to one
        // that never had custom data.
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void remover(ItemStack stack, String... chaves) {
        // Removing keys that are not there is harmless.
        editar(stack, t -> { for (String c : chaves) t.remove(c); });
    }
}
