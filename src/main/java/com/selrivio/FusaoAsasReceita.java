/*
 * Defines an upgrade-style recipe whose output is a copy of the base stack that has been flagged
 * through ModAsas.fundir. The constructor derives the displayed result from the base ingredient's
 * first listed stack. The match check also rejects a base that ModAsas.fundidas already reports as
 * flagged. The nested serializer builds instances from the JSON keys "base" and "addition" or from
 * a network buffer, and writes the two ingredients back in that same order.
 */
package com.selrivio;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.UpgradeRecipe;
import net.minecraft.world.level.Level;

public class FusaoAsasReceita extends UpgradeRecipe {

    private final Ingredient base;
    private final Ingredient adicao;

    public FusaoAsasReceita(ResourceLocation id, Ingredient base, Ingredient adicao) {
        // The result has to come from a static helper because the super call must run before any
        // field is assigned.
        super(id, base, adicao, resultadoDe(base));
        this.base = base;
        this.adicao = adicao;
    }

    /** O resultado é o primeiro item listado no ingrediente base,
     *  já marcado como fundido. */
    private static ItemStack resultadoDe(Ingredient base) {
        ItemStack[] opcoes = base.m_43908_();
        // An ingredient with no listed stacks yields the empty stack, which is returned unflagged.
        // Otherwise only the item of the first option is reused, in a newly built stack.
        ItemStack saida = opcoes.length == 0 ? ItemStack.f_41583_ : new ItemStack(opcoes[0].m_41720_());
        if (!saida.m_41619_()) ModAsas.fundir(saida);
        return saida;
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        // Slot 0 holds the base, so an already flagged base fails to match and the same item
        // cannot be fused twice.
        return super.m_5818_(container, level) && !ModAsas.fundidas(container.m_8020_(0));
    }

    /** Copia a base (com quantidade 1) e a marca como fundida. */
    @Override
    public ItemStack m_5874_(Container container) {
        ItemStack saida = container.m_8020_(0).m_41777_();
        saida.m_41764_(1);
        ModAsas.fundir(saida);
        return saida;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModAsas.FUSAO.get();
    }

    public static class Serializador implements RecipeSerializer<FusaoAsasReceita> {

        @Override
        public FusaoAsasReceita m_6729_(ResourceLocation id, JsonObject json) {
            return new FusaoAsasReceita(id,
                    Ingredient.m_43917_(GsonHelper.m_13930_(json, "base")),
                    Ingredient.m_43917_(GsonHelper.m_13930_(json, "addition")));
        }

        @Override
        public FusaoAsasReceita m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // The ingredients are read base first, then addition, and the write method below must
            // keep that order or the two would swap on the receiving side.
            return new FusaoAsasReceita(id, Ingredient.m_43940_(buf), Ingredient.m_43940_(buf));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, FusaoAsasReceita receita) {
            receita.base.m_43923_(buf);
            receita.adicao.m_43923_(buf);
        }
    }
}
