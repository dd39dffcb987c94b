package com.selrivio;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocos montados em qualquer uma das 6 faces. O modelo é desenhado virado para cima;
 * a face do estado gira-o em torno do centro do bloco (a mesma rotação que
 * RenderAstra.montar aplica no render).
 */
public final class Montagem {

    private Montagem() {}

    /** Para onde o topo do modelo aponta; UP é o modelo sem giro. */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /** Um ponto do modelo (coordenadas de bloco, 0..1) levado para o bloco montado em {@code face}. */
    public static Vec3 girar(Direction face, double x, double y, double z) {
        double[] r = rodar(face, x - 0.5, y - 0.5, z - 0.5);
        return new Vec3(r[0] + 0.5, r[1] + 0.5, r[2] + 0.5);
    }

    /** O inverso de girar para um deslocamento: do mundo para o espaço do modelo. */
    public static Vec3 paraModelo(Direction face, double dx, double dy, double dz) {
        // Each rotation below is a quarter or half turn, so its inverse is the turn to the
        // opposite side for the side faces and the same turn for DOWN.
        double[] r = switch (face) {
            case UP -> new double[]{dx, dy, dz};
            case DOWN -> new double[]{dx, -dy, -dz};
            case NORTH -> new double[]{dx, -dz, dy};
            case SOUTH -> new double[]{dx, dz, -dy};
            case EAST -> new double[]{-dy, dx, dz};
            case WEST -> new double[]{dy, -dx, dz};
        };
        return new Vec3(r[0], r[1], r[2]);
    }

    /** Uma forma por face, girada a partir da forma virada para cima. */
    public static Map<Direction, VoxelShape> formas(VoxelShape formaParaCima) {
        Map<Direction, VoxelShape> mapa = new EnumMap<>(Direction.class);
        for (Direction face : Direction.values()) {
            VoxelShape forma = Shapes.empty();
            for (AABB b : formaParaCima.toAabbs()) {
                Vec3 a = girar(face, b.minX, b.minY, b.minZ);
                Vec3 c = girar(face, b.maxX, b.maxY, b.maxZ);
                forma = Shapes.or(forma, Shapes.box(Math.min(a.x, c.x), Math.min(a.y, c.y), Math.min(a.z, c.z),
                        Math.max(a.x, c.x), Math.max(a.y, c.y), Math.max(a.z, c.z)));
            }
            mapa.put(face, forma);
        }
        return mapa;
    }

    // Rotação que leva +Y (o topo do modelo) para a face, aplicada a um vetor relativo ao centro.
    private static double[] rodar(Direction face, double x, double y, double z) {
        return switch (face) {
            case UP -> new double[]{x, y, z};
            case DOWN -> new double[]{x, -y, -z};
            case NORTH -> new double[]{x, z, -y};
            case SOUTH -> new double[]{x, -z, y};
            case EAST -> new double[]{y, -x, z};
            case WEST -> new double[]{-y, x, z};
        };
    }
}
