/*
 * Defines a dragon armour item whose behaviour comes from one Tipo constant, which fixes level,
 * armour, toughness, repulsao and an ARGB colour. The item stacks to one, gains fire resistance
 * only for NETHERITE, and builds its tooltip from the constant's fields. Static lookups map a
 * level number or a stack back to a Tipo.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Armadura do dragão, em cinco tipos de metal. Cada tipo diz a armadura,
 * a robustez, a repulsão e o nível.
 */
public class ArmaduraDragaoItem extends Item {
    /**
     * Tipo da armadura.
     */
    public enum Tipo {
        /**
         * Levels run 1 to 5 in declaration order, so each level matches exactly one constant; only
         * NETHERITE has a nonzero repulsao.
         */
        FERRO("ferro", 1, 6, 0, 0, 0xFFD8D8D8),
        OURO("ouro", 2, 5, 0, 0, 0xFFFFD34A),
        DIAMANTE("diamante", 3, 10, 2, 0, 0xFF5CE6E0),
        ESMERALDA("esmeralda", 4, 11, 2, 0, 0xFF3CD86A),
        NETHERITE("netherite", 5, 14, 3, 0.4, 0xFF5A4E55);

        public final String id;
        public final int nivel;
        public final int armadura;
        public final int robustez;
        public final double repulsao;
        /**
         * Cor do tipo (ARGB).
         */
        public final int cor;

        Tipo(String id, int nivel, int armadura, int robustez, double repulsao, int cor) {
            this.id = id;
            this.nivel = nivel;
            this.armadura = armadura;
            this.robustez = robustez;
            this.repulsao = repulsao;
            this.cor = cor;
        }

        @Nullable
        public static Tipo doNivel(int nivel) {
            // Scans the five constants in order; a level outside 1–5 returns null, so callers must
            // handle that case.
            for (Tipo t : values()) {
                if (t.nivel == nivel) return t;
            }
            return null;
        }

        /**
         * Ouro regenera em dobro.
         */
        public boolean regeneraDobro() {
            return this == OURO;
        }

        /**
         * Esmeralda cata experiência.
         */
        public boolean cataExperiencia() {
            return this == ESMERALDA;
        }

        /**
         * Fração do dano reduzida, no máximo 0,8.
         */
        public float reducao() {
            // The float literals keep the division from truncating. For example, DIAMANTE gives
            // 10/25 + 2/50 = 0.44 and NETHERITE gives 14/25 + 3/50 = 0.62, so no current constant
            // reaches the 0.8 cap.
            return Math.min(0.8F, armadura / 25.0F + robustez / 50.0F);
        }
    }

    public final Tipo tipo;

    public ArmaduraDragaoItem(Item.Properties propriedades, Tipo tipo) {
        // The properties are chosen inside the super call because nothing can run before it; every
        // kind stacks to one.
        super(tipo == Tipo.NETHERITE
                ? propriedades.stacksTo(1).fireResistant()
                : propriedades.stacksTo(1));
        this.tipo = tipo;
    }

    @Nullable
    public static Tipo tipoDe(ItemStack s) {
        // Returns null for any stack whose item is not an ArmaduraDragaoItem.
        return s.getItem() instanceof ArmaduraDragaoItem a ? a.tipo : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext contexto,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("selrivio.dragao.armadura.valor",
                        tipo.armadura, tipo.robustez)
                .withStyle(ChatFormatting.BLUE));
        // Only NETHERITE shows this line; its 0.4 becomes 40 through Math.round(0.4 * 100).
        if (tipo.repulsao > 0) {
            tooltip.add(Component.translatable("selrivio.dragao.armadura.repulsao",
                            (int) Math.round(tipo.repulsao * 100))
                    .withStyle(ChatFormatting.BLUE));
        }
        if (tipo.regeneraDobro()) {
            tooltip.add(Component.translatable("selrivio.dragao.armadura.ouro")
                    .withStyle(ChatFormatting.GOLD));
        }
        if (tipo.cataExperiencia()) {
            tooltip.add(Component.translatable("selrivio.dragao.armadura.esmeralda")
                    .withStyle(ChatFormatting.GREEN));
        }
        tooltip.add(Component.translatable("selrivio.dragao.armadura.onde")
                .withStyle(ChatFormatting.DARK_PURPLE));
        // The super call comes last, so the base tooltip lines appear after these.
        super.appendHoverText(stack, contexto, tooltip, flag);
    }
}
