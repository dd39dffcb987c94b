package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * O BlockEntityRenderer do Cofre de Armas: a porta animada, a chama do cofre das almas e a animacao
 * das armas/ferramentas guardadas na vitrine.
 *
 * <p>Eixo de vitrine:
 * <ul>
 *   <li><b>ESPADAS</b> (o cofre espiritual): uma RODA de espadas, cada uma sobre uma lamina espiritual
 *       emissiva.</li>
 *   <li><b>ALMAS</b> (o cofre das almas): um CARROSSEL de ferramentas; com a REDE ligada, uma chama
 *       ({@code block/fire_0} do atlas de blocos) arde no centro.</li>
 * </ul>
 * Com a vitrine vazia, uma forma-amostra brilhante gira no lugar.</p>
 *
 * <p>As peças são registradas via {@link ModelEvent.RegisterAdditional} (não são referenciadas por
 * nenhum blockstate, então de outro modo não seriam carregadas).</p>
 */
public class CofreArmasRenderer implements BlockEntityRenderer<CofreArmasBlockEntity> {

    /**
     * Emissive translucent strip texture drawn behind each sword in the wheel; it is a standalone
     * texture file, not a sprite in the block atlas.
     */
    private static final ResourceLocation LAMINA = SelriVio.id("textures/entity/espada_espiritual.png");
    /**
     * Sprite name looked up in the block atlas, so it carries no "textures/" prefix or ".png"
     * suffix.
     */
    private static final ResourceLocation FOGO = ResourceLocation.withDefaultNamespace("block/fire_0");

    static final ModelResourceLocation PORTA_ESP = peca("cofre_espiritual_porta");
    static final ModelResourceLocation PORTA_ESP_BRILHO = peca("cofre_espiritual_porta_brilho");
    static final ModelResourceLocation PORTA_ESP_VIDRO = peca("cofre_espiritual_porta_vidro");
    static final ModelResourceLocation AMOSTRA_ESP_BRILHO = peca("cofre_espiritual_amostra_brilho");
    static final ModelResourceLocation PORTA_ALM = peca("cofre_almas_porta");
    static final ModelResourceLocation PORTA_ALM_BRILHO = peca("cofre_almas_porta_brilho");
    static final ModelResourceLocation PORTA_ALM_VIDRO = peca("cofre_almas_porta_vidro");
    static final ModelResourceLocation AMOSTRA_ALM_BRILHO = peca("cofre_almas_amostra_brilho");

    /**
     * Every standalone piece must be listed here, or registrarPecas never registers it and
     * getModel has nothing baked to return for it.
     */
    private static final ModelResourceLocation[] TODAS = {
            PORTA_ESP, PORTA_ESP_BRILHO, PORTA_ESP_VIDRO, AMOSTRA_ESP_BRILHO,
            PORTA_ALM, PORTA_ALM_BRILHO, PORTA_ALM_VIDRO, AMOSTRA_ALM_BRILHO };

    // Eixo da dobradica da porta.
    private static final float DOBRADICA_X = 0.81875F;
    private static final float DOBRADICA_Z = 0.0625F;
    private static final float Y_RODA = 0.56875F;
    private static final float RAIO_RODA = 0.20F;
    private static final float ESCALA_ESPADA = 0.30F;
    private static final float Y_CARROSSEL = 0.60625F;
    private static final float RAIO_CARROSSEL = 0.17F;
    private static final float ESCALA_FERRAMENTA = 0.34F;
    private static final float Y_ALTAR = 0.36625F;
    private static final float Y_BRASAS = 0.3825F;
    private static final int CIANO = 0x4FD6FF;
    private static final int CIANO_CLARO = 0xC8F6FF;

    public CofreArmasRenderer(BlockEntityRendererProvider.Context contexto) {
    }

    private static ModelResourceLocation peca(String nome) {
        return ModelResourceLocation.standalone(SelriVio.id("block/peca/" + nome));
    }

    /** Faz o loader carregar estas peças visuais. */
    static void registrarPecas(ModelEvent.RegisterAdditional e) {
        for (ModelResourceLocation m : TODAS) {
            e.register(m);
        }
    }

    @Override
    public void render(CofreArmasBlockEntity be, float parcial, PoseStack pose, MultiBufferSource buffers,
                       int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        BlockState st = be.getBlockState();
        boolean espadas = be.tipo() == CofreArmasBlockEntity.Tipo.ESPADAS;
        boolean rede = st.hasProperty(CofreArmasBlock.REDE) && st.getValue(CofreArmasBlock.REDE);
        Direction frente = st.hasProperty(CofreArmasBlock.FACING)
                ? st.getValue(CofreArmasBlock.FACING)
                : Direction.NORTH;

        // Tempo de animacao desfasado pela posicao, para que cofres vizinhos nao girem em sincronia.
        float t = (level.getGameTime() % 24000L) + parcial + (be.getBlockPos().asLong() % 97L);
        float clarao = be.clarao(parcial);

        // Everything after this is drawn in the block's own frame, turned about the block centre
        // so the door and display follow FACING.
        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        RenderAstra.girarParaFacing(pose, frente);
        pose.translate(-0.5D, 0.0D, -0.5D);

        // The door is drawn before the display, and its glass goes to the translucent sheet, so
        // the shelf contents stay visible behind it.
        porta(be, parcial, pose, buffers, luz, overlay, espadas, rede);
        List<ItemStack> itens = be.vitrine();

        // Com a REDE ligada, o cofre das almas mostra a chama.
        if (!espadas && rede) {
            chama(pose, buffers, t, clarao);
        }

        // The empty check comes before the axis branch, so both axes fall back to the sample shape
        // and roda/carrossel always get n of at least 1 (no division by zero in the spacing
        // angle).
        if (itens.isEmpty()) {
            // Vitrine vazia: a forma-amostra de cada eixo fica visível.
            amostra(pose, buffers, overlay, t, espadas, rede);
        } else if (espadas) {
            roda(be, pose, buffers, luz, t, clarao, rede, itens);
        } else {
            carrossel(be, pose, buffers, luz, t, clarao, itens);
        }

        pose.popPose();
    }

    // === porta ===

    /**
     * A porta girando na dobradica conforme a abertura (ate 100 graus). O brilho so aparece com a rede;
     * o vidro e desenhado por ultimo, em TRANSLUCENT_CULL.
     */
    private static void porta(CofreArmasBlockEntity be, float parcial, PoseStack pose, MultiBufferSource buffers,
                              int luz, int overlay, boolean espadas, boolean rede) {
        float ab = be.abertura(parcial);
        pose.pushPose();
        // Standard pivot: move the hinge to the origin, rotate, move back, so the door swings
        // about its hinge line and not the block corner.
        pose.translate(DOBRADICA_X, 0.0F, DOBRADICA_Z);
        // abertura is scaled by 100, so a value of 1 gives a 100 degree swing; the sign chooses
        // the direction of opening.
        pose.mulPose(Axis.YP.rotationDegrees(-ab * ArsenalLogica.ANGULO_PORTA));
        pose.translate(-DOBRADICA_X, 0.0F, -DOBRADICA_Z);

        desenhar(pose, buffers, espadas ? PORTA_ESP : PORTA_ALM, Sheets.cutoutBlockSheet(), luz, overlay, 1.0F);
        // The glow ignores block light (FULL_BRIGHT), so it appears lit even in darkness, but only
        // while the network is on.
        if (rede) {
            desenhar(pose, buffers, espadas ? PORTA_ESP_BRILHO : PORTA_ALM_BRILHO,
                    Sheets.translucentCullBlockSheet(), LightTexture.FULL_BRIGHT, overlay, 1.0F);
        }
        desenhar(pose, buffers, espadas ? PORTA_ESP_VIDRO : PORTA_ALM_VIDRO,
                Sheets.translucentCullBlockSheet(), luz, overlay, 1.0F);
        pose.popPose();
    }

    // === o que fica na vitrine ===

    /** A RODA espiritual: cada espada orbitando o eixo, com uma lamina espiritual translucida emissiva
     *  por tras e uma sombra abaixo. O clarao da uma volta extra, aumenta as laminas e acende a luz. */
    private static void roda(CofreArmasBlockEntity be, PoseStack pose, MultiBufferSource buffers, int luz,
                             float t, float clarao, boolean rede, List<ItemStack> itens) {
        int n = itens.size();
        // With clarao 1 this gives sqrt 1 = 1, suave(0) = 0, so there is no extra offset; as
        // clarao falls to 0 the offset rises smoothly to 360, a full extra turn that ends exactly
        // where the plain spin would be.
        float volta = 360.0F * suave(1.0F - (float) Math.sqrt(clarao));
        float giro = t * 0.8F + volta;
        float respira = 0.5F + 0.5F * (float) Math.sin(t * 0.06F);
        // Example: network on at mid breath (respira 0.5) with clarao 0.5 gives 95 + 85 = 180;
        // with clarao 1 it would reach 265, so min clamps it to the 255 byte limit.
        int alfa = Math.min(255, Math.round((rede ? 70F + 50F * respira : 30F + 20F * respira) + 170F * clarao));

        RenderAstra.sombra(pose, buffers, 0.5F, 0.36825F, 0.5F, 0.27F, 0.45F, luz);

        Level level = be.getLevel();
        for (int i = 0; i < n; i++) {
            pose.pushPose();
            // A per-index phase of 1.7 radians keeps the swords from bobbing together; the
            // amplitude is about 0.012 block.
            pose.translate(0.5D, Y_RODA + Math.sin(t * 0.08D + i * 1.7D) * 0.012D, 0.5D);
            // Even spacing: with 4 swords the offsets are 0, 90, 180 and 270 degrees on top of the
            // shared spin.
            pose.mulPose(Axis.YP.rotationDegrees(giro + i * 360.0F / n));
            pose.translate(0.0F, 0.0F, RAIO_RODA);

            pose.pushPose();
            // The blade is pushed slightly behind the sword along the radius so the two do not
            // z-fight.
            pose.translate(0.0D, 0.0D, -0.012D);
            float esc = 1.0F + 0.25F * clarao;
            pose.scale(esc, esc, esc);
            // Alternating colours by parity; with an odd count the first and last neighbours share
            // a colour.
            lamina(pose, buffers, (i % 2 == 0) ? CIANO : CIANO_CLARO, alfa, 0.05F, 0.235F);
            pose.popPose();

            // The 135 degree roll stands the flat item sprite up as a sword in the slot.
            pose.mulPose(Axis.ZP.rotationDegrees(135.0F));
            pose.scale(ESCALA_ESPADA, ESCALA_ESPADA, ESCALA_ESPADA);
            Minecraft.getInstance().getItemRenderer().renderStatic(itens.get(i),
                    ItemDisplayContext.FIXED, luz, OverlayTexture.NO_OVERLAY, pose, buffers, level,
                    (int) be.getBlockPos().asLong() + i);
            pose.popPose();
        }

        // The light only appears while the flash is running.
        if (clarao > 0.0F) {
            RenderAstra.luz(pose, buffers, 0.5F, 0.37025002F, 0.5F, 0.5F * clarao, CIANO);
        }
    }

    /** O CARROSSEL de ferramentas: orbitam o eixo com um balanço lento, inclinadas; uma ferramenta
     *  sozinha fica no centro. O clarao as ergue um pouco. */
    private static void carrossel(CofreArmasBlockEntity be, PoseStack pose, MultiBufferSource buffers, int luz,
                                  float t, float clarao, List<ItemStack> itens) {
        int n = itens.size();
        float giro = t * 0.35F;

        Level level = be.getLevel();
        for (int i = 0; i < n; i++) {
            pose.pushPose();
            pose.translate(0.5D, Y_CARROSSEL + Math.sin(t * 0.05D + i * 2.1D) * 0.010D + 0.03D * clarao, 0.5D);
            pose.mulPose(Axis.YP.rotationDegrees(giro + i * 360.0F / n));
            // At radius 0 every angle lands on the axis, so a single tool sits centred and only
            // turns in place.
            pose.translate(0.0F, 0.0F, n == 1 ? 0.0F : RAIO_CARROSSEL); // uma ferramenta so fica no centro
            // The sway of up to 25 degrees is applied after the orbit offset, so each tool rocks
            // about its own position.
            pose.mulPose(Axis.YP.rotationDegrees((float) Math.sin(t * 0.03D + i) * 25.0F));
            pose.mulPose(Axis.ZP.rotationDegrees(-45.0F));
            pose.scale(ESCALA_FERRAMENTA, ESCALA_FERRAMENTA, ESCALA_FERRAMENTA);
            Minecraft.getInstance().getItemRenderer().renderStatic(itens.get(i),
                    ItemDisplayContext.FIXED, luz, OverlayTexture.NO_OVERLAY, pose, buffers, level,
                    (int) be.getBlockPos().asLong() + i);
            pose.popPose();
        }
    }

    /** A chama: dois planos cruzados com a textura {@code block/fire_0} do atlas de blocos, em CUTOUT e
     *  com luz maxima, pulsando em altura; o clarao a aumenta. Uma luz laranja fica por cima. */
    private static void chama(PoseStack pose, MultiBufferSource buffers, float t, float clarao) {
        // The sprite is fetched each frame; texture coordinates come from the atlas, so the quads
        // must use u0..v1 rather than 0..1.
        TextureAtlasSprite fogo = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(FOGO);
        VertexConsumer vc = buffers.getBuffer(Sheets.cutoutBlockSheet());
        // Two summed sine waves at unrelated rates give an uneven flicker; the base height of 0.17
        // varies by about 0.04, and a full flash multiplies it by 1.8.
        float h = (0.17F + 0.025F * (float) Math.sin(t * 0.21F) + 0.015F * (float) Math.sin(t * 0.53F))
                * (1.0F + 0.8F * clarao);
        float w = 0.13F * (1.0F + 0.4F * clarao);

        pose.pushPose();
        pose.translate(0.5D, Y_BRASAS, 0.5D);
        for (int k = 0; k < 2; k++) {
            pose.pushPose();
            // Planes at 45 and 135 degrees cross at right angles, so the flame reads from any
            // side.
            pose.mulPose(Axis.YP.rotationDegrees(45 + 90 * k));
            PoseStack.Pose p = pose.last();
            float u0 = fogo.getU0(), u1 = fogo.getU1(), v0 = fogo.getV0(), v1 = fogo.getV1();
            // Frente e verso do plano.
            for (int lado = 0; lado < 2; lado++) {
                // The two faces are 0.002 apart with reversed winding (xa/xb swapped), so
                // back-face culling still shows one face from each side.
                float z = (lado == 0) ? 0.001F : -0.001F;
                float xa = (lado == 0) ? -w : w, xb = (lado == 0) ? w : -w;
                vc.addVertex(p, xa, 0, z).setColor(255, 255, 255, 255).setUv(u0, v1)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(p, 0, 1, 0);
                vc.addVertex(p, xb, 0, z).setColor(255, 255, 255, 255).setUv(u1, v1)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(p, 0, 1, 0);
                vc.addVertex(p, xb, h, z).setColor(255, 255, 255, 255).setUv(u1, v0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(p, 0, 1, 0);
                vc.addVertex(p, xa, h, z).setColor(255, 255, 255, 255).setUv(u0, v0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(p, 0, 1, 0);
            }
            pose.popPose();
        }
        pose.popPose();

        RenderAstra.luz(pose, buffers, 0.5F, 0.3845F, 0.5F, 0.34F + 0.20F * clarao, 0xFF8A2A);
    }

    /** A forma-amostra da vitrine vazia, girando lentamente com um brilho que cintila; mais forte com
     *  a rede ligada. */
    private static void amostra(PoseStack pose, MultiBufferSource buffers, int overlay, float t,
                                boolean espadas, boolean rede) {
        // The glow pulses by 0.12 around a base of 0.45 with the network on and 0.22 without; at
        // worst 0.22 - 0.12 = 0.10, so it never goes dark.
        float forca = (rede ? 0.45F : 0.22F) + 0.12F * (float) Math.sin(t * 0.07F);
        pose.pushPose();
        // Only Y bobs; the block-centre pivot keeps the spin centred on the shelf.
        pose.translate(0.5D, Math.sin(t * 0.05D) * 0.010D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(t * 1.1F));
        pose.translate(-0.5D, 0.0D, -0.5D);
        desenhar(pose, buffers, espadas ? AMOSTRA_ESP_BRILHO : AMOSTRA_ALM_BRILHO,
                Sheets.translucentCullBlockSheet(), LightTexture.FULL_BRIGHT, overlay, forca);
        pose.popPose();
    }

    /**
     * Uma lamina espiritual emissiva: duas faixas cruzadas (90 graus em Y), cada uma desenhada dos dois
     * lados, centradas na origem.
     */
    private static void lamina(PoseStack pose, MultiBufferSource buffers, int cor, int alfa, float meiaLargura,
                               float meioComprimento) {
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(LAMINA));
        for (int k = 0; k < 2; k++) {
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(90 * k));
            Matrix4f m = pose.last().pose();
            float w = meiaLargura, h = meioComprimento;
            // The second group of four vertices repeats the quad in reverse order, which makes the
            // back face visible.
            EspadaEspiritualRenderer.vertice(vc, pose, m, -w, -h, 0F, 0F, 0F, cor, alfa);
            EspadaEspiritualRenderer.vertice(vc, pose, m, w, -h, 0F, 1F, 0F, cor, alfa);
            EspadaEspiritualRenderer.vertice(vc, pose, m, w, h, 0F, 1F, 1F, cor, alfa);
            EspadaEspiritualRenderer.vertice(vc, pose, m, -w, h, 0F, 0F, 1F, cor, alfa);
            EspadaEspiritualRenderer.vertice(vc, pose, m, -w, h, 0F, 0F, 1F, cor, alfa);
            EspadaEspiritualRenderer.vertice(vc, pose, m, w, h, 0F, 1F, 1F, cor, alfa);
            EspadaEspiritualRenderer.vertice(vc, pose, m, w, -h, 0F, 1F, 0F, cor, alfa);
            EspadaEspiritualRenderer.vertice(vc, pose, m, -w, -h, 0F, 0F, 0F, cor, alfa);
            pose.popPose();
        }
    }

    /**
     * Clamped smoothstep, 3x^2 - 2x^3: 0 gives 0, 0.5 gives 0.5, 1 gives 1, with zero slope at
     * both ends.
     */
    private static float suave(float x) {
        x = Math.max(0F, Math.min(1F, x));
        return x * x * (3F - 2F * x);
    }

    private static void desenhar(PoseStack pose, MultiBufferSource buffers, ModelResourceLocation id, RenderType tipo,
                                 int luz, int overlay, float forca) {
        BakedModel modelo = Minecraft.getInstance().getModelManager().getModel(id);
        // forca is passed as the red, green and blue tint, so values below 1 darken the model
        // evenly; no face culling direction is applied (null).
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                pose.last(), buffers.getBuffer(tipo), null, modelo, forca, forca, forca, luz, overlay,
                ModelData.EMPTY, tipo);
    }

    /** A porta aberta e a animacao passam dos limites do bloco; a caixa padrao e justa demais. */
    @Override
    public AABB getRenderBoundingBox(CofreArmasBlockEntity be) {
        // 0.9 sideways covers the door's swing past the hinge; 0.1 vertically covers the bob and
        // the flash lift.
        return new AABB(be.getBlockPos()).inflate(0.9D, 0.1D, 0.9D);
    }
}
