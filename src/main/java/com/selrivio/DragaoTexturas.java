package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Texturas e desenho do dragão: uma textura base, 3 máscaras coloridas por cima
 * e os olhos em brilho. A armadura tem uma textura por metal.
 */
public final class DragaoTexturas {

    private DragaoTexturas() {}

    /**
     * The order of this array sets the order of the armour arrays and the meaning of each level.
     */
    public static final String[] METAIS = {"ferro", "ouro", "diamante", "esmeralda", "netherite"};

    // Conjuntos: 0 = base, 1..3 = máscaras de cor, 4 = olhos.
    public static final ResourceLocation[] DRAGAO = conjunto("dragao");
    public static final ResourceLocation[] MOCHILA = conjunto("mochila");

    // Uma textura de armadura por metal, na ordem de METAIS.
    public static final ResourceLocation[] ARMADURA_DRAGAO = new ResourceLocation[METAIS.length];
    public static final ResourceLocation[] ARMADURA_MOCHILA = new ResourceLocation[METAIS.length];
    static {
        for (int i = 0; i < METAIS.length; i++) {
            ARMADURA_DRAGAO[i] = tex("armadura_" + METAIS[i]);
            ARMADURA_MOCHILA[i] = tex("mochila_armadura_" + METAIS[i]);
        }
    }

    private static ResourceLocation tex(String nome) {
        return SelriVio.id("textures/entity/dragao/" + nome + ".png");
    }

    private static ResourceLocation[] conjunto(String pre) {
        return new ResourceLocation[]{
                tex(pre + "_base"), tex(pre + "_escamas"), tex(pre + "_barriga"),
                tex(pre + "_detalhes"), tex(pre + "_olhos")};
    }

    /** Textura da armadura para o nível (0 = nenhuma). */
    @Nullable
    public static ResourceLocation armadura(ResourceLocation[] conjunto, int nivel) {
        // Level n maps to METAIS[n - 1]: 1 is iron and 5 is netherite; level 0, negative levels or
        // levels above the array length give null.
        return (nivel >= 1 && nivel <= conjunto.length) ? conjunto[nivel - 1] : null;
    }

    /** O corpo do dragão: base + 3 máscaras e, se pedido, os olhos em brilho. */
    public static void desenhar(net.minecraft.client.model.Model modelo, ResourceLocation[] tex,
                                PoseStack ps, MultiBufferSource buf, int luz, int overlay,
                                int[] cores, boolean brilho) {
        // The base is drawn without a tint, before the masks, so the masks sit on top of it.
        modelo.renderToBuffer(ps, buf.getBuffer(RenderType.entityCutout(tex[0])), luz, overlay, 0xFFFFFFFF);
        desenharCores(modelo, tex, ps, buf, luz, overlay, cores);
        if (brilho) desenharBrilho(modelo, tex, ps, buf);
    }

    /** Só as máscaras coloridas, tingidas com as cores dadas. */
    public static void desenharCores(net.minecraft.client.model.Model modelo, ResourceLocation[] tex,
                                     PoseStack ps, MultiBufferSource buf, int luz, int overlay,
                                     int[] cores) {
        // Draws masks 1 to 3 with cores[0..2]; cores must have at least 3 entries and tex at least
        // 4.
        for (int i = 0; i < 3; i++) {
            modelo.renderToBuffer(ps, buf.getBuffer(RenderType.entityCutout(tex[i + 1])),
                    luz, overlay, 0xFF000000 | (cores[i] & 0x00FFFFFF));
        }
    }

    /** Só os olhos, em brilho com luz máxima. */
    public static void desenharBrilho(net.minecraft.client.model.Model modelo, ResourceLocation[] tex,
                                      PoseStack ps, MultiBufferSource buf) {
        // The eyes use full light and no damage overlay, so they stay lit in the dark and do not
        // turn red when the dragon is hit.
        modelo.renderToBuffer(ps, buf.getBuffer(RenderType.eyes(tex[4])),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }

    /** Armadura não tinge: tem as próprias cores. Nível 0 não desenha nada. */
    public static void desenharArmadura(net.minecraft.client.model.Model armadura,
                                        ResourceLocation[] conjunto, int nivel, PoseStack ps,
                                        MultiBufferSource buf, int luz, int overlay) {
        ResourceLocation a = armadura(conjunto, nivel);
        if (a != null) {
            armadura.renderToBuffer(ps, buf.getBuffer(RenderType.entityCutout(a)), luz, overlay, 0xFFFFFFFF);
        }
    }

    // --- só a armadura aparece ---

    /**
     * Procura a peça pelo nome em toda a árvore do modelo; se faltar, falha
     * logo com o nome da peça.
     */
    public static ModelPart peca(ModelPart raiz, String nome) {
        // The search covers the whole tree and returns the first parent that has a child with that
        // name; if the same name appears under several parents, only the first one found is
        // changed.
        return raiz.getAllParts()
                .filter(p -> p.hasChild(nome))
                .findFirst()
                .map(p -> p.getChild(nome))
                .orElseThrow(() -> new IllegalStateException("Termal Astra: peça do dragão em falta: " + nome));
    }

    /** Desliga o desenho das peças que a armadura não veste. */
    public static void soArmadura(ModelPart raiz, String[] todas, String[] comArmadura) {
        // Set.of throws if comArmadura has duplicates or null entries.
        Set<String> com = Set.of(comArmadura);
        for (String n : todas) {
            // A missing part fails here with IllegalStateException; names listed only in
            // comArmadura are never looked up.
            if (!com.contains(n)) peca(raiz, n).skipDraw = true;
        }
    }
}
