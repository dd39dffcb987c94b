/*
 * Client-side tooltip handling for items of the selrivio namespace and for enchanted books that
 * carry the assimilation enchantment. The Texture listener swaps the tooltip background to the
 * astra style. One ItemTooltipEvent listener inserts explanatory lines under that enchantment's
 * name, and a lowest-priority listener passes mod item tooltips to DicasAstra.semAvisoRepetido.
 * Static helpers report Shift and Ctrl (Cmd on macOS) state and measure text width for other code
 * in the package.
 */
package com.selrivio;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class DicasAstraCliente {

    public static final int FUNDO = -266924764;
    public static final int BORDA_TOPO = -790594774;
    public static final int BORDA_BASE = -1336268134;

    private DicasAstraCliente() {}

    public static final ResourceLocation ESTILO = SelriVio.id("astra");

    static boolean shiftApertado() {
        Minecraft mc = Minecraft.getInstance();
        // Returns false before any window exists, so it can be called during early startup without
        // touching input state.
        return mc != null && mc.getWindow() != null && Screen.hasShiftDown();
    }

    static boolean ctrlApertado() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getWindow() == null) return false;
        // On macOS the Cmd keys are polled directly on the window handle instead of using the
        // Control check.
        if (!Minecraft.ON_OSX) return Screen.hasControlDown();
        // Teclas Cmd esquerda e direita (códigos GLFW das teclas super)
        return InputConstants.isKeyDown(mc.getWindow().getWindow(), 343)
                || InputConstants.isKeyDown(mc.getWindow().getWindow(), 347);
    }

    static String nomeCtrl() {
        return Minecraft.ON_OSX ? "Cmd" : "Ctrl";
    }

    static int largura(String texto) {
        Minecraft mc = Minecraft.getInstance();
        // Returns -1 when no font is loaded or when called off the client thread, so callers must
        // treat -1 as "width unknown" rather than as a size.
        if (mc == null || mc.font == null || !mc.isSameThread()) return -1;
        return Math.round(mc.font.getSplitter().stringWidth(texto));
    }

    @SubscribeEvent
    public static void moldura(RenderTooltipEvent.Texture evento) {
        ItemStack item = evento.getItemStack();
        // Leaves the tooltip alone when some other source already supplied a texture.
        if (item.isEmpty() || evento.getOriginalTexture() != null) return;
        if (!doMod(item)) return;
        evento.setTexture(ESTILO);
    }

    /**
     * True only for items registered under the selrivio namespace.
     */
    static boolean doMod(ItemStack item) {
        return "selrivio".equals(BuiltInRegistries.ITEM.getKey(item.getItem()).getNamespace());
    }

    @SubscribeEvent
    public static void dica(ItemTooltipEvent evento) {
        ItemStack item = evento.getItemStack();

        // Enchanted books are handled here and then the method returns; any other item gets
        // nothing from this listener.
        if (item.is(Items.ENCHANTED_BOOK)) {
            ItemEnchantments enc = item.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
            for (var entrada : enc.entrySet()) {
                // Stops at the first match, so the extra lines are inserted only once per tooltip.
                if (entrada.getKey().is(ModArsenal.ASSIMILACAO)) {
                    assimilacao(evento.getToolTip());
                    return;
                }
            }
            return;
        }
    }

    /**
     * Lowest priority makes this run after the other listeners, so it sees every line they added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void umAvisoSo(ItemTooltipEvent evento) {
        if (evento.getItemStack().isEmpty() || !doMod(evento.getItemStack())) return;
        DicasAstra.semAvisoRepetido(evento.getToolTip());
    }

    static void assimilacao(List<Component> dica) {
        // Defaults to appending at the end; if the enchantment name sits at index 1 of [name,
        // enchantment, other], the lines go in at index 2, before "other".
        int depois = dica.size();
        for (int i = 0; i < dica.size(); i++) {
            if (dica.get(i).getContents() instanceof TranslatableContents traducao
                    && traducao.getKey().equals("enchantment.selrivio.assimilacao_alquimica")) {
                depois = i + 1;
                break;
            }
        }
        List<Component> linhas = new ArrayList<>();
        linhas.add(Component.translatable("selrivio.assimilacao.dica").withStyle(DicasAstra.INFO));
        // Without Shift, only the first hint plus a single prompt line are shown.
        if (DicasAstra.comShift()) {
            linhas.add(Component.translatable("selrivio.assimilacao.dica_2").withStyle(DicasAstra.NOTA));
            linhas.add(Component.translatable("selrivio.assimilacao.dica_3").withStyle(DicasAstra.NOTA));
        } else {
            linhas.add(DicasAstra.linhaAviso());
        }
        // The Math.min call keeps the insertion index within the list's current size.
        dica.addAll(Math.min(depois, dica.size()), linhas);
    }
}
