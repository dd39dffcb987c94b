package com.selrivio;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * O lado do cliente do domo: a chuva escondida dentro dele, a cortina ao cruzar a borda e o vapor nas paredes.
 */
public final class ObeliscoCliente {

    private ObeliscoCliente() {}

    /** Os níveis de chuva e trovão mostrados enquanto o clima do mundo está escondido. */
    private static float chuva = 0f, trovao = 0f;
    private static boolean escondendo = false;

    /** O núcleo do domínio em que o jogador estava no tick anterior, para ver quando cruzou a borda. */
    @Nullable private static BlockPos dominioAnterior;
    /** Falso até o primeiro tick com mundo: esse tick só guarda o domínio atual, sem cortina. */
    private static boolean confirmado;

    /**
     * Roda a cada tick do cliente.
     */
    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        ClientLevel l = mc.level;
        // This is called before the null check, so it also runs, with a null level, when there is
        // no world.
        ObeliscoNucleoBlockEntity.soDoMundo(ObeliscoNucleoBlockEntity.CLIENTE, l);
        if (p == null || l == null) {
            limpar();
            return;
        }

        // O clima real do mundo, para onde se volta ao sair do domo:
        float alvoChuva = l.getLevelData().isRaining() ? 1f : 0f;
        float alvoTrovao = l.getLevelData().isThundering() ? 1f : 0f;

        if (ObeliscoNucleoBlockEntity.domo(l, p.getX(), p.getEyeY(), p.getZ())) {
            // dentro: a chuva some aos poucos
            if (!escondendo) {
                chuva = l.getRainLevel(1f);
                trovao = l.getThunderLevel(1f);
                escondendo = true;
            }
            // Inside, the levels fall by 0.1 per tick (1 to 0 in 10 ticks); outside, they rise by
            // 0.05 per tick (about 20 ticks).
            chuva = Mth.approach(chuva, 0f, 0.1f);
            trovao = Mth.approach(trovao, 0f, 0.1f);
        } else if (escondendo) {
            chuva = Mth.approach(chuva, alvoChuva, 0.05f);
            trovao = Mth.approach(trovao, alvoTrovao, 0.05f);
            // Hiding stops only when both levels reach the world's real targets exactly;
            // Mth.approach clamps to the target, so exact equality is reached.
            if (chuva == alvoChuva && trovao == alvoTrovao) escondendo = false;
        }

        // The levels are applied every tick and again before each frame, because the world's own
        // weather update overwrites rain and thunder levels.
        aplicar(l);
        borda(l, p);

        // Vapour is spawned every 4th game tick, and only while it is really raining, whatever is
        // being hidden.
        if (l.getLevelData().isRaining() && l.getGameTime() % 4 == 0) {
            vapor(l, p);
        }
    }

    /**
     * Reaplica os níveis escondidos antes de desenhar o quadro.
     */
    public static void antesDoQuadro(Minecraft mc) {
        if (mc.level == null) return;
        aplicar(mc.level);
    }

    private static void aplicar(ClientLevel l) {
        if (!escondendo) return;
        l.setRainLevel(chuva);
        l.setThunderLevel(trovao);
    }

    /**
     * Entrega ao núcleo naquela posição um efeito vindo do servidor.
     */
    public static void efeito(net.minecraft.core.BlockPos nucleo, int tipo, int dado) {
        ClientLevel l = Minecraft.getInstance().level;
        if (l == null) return;
        if (l.getBlockEntity(nucleo) instanceof ObeliscoNucleoBlockEntity n) {
            n.efeitoNoCliente(tipo, dado);
        }
    }

    /** Sem mundo ou sem jogador: esquece o estado do domo. */
    public static void limpar() {
        escondendo = false;
        dominioAnterior = null;
        confirmado = false;
    }

    /**
     * Trocou a redoma sob seus pés? Uma cortina de partículas marca a borda cruzada.
     */
    private static void borda(ClientLevel l, LocalPlayer p) {
        // O núcleo cujo domínio contém o jogador, se houver.
        ObeliscoNucleoBlockEntity n = ObeliscoNucleoBlockEntity.dominioEm(l, p.getX(), p.getY() + 0.1, p.getZ());
        BlockPos agora = n == null ? null : n.getBlockPos();
        // The first tick in a world only records the domain, so joining inside a dome shows no
        // curtain.
        if (!confirmado) {
            confirmado = true;
            dominioAnterior = agora;
            return;
        }
        if (Objects.equals(agora, dominioAnterior)) return;

        // Qual núcleo teve a borda cruzada: o de agora ao entrar, o que ficou para trás ao sair.
        ObeliscoNucleoBlockEntity cruzado = n;
        // On exit, the old core is looked up by position; if its block entity is gone, no curtain
        // is drawn.
        if (cruzado == null && dominioAnterior != null
                && l.getBlockEntity(dominioAnterior) instanceof ObeliscoNucleoBlockEntity velho) {
            cruzado = velho;
        }
        dominioAnterior = agora;
        if (cruzado == null || p.isSpectator()) return;
        cortina(l, p, cruzado, n != null);
    }

    /** Uma parede de partículas na borda cruzada, em volta do jogador, e o som da borda. */
    private static void cortina(ClientLevel l, LocalPlayer p, ObeliscoNucleoBlockEntity n, boolean entrou) {
        int r = n.raio();
        double cx = n.getBlockPos().getX() + 0.5, cz = n.getBlockPos().getZ() + 0.5;
        double dx = p.getX() - cx, dz = p.getZ() - cz;
        // The curtain goes on the wall of the axis where the player is farther from the centre,
        // the face nearest the crossing.
        boolean ladoX = Math.abs(dx) >= Math.abs(dz);
        // A borda fica a raio + 0.5 do centro do núcleo.
        double borda = r + 0.5;

        int cor = ObeliscoNucleoRenderer.cor(n.foguxAtivo, n.aguixAtivo);
        DustParticleOptions tinta = new DustParticleOptions(new Vector3f(
                ((cor >> 16) & 0xFF) / 255f, ((cor >> 8) & 0xFF) / 255f, (cor & 0xFF) / 255f), 1.1f);
        DustParticleOptions branca = new DustParticleOptions(new Vector3f(1f, 1f, 1f), 0.7f);

        for (int k = 0; k < 64; k++) {
            // s spreads the 64 particles evenly over 6 blocks centred on the player (-3 to +3); h
            // places them randomly from 0 to 3.2 blocks high.
            double s = (k / 63.0 - 0.5) * 6, h = l.random.nextDouble() * 3.2;
            double x = ladoX ? cx + Math.signum(dx) * borda : p.getX() + s;
            double z = ladoX ? p.getZ() + s : cz + Math.signum(dz) * borda;
            // Every 4th particle (16 of 64) is white, and the rest are tinted with the dome
            // colour.
            l.addParticle(k % 4 == 0 ? branca : tinta, x, p.getY() + h, z, 0, 0.02, 0);
        }
        l.playLocalSound(p.getX(), p.getY(), p.getZ(), SonsObelisco.BORDA.get(), SoundSource.AMBIENT,
                0.45f, entrou ? 1.25f : 0.85f, false);
    }

    /**
     * Nuvens nas quatro paredes de cada domo com fogux, aguix e o efeito de clima, à altura do topo.
     */
    private static void vapor(ClientLevel l, LocalPlayer p) {
        for (ObeliscoNucleoBlockEntity n : ObeliscoNucleoBlockEntity.CLIENTE) {
            if (n.getLevel() != l || n.isRemoved() || !n.foguxAtivo || !n.aguixAtivo || !n.tem(ObeliscoLogica.E_CLIMA))
                continue;
            int r = n.raio();
            // y = core Y + r + 1 is the dome's top, matching the upper limit in
            // ObeliscoLogica.dentro.
            double cx = n.getBlockPos().getX() + 0.5, cz = n.getBlockPos().getZ() + 0.5, y = n.getBlockPos().getY() + r + 1;
            // Só os domos perto do jogador.
            if (p.distanceToSqr(cx, y, cz) > (r + 48.0) * (r + 48.0)) continue;
            // Um ponto ao acaso numa das quatro paredes.
            for (int k = 0; k < 3; k++) {
                double u = l.random.nextDouble() * 2 - 1;
                boolean eixoX = l.random.nextBoolean();
                // The wall sits at ±(r + 0.5), the same border as dentro; u·r spreads the point
                // along that wall.
                double lado = l.random.nextBoolean() ? r + 0.5 : -r - 0.5;
                double x = cx + (eixoX ? u * r : lado);
                double z = cz + (eixoX ? lado : u * r);
                l.addParticle(ParticleTypes.CLOUD, x, y, z, 0, 0.03, 0);
            }
        }
    }
}
