/*
 * Renames a carpet point on the server. init fills a 24-character text box with the point's
 * current visible name and adds save and cancel buttons. Enter and the save button both go through
 * salvar, which sends TapeteRenomearPacket with the block position only when the trimmed text is
 * non-empty and different from the current name, then closes the screen either way.
 */
package com.selrivio;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Tela de renomear um ponto do tapete: caixa de texto com o nome atual;
 * Enter ou o botão de salvar manda o novo nome ao servidor.
 */
public class TelaRenomearTapete extends Screen {

    /**
     * Size of the centred panel. init, render and renderBackground each work out its corner from
     * these values.
     */
    private static final int LARGURA = 168;
    private static final int ALTURA = 70;

    private final BlockPos pos;
    private final String atual;
    private EditBox campo;

    public TelaRenomearTapete(BlockPos pos, String atual) {
        super(Component.translatable("selrivio.tapete.renomear"));
        this.pos = pos;
        this.atual = atual;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        int x = (width - LARGURA) / 2;
        int y = (height - ALTURA) / 2;
        campo = new EditBox(font, x + 10, y + 24, LARGURA - 20, 16,
                Component.translatable("selrivio.tapete.renomear"));
        campo.setMaxLength(24);
        // Filled with the same visible-name text that salvar compares against, so saving untouched
        // text sends nothing.
        campo.setValue(TapeteViagem.nomeVisivel(atual).getString());
        addRenderableWidget(campo);
        // The box gets focus right away, so typing goes into it without a click first.
        setInitialFocus(campo);

        addRenderableWidget(BotaoAstra.criar(x + 10, y + ALTURA - 24, 70, 16,
                Component.translatable("selrivio.tapete.salvar"), b -> salvar()));
        addRenderableWidget(BotaoAstra.criar(x + LARGURA - 80, y + ALTURA - 24,
                70, 16, Component.translatable("gui.cancel"), b -> onClose()));
    }

    private void salvar() {
        // strip trims surrounding whitespace. Example: "  Casa " becomes "Casa" before the
        // comparison.
        String novo = campo.getValue().strip();
        // vazio ou igual ao atual: nada pra mudar, fecha sem ida e volta
        if (!novo.isEmpty()
                && !novo.equals(TapeteViagem.nomeVisivel(atual).getString())) {
            ModMessages.sendToServer(new TapeteRenomearPacket(pos, novo));
        }
        onClose();
    }

    @Override
    public boolean keyPressed(int tecla, int scan, int mods) {
        if (tecla == 257 || tecla == 335) { // ENTER / KP_ENTER
            salvar();
            return true;
        }
        // All other keys, including Escape and the text box editing keys, go to the default
        // handling.
        return super.keyPressed(tecla, scan, mods);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        int x = (width - LARGURA) / 2;
        int y = (height - ALTURA) / 2;
        // The title is drawn after the widgets, on the panel's top row.
        TemaAstra.textoCentrado(g, font, title, x + LARGURA / 2, y + 9, 0xFFE6DAFF);
    }

    // fundo padrão com o painel do tema por cima
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        // The theme panel is drawn over the default background, behind the text box and buttons.
        TemaAstra.painel(g, (width - LARGURA) / 2, (height - ALTURA) / 2,
                LARGURA, ALTURA);
    }
}
