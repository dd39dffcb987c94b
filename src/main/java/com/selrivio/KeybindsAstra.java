package com.selrivio;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Key mappings and the client tick that turns presses into packets. The category is registered
 * before the keys that reference it.
 */
public class KeybindsAstra {
    public static final KeyMapping.Category CATEGORIA =
            new KeyMapping.Category(SelriVio.id("termal_astra"));

    public static final KeyMapping ABRIR_TERMINAL = new KeyMapping(
            "key.termal_astra.abrir_terminal",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            CATEGORIA
    );

    public static final String NOME_ABRIR_DRAGAO = "key.termal_astra.abrir_dragao";
    public static final String NOME_MUDAR_FORMA = "key.termal_astra.mudar_forma_dragao";

    /** B: tecla de abrir o dragão. */
    public static final KeyMapping ABRIR_DRAGAO = new KeyMapping(
            NOME_ABRIR_DRAGAO,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            CATEGORIA
    );

    /** G: tecla de mudar a forma do dragão. */
    public static final KeyMapping MUDAR_FORMA_DRAGAO = new KeyMapping(
            NOME_MUDAR_FORMA,
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            CATEGORIA
    );

    @EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
    public static class ModEventBusEvents {
        @SubscribeEvent
        public static void registerKeyBindings(RegisterKeyMappingsEvent event) {
            event.registerCategory(CATEGORIA);
            event.register(ABRIR_TERMINAL);
            event.register(ABRIR_DRAGAO);
            event.register(MUDAR_FORMA_DRAGAO);
        }
    }

    @EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
    public static class ForgeEventBusEvents {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            boolean pediuAbrir = false;
            // All queued clicks are drained, so several presses in one tick send a single open
            // request.
            while (ABRIR_TERMINAL.consumeClick()) {
                pediuAbrir = true;
            }
            // Só se o jogador está in-game e não há tela aberta.
            if (pediuAbrir && mc.screen == null && mc.player != null) {
                ModMessages.sendToServer(new AbrirTerminalPacket());
            }
            // Teclas do dragão: um pacote por tecla, só sem tela aberta.
            boolean dragao = false;
            boolean forma = false;
            while (ABRIR_DRAGAO.consumeClick()) dragao = true;
            while (MUDAR_FORMA_DRAGAO.consumeClick()) forma = true;
            if (mc.screen == null && mc.player != null) {
                // At most one packet per key per tick, whatever the click count.
                if (dragao) ModMessages.sendToServer(new DragaoTeclaPacket(0));
                if (forma) ModMessages.sendToServer(new DragaoTeclaPacket(1));
            }
            // These helpers run every tick, also with a screen open, and do their own checks.
            JatoDragaoCliente.tick(mc);
            VooAsasCliente.tick(mc);
            ObeliscoCliente.tick(mc);
            TapeteCameraCliente.tick(mc);
            PlanarDragaoCliente.tick(mc);
            EfeitosDragaoCliente.tick(mc);
        }

        /**
         * Tecla "abrir Terminal" DENTRO de uma tela aberta. Lá o {@code consumeClick} global não
         * pega: a tecla é tratada contra a TELA aberta e, com um item sob o cursor (ou no JEI), o
         * Terminal é aberto JÁ com ele encomendado. O evento é cancelado nesse caso.
         */
        @SubscribeEvent
        public static void teclaNaTela(ScreenEvent.KeyPressed.Pre event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || !ABRIR_TERMINAL.matches(event.getKeyCode(), event.getScanCode())) return;
            Screen tela = event.getScreen();
            // Já estar NO Terminal não faz nada.
            if (tela instanceof TerminalVisaoScreen) return;
            // Digitar é digitar: com um editor de texto focado, a tecla NUNCA intercepta.
            if (tela.getFocused() instanceof EditBox caixa && caixa.isFocused()) return;
            // Nem com a barra de pesquisa do JEI focada.
            if (JEICompat.pesquisaComFoco()) return;
            // Item: sob o cursor numa tela de inventário, ou apontado no JEI. Sem item, nada acontece.
            ItemStack item = ItemStack.EMPTY;
            if (tela instanceof AbstractContainerScreen<?> c
                    && c.getHoveredSlot() != null) {
                // A hovered empty slot yields an empty stack, which falls through to JEI.
                item = c.getHoveredSlot().getItem();
            }
            if (item.isEmpty()) item = JEICompat.itemDebaixoDoRato();
            if (item.isEmpty()) {
                return;
            }
            // The item is queued on the client before the open request is sent.
            TerminalVisaoScreen.encomendarAoAbrir(item);
            ModMessages.sendToServer(new AbrirTerminalPacket());
            // The event is cancelled only when a request went out. In every other case the screen
            // handles the key normally.
            event.setCanceled(true);
        }
    }
}
