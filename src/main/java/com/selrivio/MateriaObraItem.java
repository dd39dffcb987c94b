/*
 * Item carrying a fixed grade, with a tooltip built from GrauObra: the grade name, a fixed line,
 * and the grade's description lines. Grade 4 glints and adds a red transmutation line. Lower
 * grades name the next grade instead.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class MateriaObraItem extends Item {

    public final int grau;

    public MateriaObraItem(Properties props, int grau) {
        super(props);
        this.grau = grau;
    }

    @Override
    public boolean isFoil(ItemStack stack) {

        // Only grade 4 shows the enchantment glint.
        return grau == 4;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> linhasDica, TooltipFlag flag) {
        Consumer<Component> dica = linhasDica::add;
        dica.accept(GrauObra.nome(grau));
        dica.accept(Component.translatable("selrivio.materia.coracao").withStyle(ChatFormatting.LIGHT_PURPLE));
        // GrauObra.descrever fills a fresh list, and its lines are then appended in order after
        // the header lines.
        List<Component> linhas = new ArrayList<>();
        GrauObra.descrever(grau, linhas);
        linhas.forEach(dica);
        if (grau == 4) {
            dica.accept(Component.translatable("selrivio.materia.transmutar").withStyle(ChatFormatting.RED));
        }
        if (grau < 4) {
            // Names the grade above this one; for example, grau 2 shows the name of grade 3.
            dica.accept(Component.translatable("selrivio.materia.proxima",
                            GrauObra.nome(grau + 1))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }
}
