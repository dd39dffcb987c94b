package com.selrivio;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/** Laser da Visão Astral: partículas movendo-se do bloco até o destino. */
public final class VisaoAstral {

    private VisaoAstral() {}

    /** Traça o laser como partículas interpoladas — só o jogador indicado é que vê. */
    public static void desenharLaserPara(ServerPlayer jogador, BlockPos origem, BlockPos destino,
                                         ParticleOptions particula) {
        // Particles go through the server level and are sent only to this player; on a client-side
        // level nothing is drawn.
        if (!(jogador.level() instanceof ServerLevel level)) {
            return;
        }
        // The beam leaves 0.8 above the source block's base and reaches the centre of the target
        // block, so the two ends are not symmetric in Y.
        double sx = origem.getX() + 0.5;
        double sy = origem.getY() + 0.8;
        double sz = origem.getZ() + 0.5;
        double ex = destino.getX() + 0.5;
        double ey = destino.getY() + 0.5;
        double ez = destino.getZ() + 0.5;

        double dist = Math.sqrt(Math.pow(ex - sx, 2) + Math.pow(ey - sy, 2) + Math.pow(ez - sz, 2));
        // About four points per block, with at least one step so a zero distance still avoids
        // dividing by zero. A 10-block beam gives 40 steps, or 41 particles counting both ends.
        int passos = Math.max(1, (int) (dist * 4));
        for (int i = 0; i <= passos; i++) {
            double t = i / (double) passos;
            // The long-distance flag lets the particles show even when the player is far from the
            // beam.
            level.sendParticles(jogador, particula, true,
                    sx + (ex - sx) * t, sy + (ey - sy) * t, sz + (ez - sz) * t, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Visão Astral (modo redstone): fio colorido pela força do sinal entre origem e destino e
     * pulsos que viajam por ele enquanto há sinal. Só o jogador indicado vê.
     */
    public static void desenharRedstonePara(ServerPlayer jogador, BlockPos origem, BlockPos destino,
                                            int sinal, long tempo, boolean soPulsos) {
        if (!(jogador.level() instanceof ServerLevel level)) {
            return;
        }
        double sx = origem.getX() + 0.5;
        double sy = origem.getY() + 0.8;
        double sz = origem.getZ() + 0.5;
        double ex = destino.getX() + 0.5;
        double ey = destino.getY() + 0.5;
        double ez = destino.getZ() + 0.5;
        // Same endpoints as the laser, so the wire and the laser line up when drawn from the same
        // pair of blocks.
        double dist = Math.sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy) + (ez - sz) * (ez - sz));

        if (!soPulsos) {
            // Fio estático, a menos que só os pulsos sejam pedidos.
            DustParticleOptions fio = new DustParticleOptions(corDoFio(sinal), 0.55F);
            // The wire is a little sparser than the laser: 3.5 points per block, so 10 blocks
            // gives 35 steps.
            int passos = Math.max(1, (int) (dist * 3.5));
            for (int i = 0; i <= passos; i++) {
                double t = i / (double) passos;
                level.sendParticles(jogador, fio, true,
                        sx + (ex - sx) * t, sy + (ey - sy) * t, sz + (ez - sz) * t, 1, 0, 0, 0, 0);
            }
        }

        // With no signal only the wire is drawn; the pulses need a positive signal.
        if (sinal <= 0) {
            return;
        }
        // Três pulsos viajando origem→destino; o tempo de uma volta cresce com a distância.
        DustParticleOptions esfera = new DustParticleOptions(
                new Vector3f(1.0F, 0.35F + sinal / 60.0F, 0.25F + sinal / 80.0F), 1.25F);
        // Travel time in ticks is 20 per 5 blocks, with a floor of 20 ticks. A 15-block link takes
        // 60 ticks per trip, and a 3-block link takes 20.
        double viagem = Math.max(1.0, dist / 5.0) * 20.0;
        for (int k = 0; k < 3; k++) {
            // The three pulses sit a third of a trip apart. The remainder keeps t in the range 0
            // to 1 as long as tempo is not negative.
            double t = ((tempo / viagem) + k / 3.0) % 1.0;
            level.sendParticles(jogador, esfera, true,
                    sx + (ex - sx) * t, sy + (ey - sy) * t, sz + (ez - sz) * t, 1, 0, 0, 0, 0);
        }
    }

    /** Tag que identifica os itens da Visão Astral (reconhecidos também pela mão). */
    public static final TagKey<Item> TAG =
            TagKey.create(Registries.ITEM, SelriVio.id("visao_astral"));

    /** Qual item da Visão Astral o jogador está usando (capacete, depois mão) — ou EMPTY. */
    public static ItemStack itemDaVisao(Player jogador) {
        // The helmet is checked first, so a tagged helmet wins over a tagged item in the main
        // hand. The off hand is never checked.
        ItemStack s = jogador.getItemBySlot(EquipmentSlot.HEAD);
        if (s.is(TAG)) {
            return s;
        }
        s = jogador.getMainHandItem();
        return s.is(TAG) ? s : ItemStack.EMPTY;
    }

    /** Modo atual da Visão (0 a 3) ou -1 se o jogador não usa a Visão. */
    public static int modoDoCapacete(Player jogador) {
        ItemStack s = itemDaVisao(jogador);
        // floorMod keeps the mode between 0 and 3 even when a stored value is negative or too
        // large, for example -1 becomes 3.
        return s.isEmpty() ? -1 : Math.floorMod(DadosItem.ler(s).getInt("ModoVisao"), 4);
    }

    public static int modoDoItem(ItemStack s) {
        return Math.floorMod(DadosItem.ler(s).getInt("ModoVisao"), 4);
    }

    public static int trocarModo(ItemStack s) {
        // The mode cycles 0→1→2→3→0. The stored value is normalised first, so an out-of-range tag
        // still lands inside the range.
        int novo = (modoDoItem(s) + 1) % 4;
        DadosItem.editar(s, t -> t.putInt("ModoVisao", novo));
        return novo;
    }

    /** Roxo das arestas da área e das ligações até as máquinas. */
    private static final DustParticleOptions ROXO_AREA =
            new DustParticleOptions(new Vector3f(0.62F, 0.36F, 1.0F), 0.7F);
    private static final DustParticleOptions ROXO_LIGACAO =
            new DustParticleOptions(new Vector3f(0.78F, 0.52F, 1.0F), 0.55F);

    /** Caixa da área da interface e fios até as máquinas conectadas. */
    public static void desenharAreaInterface(ServerPlayer jogador, BlockPos centro, int raio,
                                             List<BlockPos> maquinas, long tempo) {
        if (!(jogador.level() instanceof ServerLevel level)) {
            return;
        }
        // A negative radius skips the box, and only the machine links are drawn.
        if (raio >= 0) {
            // Arestas da área, com as partículas deslizando ao longo delas.
            double x0 = centro.getX() - raio;
            double y0 = centro.getY() - raio;
            double z0 = centro.getZ() - raio;
            // The side length covers every block from centre-raio to centre+raio inclusive, so a
            // radius of 2 gives a side of 5.
            double lado = 2 * raio + 1;
            // The start offset moves from 0 toward 0.5 over 40 ticks. With 0.5 spacing between
            // points, the dots seem to drift along the edges.
            double desloc = (tempo % 40) / 40.0 * 0.5; // desliza em ciclos de 40 ticks
            // The a/b pairs pick the four parallel edges along each axis, giving 12 edges of the
            // box in total.
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    for (double t = desloc; t <= lado; t += 0.5) {
                        // uma aresta em cada eixo
                        level.sendParticles(jogador, ROXO_AREA, true, x0 + t, y0 + a * lado, z0 + b * lado, 1, 0, 0, 0, 0);
                        level.sendParticles(jogador, ROXO_AREA, true, x0 + a * lado, y0 + t, z0 + b * lado, 1, 0, 0, 0, 0);
                        level.sendParticles(jogador, ROXO_AREA, true, x0 + a * lado, y0 + b * lado, z0 + t, 1, 0, 0, 0, 0);
                    }
                }
            }
        }
        double sx = centro.getX() + 0.5;
        double sy = centro.getY() + 0.5;
        double sz = centro.getZ() + 0.5;
        for (BlockPos m : maquinas) {
            double ex = m.getX() + 0.5;
            double ey = m.getY() + 0.5;
            double ez = m.getZ() + 0.5;
            double dist = Math.sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy) + (ez - sz) * (ez - sz));
            int passos = Math.max(1, (int) (dist * 2.5));
            // The loop leaves out both ends, so the line does not overlap the centre or the
            // machine itself. With fewer than 2 steps, no line is drawn.
            for (int i = 1; i < passos; i++) {
                double t = i / (double) passos;
                level.sendParticles(jogador, ROXO_LIGACAO, true,
                        sx + (ex - sx) * t, sy + (ey - sy) * t, sz + (ez - sz) * t, 1, 0, 0, 0, 0);
            }
            // A small cluster of three particles floats just above each machine as a marker.
            level.sendParticles(jogador, ROXO_AREA, true, ex, m.getY() + 1.15, ez, 3, 0.18, 0.05, 0.18, 0);
        }
    }

    /** Cor do fio pela força do sinal. */
    private static Vector3f corDoFio(int sinal) {
        float f = sinal / 15.0F;
        // A red floor of 0.3 shows when the signal is 0 and 0.4 when it is positive. At 15 the red
        // channel reaches 1.0.
        float r = f * 0.6F + (f > 0.0F ? 0.4F : 0.3F);
        // Green stays at 0 until f² is above about 0.71, so only strong signals fade toward
        // yellow. The blue term is 0.6f²-0.7, which at f=1 still comes to less than zero, so blue
        // is always 0 for signals up to 15.
        float g = Mth.clamp(f * f * 0.7F - 0.5F, 0.0F, 1.0F);
        float b = Mth.clamp(f * f * 0.6F - 0.7F, 0.0F, 1.0F);
        return new Vector3f(r, g, b);
    }
}
