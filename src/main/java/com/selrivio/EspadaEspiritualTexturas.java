/*
 * Recolors a blade sprite into a four-tone element gradient and returns the identifier of a
 * registered dynamic texture holding the result. lamina caches results by sprite plus the first
 * four gradient colors; on a miss, criar reads the sprite's frame 0, recolors it through
 * laminaNoElemento and writes it into one of MAXIMO texture slots reused in rotation.
 */
package com.selrivio;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** Recolore a arte da lâmina no degradê do elemento, guardando as texturas
 * dinâmicas num cache limitado. */
final class EspadaEspiritualTexturas {
    static final int MAXIMO = 128;
    private static final int LADO_MAXIMO = 512;
    private EspadaEspiritualTexturas() {}

    private static final Identifier FALHOU = SelriVio.id("dinamica/lamina_espiritual_falhou");
    private record Chave(TextureAtlasSprite sprite, int c0, int c1, int c2, int c3) {}
    private static final Map<Chave, Identifier> CACHE = new HashMap<>();
    private static final DynamicTexture[] TEXTURAS = new DynamicTexture[MAXIMO];
    private static int proxima;

    static Identifier lamina(TextureAtlasSprite sprite, int[] degrade) {
        if (sprite == null || degrade == null || degrade.length < 4) return null;
        Chave chave = new Chave(sprite, degrade[0], degrade[1], degrade[2], degrade[3]);
        Identifier id = CACHE.get(chave);
        if (id == null) {
            // Clearing at MAXIMO entries keeps live entries no more than the slots that proxima
            // cycles through.
            if (CACHE.size() >= MAXIMO) CACHE.clear();
            id = criar(sprite, degrade);
            // Storing FALHOU instead of null makes a failed sprite a cache hit, so it is not
            // redrawn.
            CACHE.put(chave, id == null ? FALHOU : id);
        }
        return id == FALHOU ? null : id;
    }

    private static Identifier criar(TextureAtlasSprite sprite, int[] degrade) {
        NativeImage img = null;
        try {
            int w = sprite.contents().width(), h = sprite.contents().height();
            // Rejects empty or over-512 sprites before allocating w*h ints.
            if (w <= 0 || h <= 0 || w > LADO_MAXIMO || h > LADO_MAXIMO) return null;
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) argb[y * w + x] = sprite.getPixelRGBA(0, x, y);
            int[] novo = EspadaEspiritualVisualLogica.laminaNoElemento(argb, w, h, degrade);
            img = new NativeImage(w, h, false);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) img.setPixel(x, y, novo[y * w + x]);

            // Round-robin slot, e.g. proxima 130 gives slot 2; the identifier reuses the slot
            // number.
            int vaga = proxima++ % MAXIMO;
            Identifier id = SelriVio.id("dinamica/lamina_espiritual_" + vaga);
            DynamicTexture textura = TEXTURAS[vaga];
            // Reuses the slot only if its buffer is still open and the same size; otherwise a new
            // texture is registered.
            if (textura != null && !textura.getPixels().isClosed()
                    && textura.getPixels().getWidth() == w
                    && textura.getPixels().getHeight() == h) {
                textura.setPixels(img);
                // Once the texture owns the image, img is nulled so the catch does not close it.
                img = null;
                textura.upload();
            } else {
                NativeImage pixels = img;
                img = null;
                textura = new DynamicTexture(() -> "selrivio lamina espiritual " + vaga, pixels);
                TEXTURAS[vaga] = textura;
                Minecraft.getInstance().getTextureManager().register(id, textura);
            }
            return id;
        } catch (RuntimeException ex) {
            // Java não fecha a imagem sozinho; em erro parcial isso
            // deixaria memória nativa viva mesmo sem referência Java.
            if (img != null) img.close();
            SelriVio.LOGGER.debug("Lâmina espiritual: não deu para redesenhar a arte {}", sprite, ex);
            return null;
        }
    }
}
