package com.selrivio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Planagem do dragão — lado CLIENTE (ver {@link PlanarDragao}).
 */
public final class PlanarDragaoCliente {

    private PlanarDragaoCliente() {}

    /**
     * The client has a single local player, so one shared state is enough.
     */
    private static final PlanarDragao.Estado ESTADO = new PlanarDragao.Estado();

    /** Se o cliente está planando agora. */
    public static boolean planando() {
        return ESTADO.planando;
    }

    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null || mc.getConnection() == null) {
            // With no player or connection, gliding is cleared so nothing carries over to the next
            // world.
            ESTADO.planando = false;
            return;
        }
        // Pausado, o estado fica como estava.
        if (mc.isPaused()) return;
        if (!PlanarDragao.tick(p, ESTADO, PlanarDragao::seguraNoCliente, JatoDragaoCliente.ligado()))
            return;
        // Freia a descida.
        Vec3 v = p.getDeltaMovement();
        // Only the descent is damped; climbing and horizontal movement are left alone. Example:
        // -1.0 becomes -0.8.
        if (v.y < 0) p.setDeltaMovement(v.x, v.y * PlanarDragao.FATOR, v.z);
    }
}
