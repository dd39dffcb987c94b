package com.selrivio;

import java.util.Collection;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/** Ponte mínima com o JEI — seguro de chamar mesmo sem o JEI instalado. */
public class JEICompat {
    /**
     * Every other method checks this first, so classes that use JEI types are only reached when
     * the "jei" mod is loaded.
     */
    public static boolean isJeiLoaded() {
        return ModList.get().isLoaded("jei");
    }

    public static void setFilterText(String text) {
        if (isJeiLoaded()) JEICompatInternal.setFilterText(text);
    }

    public static String getFilterText() {
        // Without JEI the filter reads as empty text, never null.
        return isJeiLoaded() ? JEICompatInternal.getFilterText() : "";
    }

    /**
     * Item apontado com o mouse no JEI (lista, favoritos ou tela de receitas); vazio se não houver
     * item apontado ou se o JEI não estiver carregado.
     */
    public static ItemStack itemDebaixoDoRato() {
        return isJeiLoaded() ? JEICompatInternal.itemDebaixoDoRato() : ItemStack.EMPTY;
    }

    /** O foco está na barra de PESQUISA do JEI? */
    public static boolean pesquisaComFoco() {
        return isJeiLoaded() && JEICompatInternal.pesquisaComFoco();
    }

    /** Passa as máquinas ao aprendiz do JEI, se o JEI estiver carregado. */
    public static void aprenderMaquinas(Collection<Block> blocos) {
        if (isJeiLoaded()) AprendizJei.verificar(blocos);
    }

    /** O estado do aprendizado do JEI, ou nulo sem JEI. */
    @Nullable
    public static Component estadoAprendizado() {
        return isJeiLoaded() ? AprendizJei.estado() : null;
    }
}
