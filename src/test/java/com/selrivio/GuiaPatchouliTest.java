package com.selrivio;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.HostLauncher;
import org.junit.jupiter.api.Test;
import vazkii.patchouli.api.PatchouliAPI;

/** O guia do Patchouli só é alcançado por reflexão; o stand-in em stubs/vazkii anota cada entrada aberta. */
class GuiaPatchouliTest {

    @Test
    void oLinkDoGuiaAbreAEntradaNoLivroDoMod() {
        HostLauncher jogo = Arranque.jogo();
        // o clique do link do dragão digita o comando que o link carrega
        String comando = Dragoes.linkGuia("dragao/alimentar").getStyle().getClickEvent().getValue();
        assertEquals("/selrivio guia dragao/alimentar", comando);
        int antes = PatchouliAPI.OPENED.size();
        jogo.comando(comando);
        assertEquals(antes + 1, PatchouliAPI.OPENED.size(), "o comando não pediu a entrada ao Patchouli");
        PatchouliAPI.OpenedEntry aberta = PatchouliAPI.OPENED.get(antes);
        assertSame(jogo.player, aberta.player());
        assertEquals(ResourceLocation.fromNamespaceAndPath("selrivio", "guia"), aberta.book());
        assertEquals(ResourceLocation.fromNamespaceAndPath("selrivio", "dragao/alimentar"), aberta.entry());
        assertEquals(0, aberta.page());
        jogo.comando("/selrivio guia nada");
        assertEquals(antes + 1, PatchouliAPI.OPENED.size(), "o livro não tem a entrada nada");
    }
}
