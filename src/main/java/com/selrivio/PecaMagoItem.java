/*
 * Armor piece whose texture paths are built once in the constructor from ModMago.material(energia,
 * nivel), with an extra emissive path only from level 2 up. The helmet with energy at level 1 or
 * more doubles as the astral vision item: shift plus right click cycles a mode stored in the
 * stack, and the tooltip shows that mode. The tooltip is assembled in a fixed order: wings, energy
 * and level, set progress with passives, vision lines, then upgrade hints until level 5.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Uma peça do Roupão do Mago. A textura depende da energia e do nível; a partir do nível 2 há
 * também uma textura emissiva.
 */
public class PecaMagoItem extends ArmorItem {

    /**
     * Must be a valid index, since the constructor reads ModMago.TIPOS[peca]; only 0 and 1 are
     * tested elsewhere in this class.
     */
    private final int peca;            // índice em ModMago.TIPOS (0 = capacete, 1 = torso)
    @Nullable
    private final ModMago.Energia energia; // null = peça de aprendiz, sem energia
    /**
     * Compared against 1, 2, 4 and 5 below; the upgrade hint asks for the bar of nivel + 1.
     */
    private final int nivel;
    private final ResourceLocation textura;
    @Nullable
    private final ResourceLocation texturaEmissiva;

    public PecaMagoItem(Holder<ArmorMaterial> material, int peca, @Nullable ModMago.Energia energia, int nivel,
                        Item.Properties propriedades) {
        super(material, ModMago.TIPOS[peca], propriedades);
        this.peca = peca;
        this.energia = energia;
        this.nivel = nivel;

        // Both paths share this name: at nivel 1 only "<name>.png" is set and texturaEmissiva
        // stays null; at nivel 2 "<name>_emissivo.png" is added too.
        String material2 = ModMago.material(energia, nivel);
        this.textura = SelriVio.id("textures/models/armor/" + material2 + ".png");
        this.texturaEmissiva = nivel >= 2 ? SelriVio.id("textures/models/armor/" + material2 + "_emissivo.png") : null;
    }

    public int peca() {
        return peca;
    }

    @Nullable
    public ModMago.Energia energia() {
        return energia;
    }

    public int nivel() {
        return nivel;
    }

    public ResourceLocation textura() {
        return textura;
    }

    @Nullable
    public ResourceLocation texturaEmissiva() {
        return texturaEmissiva;
    }

    /**
     * Returns the same texture whatever the slot, layer or inner-model flag.
     */
    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                            ArmorMaterial.Layer layer, boolean innerModel) {
        return textura;
    }

    /** O capacete com energia, a partir do nível 1, dá a visão astral. */
    public boolean daVisaoAstral() {
        // An apprentice helmet (energia null) or a level 0 helmet returns false, as does any piece
        // other than 0.
        return peca == 0 && energia != null && nivel >= 1;
    }

    // Shift + botão direito com o capacete troca o modo da visão astral.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player jogador, InteractionHand mao) {
        ItemStack stack = jogador.getItemInHand(mao);
        // The mode is changed and the message sent only on the server side, but both sides return
        // success so the use is consumed and does not fall through to the armor behaviour.
        if (daVisaoAstral() && jogador.isShiftKeyDown()) {
            if (!level.isClientSide) {
                // trocarModo returns the new mode, which becomes the suffix of the mode
                // translation key.
                int modo = VisaoAstral.trocarModo(stack);
                jogador.displayClientMessage(Component.translatable(
                        "selrivio.mago.chapeu_filtro_s",
                        Component.translatable("selrivio.capacete.modo." + modo)), true);
            }
            return InteractionResultHolder.success(stack);
        }
        // Without shift, or on pieces without vision, the normal ArmorItem use applies.
        return super.use(level, jogador, mao);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> dica, TooltipFlag flag) {
        super.appendHoverText(stack, contexto, dica, flag);
        // Fused wings take precedence, so a fused level 4 torso no longer shows the "accepts
        // wings" line.
        if (ModAsas.fundidas(stack)) {
            dica.add(Component.translatable("selrivio.asas.fundidas").withStyle(ChatFormatting.DARK_PURPLE));
            AsasDraconicasItem.dicas(dica);
        } else if (peca == 1 && nivel >= 4) {
            // O torso de nível 4 ou mais aceita as asas.
            dica.add(Component.translatable("selrivio.asas.aceita").withStyle(ChatFormatting.DARK_GRAY));
        }
        // Apprentice pieces stop here: no set progress, passives or vision lines.
        if (energia == null) {
            dica.add(Component.translatable("selrivio.mago.dica.aprendiz").withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            Component nomeE = Component.translatable("selrivio.mago.energia." + energia.id).withStyle(energia.cor);
            // Level 1 uses its own key with only the energy name; higher levels also pass the
            // level name and the number.
            if (nivel == 1) {
                dica.add(Component.translatable("selrivio.mago.dica.nivel1", nomeE)
                        .withStyle(ChatFormatting.GRAY));
            } else {
                dica.add(Component.translatable("selrivio.mago.dica.nivel", nomeE,
                        Component.translatable("selrivio.mago.nivel." + nivel), nivel)
                        .withStyle(ChatFormatting.GRAY));
            }
            // jogadorLocal may yield no player, which dicaConjunto handles by showing an empty
            // set.
            dicaConjunto(dica, EventosRoupao.jogadorLocal.get());
            if (daVisaoAstral()) {
                dica.add(Component.translatable("selrivio.mago.dica.visao")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
                // Filtro ativo da visão astral, guardado no item.
                dica.add(Component.translatable("selrivio.capacete_astral.filtro_ativo_s",
                        Component.translatable("selrivio.capacete.modo." + VisaoAstral.modoDoItem(stack))));
                dica.add(Component.translatable("selrivio.capacete_astral.shift_clique_direito_no_ar"));
            }
        }
        // Below level 5 the next bar is suggested: an apprentice piece lists both level 1 bars
        // (Aguix and Fogux), while e.g. a level 3 piece asks for barra(energia, 4).
        if (nivel >= 5) {
            dica.add(Component.translatable("selrivio.mago.dica.maximo").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            if (energia == null) {
                dica.add(Component.translatable("selrivio.mago.dica.proximo_base",
                        Component.translatable(ModMago.barra(ModMago.Energia.AGUIX, 1).getDescriptionId()),
                        Component.translatable(ModMago.barra(ModMago.Energia.FOGUX, 1).getDescriptionId()))
                        .withStyle(ChatFormatting.DARK_GRAY));
            } else {
                dica.add(Component.translatable("selrivio.mago.dica.proximo",
                        Component.translatable(ModMago.barra(energia, nivel + 1).getDescriptionId()))
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            dica.add(Component.translatable("selrivio.mago.dica.ferraria")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    // Progresso do conjunto: quantas peças da mesma energia o jogador local veste e o nível delas.
    // Sem jogador, mostra tudo apagado.
    private void dicaConjunto(List<Component> dica, @Nullable Player jogador) {
        if (energia == null) {
            return;
        }
        // v[0] is how many pieces of this energy are worn and v[1] their level; with no player it
        // is {0, 0}, giving the empty-set line and all passives gray.
        int[] v = jogador == null ? new int[]{0, 0} : EventosRoupao.vestidas(jogador, energia);
        // The set only counts as complete with exactly four pieces worn.
        boolean completo = v[0] == 4;
        Component nomeE = Component.translatable("selrivio.mago.energia." + energia.id).withStyle(energia.cor);

        if (v[0] == 0) {
            dica.add(Component.translatable("selrivio.mago.dica.conjunto_vazio", nomeE)
                    .withStyle(ChatFormatting.GRAY));
        } else {
            dica.add(Component.translatable("selrivio.mago.dica.conjunto",
                    Component.literal(String.valueOf(v[0])).withStyle(completo
                            ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
                    nomeE, Component.translatable("selrivio.mago.nivel." + v[1]))
                    .withStyle(ChatFormatting.GRAY));
        }

        // Passivas até o nível desta peça: acesas quando o conjunto está completo e no nível, cinza se não.
        for (int k = 1; k <= nivel; k++) {
            // Example: a level 3 piece with a complete set at level 2 shows passives 1 and 2 lit
            // and passive 3 gray.
            boolean ativa = completo && v[1] >= k;
            ChatFormatting cor = ativa ? energia.cor : ChatFormatting.DARK_GRAY;
            String chave = "selrivio.mago.passiva." + energia.id + "." + k;
            dica.add(Component.literal(ativa ? " ● " : " ○ ").append(Component.translatable(chave)).withStyle(cor));
            // Linhas extras "b"/"c"/"d", só quando existem na tradução.
            for (String mais : new String[]{"b", "c", "d"}) {
                // Checking the current language first keeps missing "b"/"c"/"d" keys from showing
                // up as raw key text.
                if (Language.getInstance().has(chave + mais)) {
                    dica.add(Component.literal("    ").append(Component.translatable(chave + mais))
                            .withStyle(cor));
                }
            }
        }
    }
}
