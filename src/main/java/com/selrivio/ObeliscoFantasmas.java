package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Fantasmas translúcidos do obelisco, pedidos durante o render e desenhados
 * todos de uma vez no estágio depois das partículas translúcidas.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ObeliscoFantasmas {

    private ObeliscoFantasmas() {}

    /** Número máximo de fantasmas desenhados por quadro. */
    static final int MAXIMO = 64;

    /**
     * Quanto tempo depois da última vez que o estágio correu ainda se aceitam
     * pedidos.
     */
    private static final long VALIDADE = 1_000_000_000L; // 1 s, em ns

    private record Pedido(double x, double y, double z, float t,
            int corPilar, int corCristal) {}

    /**
     * Filled during rendering and emptied on every run of the stage. It never holds more than
     * MAXIMO entries.
     */
    private static final List<Pedido> FILA = new ArrayList<>();
    private static boolean estagioVisto = false;

    private static long ultimoEstagio = 0L;

    static boolean estagioAtivo() {
        // Requests are refused before the stage has fired once, or when it has not fired for a
        // second. This way they don't wait in a queue nothing draws.
        return estagioVisto && System.nanoTime() - ultimoEstagio < VALIDADE;
    }

    /** Põe um fantasma na fila; devolve false se o estágio não corre ou a fila está cheia. */
    static boolean pedir(
            double x, double y, double z, float t, int corPilar, int corCristal) {
        if (!estagioAtivo() || FILA.size() >= MAXIMO) return false;
        FILA.add(new Pedido(x, y, z, t, corPilar, corCristal));
        return true;
    }

    /**
     * Desenha os fantasmas pedidos, relativos à câmara, e esvazia a fila.
     */
    @SubscribeEvent
    public static void depoisDasParticulas(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // The timestamp is refreshed even with an empty queue, which keeps pedir open.
        estagioVisto = true;
        ultimoEstagio = System.nanoTime();
        if (FILA.isEmpty()) return;

        PoseStack ps = e.getPoseStack();
        // A posição da câmara e não a do jogador.
        Vec3 cam = e.getCamera().getPosition();
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        for (Pedido p : FILA) {
            ps.pushPose();
            // The pose here is camera-relative, hence the subtraction.
            ps.translate(p.x() - cam.x, p.y() - cam.y, p.z() - cam.z);
            ObeliscoNucleoRenderer.fantasma(ps, buffers, p.t(), p.corPilar(), p.corCristal());
            ps.popPose();
        }
        // Cleared only after drawing, so the next frame's requests start empty.
        FILA.clear();
        // Desenha já o que ficou no buffer.
        buffers.endLastBatch();
    }
}
