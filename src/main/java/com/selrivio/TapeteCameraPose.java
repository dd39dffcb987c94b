/*
 * Helpers for the trip camera in the world: one measures how far it can rise before a ceiling,
 * feeding TapeteCameraLogica.alturasLivres, and one places a camera entity at an eye position and
 * facing.
 */
package com.selrivio;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

public final class TapeteCameraPose {
    private TapeteCameraPose() {}

    /**
     * Distância que a câmera pode subir até bater num teto. Sem teto dentro do alcance,
     * devolve Double.MAX_VALUE.
     */
    public static double espacoLivre(Level level, Vec3 olhos, @Nullable Entity quem) {
        // Casts straight up against visual block shapes, ignoring fluids, with the entity's
        // collision context when given; a miss keeps every height.
        Vec3 fim = olhos.add(0, TapeteCameraLogica.ALCANCE, 0);
        ClipContext c = quem == null
                ? new ClipContext(olhos, fim, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
                        CollisionContext.empty())
                : new ClipContext(olhos, fim, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, quem);
        BlockHitResult h = level.clip(c);
        return h.getType() == HitResult.Type.MISS
                ? Double.MAX_VALUE : Math.max(0, h.getLocation().y - olhos.y);
    }

    public static void posicionar(LivingEntity camera, double x, double yOlhos, double z,
            float yaw, float pitch, boolean nova) {
        // Saving the current pose as the old one lets rendering interpolate from where the camera
        // was; the head's old yaw is set directly so it does not swing.
        camera.setOldPosAndRot();
        camera.setPos(x, yOlhos - camera.getEyeHeight(), z);
        camera.setYRot(yaw);
        camera.setXRot(pitch);
        camera.setYHeadRot(yaw);
        camera.yHeadRotO = yaw;
        camera.setYBodyRot(yaw);
        if (nova) {
            // A new camera gets the new pose as old too, so it appears in place instead of
            // sliding.
            camera.setOldPosAndRot();
        }
    }
}
