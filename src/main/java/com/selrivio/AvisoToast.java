package com.selrivio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * O toast do aviso de encomenda: fundo em gradiente escuro, moldura fina com a
 * borda esquerda colorida conforme o resultado, o ícone do item ao lado e um
 * brilho varrendo a superfície.
 */
public class AvisoToast implements Toast {

    private static final long DURACAO = 5000L;

    private final ItemStack item;
    private final Component titulo;
    private final Component texto;
    private final boolean ok;

    private AvisoToast(ItemStack item, Component titulo, Component texto, boolean ok) {
        this.item = item;
        this.titulo = titulo;
        this.texto = texto;
        this.ok = ok;
    }

    /** Mostra o aviso conforme o modo escolhido na configuração do cliente. */
    public static void mostrar(ItemStack alvo, int quantidade, boolean ok, Component mensagem) {
        Minecraft mc = Minecraft.getInstance();
        // Mode 0 shows every notice, 1 only failures, 2 none; any other value behaves like 0.
        int modo = ConfigCliente.avisos();

        // Modo 2 desliga tudo; modo 1 só deixa passar as falhas.
        if (modo == 2) return;
        if (modo == 1 && ok)
            return;

        Component titulo = Component.translatable(ok
                ? "selrivio.aviso.pronta" : "selrivio.aviso.falhou");
        // On success the text is built locally, for example "64x Book"; on failure the server's
        // message is shown as is.
        Component texto = ok
                ? Component.literal(TemaAstra.numero(quantidade) + "x ").append(alvo.getHoverName())
                : mensagem;
        mc.getToasts().addToast(new AvisoToast(alvo, titulo, texto, ok));
        // Sino de ametista no sucesso; som de quebra, mais grave, na falha.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(
                ok ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.AMETHYST_BLOCK_BREAK,
                ok ? 1.4F : 0.7F, 1.0F));
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent componente, long tempo) {
        int w = width();
        int h = height();

        // Corpo: gradiente escuro e moldura fina...
        g.fillGradient(0, 0, w, h, 0xF02D2145, 0xF01D1430);
        int borda = ok ? 0xFF7CF07C : 0xFFFF5A5A;
        g.fill(0, 0, w, 1, 0xFFE07B2A);
        g.fill(0, h - 1, w, h, 0xFFE07B2A);
        g.fill(0, 0, 1, h, borda);
        g.fill(w - 1, 0, w, h, 0xFFE07B2A);

        // ...e o brilho que varre a superfície.
        int pos = (int) (tempo / 6) % (w + 40) - 20;
        if (pos > 0 && pos < w)
            g.fill(pos, 1, Math.min(w - 1, pos + 6), h - 1, 0x18FFFFFF);

        // Ícone à esquerda, título e texto ao lado.
        g.renderItem(item, 8, 8);
        Minecraft mc = Minecraft.getInstance();
        g.drawString(mc.font, titulo, 30, 7, 0xFFFFB54D, false);
        // Cut to the width left after the icon (30 px offset plus margin) so the text stays inside
        // the frame.
        String t = mc.font.plainSubstrByWidth(texto.getString(), w - 36);
        g.drawString(mc.font, t, 30, 18, ok ? 0xFFDCCDF5 : 0xFFFFB0B0, false);

        // The display time scales with the player's notification-time setting; at a multiplier of
        // 1 that is 5 s.
        return tempo >= DURACAO * componente.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }
}
