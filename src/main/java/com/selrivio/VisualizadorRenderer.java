package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Renderer do visualizador de armazenamento: o olho da máquina segue o jogador mais próximo. */
public class VisualizadorRenderer implements BlockEntityRenderer<StorageVisualizerBlockEntity> {

    /** Centro da bola do olho, em coordenadas locais do bloco. */
    private static final float CENTRO_Y = 0.8125F;
    private static final double ALCANCE = 12.0;

    public VisualizadorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(StorageVisualizerBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        // Game time plus partialTick gives a smooth animation clock between ticks.
        float t = (level.getGameTime() % 24000L) + partialTick;
        Direction face = RenderAstra.faceDe(be.getBlockState());

        // Procura o jogador mais próximo do centro do olho.
        Vec3 centro = Vec3.atLowerCornerOf(be.getBlockPos())
                .add(Montagem.girar(face, 0.5, CENTRO_Y, 0.5));
        // The eye follows players within 12 blocks of its centre, and spectators are included too.
        Player jogador = level.getNearestPlayer(centro.x, centro.y, centro.z, ALCANCE, false);

        float yawAlvo;
        float pitchAlvo;
        if (jogador != null) {
            // Olhar que mira o olho do jogador a partir do centro do olho da máquina.
            Vec3 olhos = jogador.getEyePosition(partialTick);
            // The offset is turned into the model's own space so yaw and pitch work the same
            // whichever way the block faces.
            Vec3 local = Montagem.paraModelo(face, olhos.x - centro.x, olhos.y - centro.y, olhos.z - centro.z);
            double dx = local.x;
            double dy = local.y;
            double dz = local.z;
            // yaw 0 = olhando para -Z.
            yawAlvo = (float) Math.toDegrees(Math.atan2(-dx, -dz));
            // Pitch is limited to ±50° so the eye does not turn inside its housing.
            pitchAlvo = Mth.clamp((float) Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))), -50.0F, 50.0F);
        } else {
            // Sem jogador perto: um olhar lento, varrendo em volta.
            yawAlvo = (float) Math.sin(t * 0.012) * 140.0F;
            pitchAlvo = (float) Math.sin(t * 0.017) * 12.0F;
        }

        // Suaviza com inércia independente do framerate (passo limitado a 20 ticks).
        float dt = be.ultimoTempoVisual < 0.0F ? 20.0F : Mth.clamp(t - be.ultimoTempoVisual, 0.0F, 20.0F);
        be.ultimoTempoVisual = t;
        // k = 1 - 0.85^dt; one tick closes 15% of the gap and 20 ticks about 96%.
        float k = 1.0F - (float) Math.pow(0.85, dt);
        // Yaw goes the short way round, so a target at 170° seen from -170° turns 20° rather than
        // 340°.
        be.yawVisual += Mth.wrapDegrees(yawAlvo - be.yawVisual) * k;
        be.pitchVisual += (pitchAlvo - be.pitchVisual) * k;

        float balanco = (float) Math.sin(t * 0.06) * 0.025F;

        pose.pushPose();
        RenderAstra.montar(pose, face);
        RenderAstra.sombra(pose, buffers, 0.5F, 0.65825F, 0.5F, 0.16F - balanco, 0.7F, luz);
        pose.pushPose();
        // The turns pivot on the eye's centre: move there, rotate, then move back. The bob is
        // added only on the way in, so it moves the eye up and down.
        pose.translate(0.5, CENTRO_Y + balanco, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(be.yawVisual));
        pose.mulPose(Axis.XP.rotationDegrees(be.pitchVisual));
        pose.translate(-0.5, -CENTRO_Y, -0.5);
        PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.OLHO, luz, overlay);
        // Brilho próprio máximo e constante.
        PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.OLHO_BRILHO, 15728880, overlay, 1.0F);
        pose.popPose();
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(StorageVisualizerBlockEntity be) {
        // The bounding box reaches 0.3 past the block so parts sticking out of it are not culled.
        return new AABB(be.getBlockPos()).inflate(0.3);
    }
}
