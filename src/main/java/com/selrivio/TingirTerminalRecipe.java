/*
 * Colours a TerminalSemFioItem: the grid must hold exactly one terminal and at least one dye, with
 * nothing else in it. The output is one copy of the terminal whose colour is the channel-wise
 * average of the dyes and any colour it already has, brightened when dark.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class TingirTerminalRecipe extends CustomRecipe {

    public TingirTerminalRecipe(CraftingBookCategory categoria) {
        super(categoria);
    }

    /**
     * A second terminal, or any item that is neither a terminal nor a dye, rejects the grid; empty
     * cells are ignored.
     */
    @Override
    public boolean matches(CraftingInput grelha, Level level) {
        ItemStack terminal = ItemStack.EMPTY;
        int corantes = 0;

        for (int i = 0; i < grelha.size(); i++) {
            ItemStack s = grelha.getItem(i);
            if (s.isEmpty()) continue;

            if (s.getItem() instanceof TerminalSemFioItem) {
                if (!terminal.isEmpty()) return false;
                terminal = s;
            } else if (s.getItem() instanceof DyeItem) {
                corantes++;
            } else {
                return false;
            }
        }

        return !terminal.isEmpty() && corantes > 0;
    }

    @Override
    public ItemStack assemble(CraftingInput grelha, HolderLookup.Provider registries) {
        ItemStack terminal = ItemStack.EMPTY;
        List<DyeItem> corantes = new ArrayList<>();

        for (int i = 0; i < grelha.size(); i++) {
            ItemStack s = grelha.getItem(i);
            if (s.getItem() instanceof TerminalSemFioItem) {
                terminal = s;
            } else if (s.getItem() instanceof DyeItem d) {
                corantes.add(d);
            }
        }

        // Guards against a grid that would not match.
        if (terminal.isEmpty() || corantes.isEmpty()) return ItemStack.EMPTY;

        // Médias RGB
        int somaR = 0;
        int somaG = 0;
        int somaB = 0;
        int n = 0;

        // Each colour is split into its red, green and blue bytes, which are summed per channel.
        for (DyeItem d : corantes) {
            int c = d.getDyeColor().getTextureDiffuseColor();
            somaR += (c >> 16) & 0xFF;
            somaG += (c >> 8) & 0xFF;
            somaB += c & 0xFF;
            n++;
        }

        // Misturar também com a cor atual do terminal, se já for colorido.
        if (TerminalSemFioItem.temCor(terminal)) {
            // An existing colour counts as one more entry, e.g. two dyes plus the old colour
            // divide by 3.
            int atual = TerminalSemFioItem.obterCor(terminal);
            somaR += (atual >> 16) & 0xFF;
            somaG += (atual >> 8) & 0xFF;
            somaB += atual & 0xFF;
            n++;
        }

        // n is at least 1 here because corantes is not empty.
        int r = somaR / n;
        int g = somaG / n;
        int b = somaB / n;

        // Clarear tons muito escuros para não ficar preto
        int maximo = Math.max(r, Math.max(g, b));
        // Scales the colour so its brightest channel becomes 200, e.g. (50, 100, 20) becomes (100,
        // 200, 40).
        if (maximo > 0 && maximo < 200) {
            float f = 200f / maximo;
            r = Math.min(255, (int)(r * f));
            g = Math.min(255, (int)(g * f));
            b = Math.min(255, (int)(b * f));
        }

        ItemStack resultado = terminal.copy();
        // The copy keeps the terminal's other data, but the output is a single item.
        resultado.setCount(1);
        TerminalSemFioItem.definirCor(resultado, (r << 16) | (g << 8) | b);

        return resultado;
    }

    @Override
    public boolean canCraftInDimensions(int largura, int altura) {
        // Needs at least two cells: one for the terminal and one for a dye.
        return largura * altura >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.TINGIR_TERMINAL.get();
    }
}
