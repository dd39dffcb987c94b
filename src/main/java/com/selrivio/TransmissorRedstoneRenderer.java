/*
 * Draws the transmitter's animated head, choosing the part from the block entity's mode: a
 * repeater antenna, a button, a lever or a clock. Motion comes from game time plus partialTick and
 * from timestamps and flags stored on the block entity. Glow layers are drawn at full brightness,
 * with a stronger alpha when the block state is active. Each part's transforms sit inside their
 * own push/pop pair, and an outer pair wraps the whole draw.
 */
package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Renderer animado vanilla: cada modo tem uma cabeça física que reage
 * (botão afunda e volta, alavanca gira conforme o estado, relógio conta o
 * ciclo com o ponteiro), todos acendendo em redstone quando o bloco emite
 * força.
 */
public class TransmissorRedstoneRenderer implements BlockEntityRenderer<TransmissorRedstoneBlockEntity> {

    public TransmissorRedstoneRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(TransmissorRedstoneBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int luz, int overlay) {
        Level level = be.getLevel();
        if (level == null) return;
        long agora = level.getGameTime();
        // Reads the block state's active flag, which drives the glow strength and the button and
        // antenna behaviour.
        boolean ativo = be.getBlockState().getValue(TransmissorRedstoneBlock.ATIVO);
        int cheio = LightTexture.FULL_BRIGHT;

        pose.pushPose();
        RenderAstra.montar(pose, RenderAstra.faceDe(be.getBlockState()));

        switch (be.modo) {
            case 1 -> { // botão
                // Age of the last press in fractional ticks. It is negative if tempoBotao lies
                // ahead of the current game time.
                float idade = agora - be.tempoBotao + partialTick;
                // While active, the button stays fully down. Otherwise it sinks over the first
                // tick of a press, holds until tick 3, then snaps back up. At age 0.5 it is half
                // down, about 0.375/16 of a block.
                float desce = ativo ? 1f
                        : (idade >= 0f && idade < 3f ? Mth.clamp(idade, 0f, 1f) : 0f);
                pose.pushPose();
                pose.translate(0f, -0.75f * desce / 16f, 0f); // até 0,75/16 de bloco
                PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.TR_BOTAO, luz, overlay);
                PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.TR_BOTAO_BRILHO, cheio, overlay,
                        ativo ? 1f : 0.3f);
                pose.popPose();
            }
            case 2 -> { // alavanca
                PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.TR_ALAVANCA, luz, overlay);
                float idade = agora - be.tempoAlavanca + partialTick;
                // k ramps from 0 to 1 over three ticks and stays at 1 outside that window, so the
                // lever rests at its end position.
                float k = (idade >= 0f && idade < 3f) ? idade / 3f : 1f;
                float de = be.alavancaLigada ? -1f : 1f;
                float para = -de;
                // When switched on, the lever swings from -35 to +35 degrees. At age 1.5, k is 0.5
                // and the angle is 0.
                float angulo = Mth.lerp(k, de, para) * 35f;
                pose.pushPose();
                // Moving to the pivot, rotating and moving back turns the handle about that point
                // instead of the block corner.
                pose.translate(0.5, 0.640625, 0.5);
                pose.mulPose(Axis.XP.rotationDegrees(angulo));
                pose.translate(-0.5, -0.640625, -0.5);
                PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.TR_CABO, luz, overlay);
                PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.TR_CABO_BRILHO, cheio, overlay,
                        be.alavancaLigada ? 1f : 0.25f);
                pose.popPose();
            }
            case 3 -> { // timer
                PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.TR_RELOGIO, luz, overlay);
                PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.TR_RELOGIO_BRILHO, cheio, overlay,
                        ativo ? 1f : 0.3f);
                // Ponteiro dá uma volta por intervalo.
                float volta = be.timerLigado
                        ? (be.faseTimer(agora) + partialTick) / Math.max(1, be.intervalo)
                        : 0f;
                // The hand makes one turn per interval; for example, phase 10 of a 40-tick
                // interval gives 0.25, which is 90 degrees. Math.max avoids dividing by zero, and
                // a paused timer rests at 0.
                pose.pushPose();
                pose.translate(0.5, 0.0, 0.5);
                pose.mulPose(Axis.YN.rotationDegrees(volta * 360f)); // horário
                pose.translate(-0.5, 0.0, -0.5);
                PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.TR_PONTEIRO, luz, overlay);
                PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.TR_PONTEIRO_BRILHO, cheio, overlay,
                        ativo ? 1f : 0.45f);
                pose.popPose();
            }
            default -> { // repetidor: antena girando, mais rápido com força no bloco
                // Wrapping at 720 ticks keeps the float precise. Both speeds complete whole turns
                // in 720 ticks (360 and 1440 degrees), so the wrap causes no jump. The position
                // term, between -36 and 36, desynchronises neighbouring blocks.
                float t = (agora % 720L) + partialTick + (be.getBlockPos().asLong() % 37);
                pose.pushPose();
                pose.translate(0.5, 0.0, 0.5);
                // Spins at 2 degrees per tick when active and 0.5 when idle.
                pose.mulPose(Axis.YP.rotationDegrees(t * (ativo ? 2f : 0.5f)));
                pose.translate(-0.5, 0.0, -0.5);
                PecasAnimadas.desenhar(pose, buffers, PecasAnimadas.TR_ANTENA, luz, overlay);
                PecasAnimadas.desenharBrilho(pose, buffers, PecasAnimadas.TR_ANTENA_BRILHO, cheio, overlay,
                        ativo ? 1f : 0.25f);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(TransmissorRedstoneBlockEntity be) {
        // Inflating by a quarter block keeps the block from being culled while rotated parts stick
        // out of its cell.
        return new AABB(be.getBlockPos()).inflate(0.25);
    }
}
