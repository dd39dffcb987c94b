/*
 * Runs a client-side camera flight in which an invisible armor stand becomes the camera entity and
 * is raised, held, carried and lowered above the player. A server packet enters through receber,
 * the open screen calls escolher or voltar, and the server's answer comes back through chegou. The
 * per-tick method then moves the stand according to the current state. All state lives in static
 * fields shared by these entry points and by the nested loading-screen cover. receber saves the
 * HUD and camera settings before anything else runs, and encerrar restores them, so every flight
 * must end through encerrar.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A câmera do tapete: sobe acima do jogador, segura a lista de destinos,
 * atravessa enquanto o servidor leva o jogador e desce no destino.
 *
 * <p>As regras em {@link TapeteCameraLogica}; a montagem em
 * {@link TapeteCameraPose}.
 */
public final class TapeteCameraCliente {

    private TapeteCameraCliente() {}

    // ---------------------------------------------------------------------
    // Estado.
    // ---------------------------------------------------------------------

    private static final int EST_OCULTO = 0;
    /**
     * States go rising, stopped, crossing, descending; returning is the short way back from the
     * first three, and every path ends hidden via encerrar.
     */
    private static final int EST_SUBINDO = 1;
    private static final int EST_PARADO = 2;
    private static final int EST_ATRAVESSANDO = 3;
    private static final int EST_DESCENDO = 4;
    private static final int EST_RETORNANDO = 5;

    /**
     * tick counts ticks since the last state change, because mudar resets it to 0.
     */
    private static int estado = EST_OCULTO;
    private static int tick;

    private static BlockPos origem = BlockPos.ZERO;
    private static List<TapeteAbrirPacket.Destino> destinos = List.of();

    /**
     * Recreated whenever it is null or belongs to a different level than the current one; encerrar
     * drops it.
     */
    private static @Nullable ArmorStand camera;
    /**
     * hudAntes and cameraAntes keep the player's settings from receber so encerrar can put them
     * back.
     */
    private static boolean hudAntes;
    /**
     * respondeu marks that the server answered the current crossing, and viajou that the answer
     * was reason 0.
     */
    private static boolean respondeu;
    private static boolean viajou;
    private static CameraType cameraAntes = CameraType.FIRST_PERSON;

    /**
     * Heights derived from the free space above the player's eyes at the start; replaced at
     * descent start by a measurement taken where the player now stands.
     */
    private static double[] plano = TapeteCameraLogica.ALTURAS;
    /**
     * Counted down once per tick; while above zero, escolher refuses the choice.
     */
    private static int recarga;
    /**
     * Consecutive ticks in which the world has been ready after the reply; any failed check resets
     * it to 0.
     */
    private static int prontoHa;
    /**
     * deslocFinal and velFinal carry the crossing's motion into the descent; voltar zeroes both so
     * a cancelled choice descends without it.
     */
    private static float deslocFinal;
    private static float velFinal;
    /**
     * 0.5 when the return began during the ascent, otherwise 1.
     */
    private static float alfaRetorno;
    /**
     * alturaAgora and pitchAgora hold the pose last applied, and retornar copies them as the
     * starting point of the way back.
     */
    private static double alturaAgora, alturaRetorno;
    private static float pitchAgora, pitchRetorno;
    /**
     * Last tick's health and hurtTime, the baseline for detecting damage.
     */
    private static float vidaAntes;
    private static int hurtAntes;
    private static @Nullable Component aviso;

    public static int estado() { return estado; }

    public static int tick() { return tick; }

    public static List<TapeteAbrirPacket.Destino> destinos() { return destinos; }

    public static double[] plano() { return plano; }

    public static int recarga() { return recarga; }

    public static @Nullable Component aviso() { return aviso; }

    public static boolean respondeu() { return respondeu; }

    static float deslocFinal() { return deslocFinal; }

    static float velFinal() { return velFinal; }

    static float alfaRetorno() { return alfaRetorno; }

    // ---------------------------------------------------------------------
    // Entradas: da rede, da tela.
    // ---------------------------------------------------------------------

    /** Chega do servidor: ou abre a tela de renomear, ou começa a subida com os destinos. */
    public static void receber(TapeteAbrirPacket pk) {
        Minecraft mc = Minecraft.getInstance();
        // Mode 1 opens the rename screen whatever the flight state.
        if (pk.modo == 1) {
            mc.setScreen(new TelaRenomearTapete(pk.origem, pk.nome));
            return;
        }
        // A second open while a flight is running, or without a world, is ignored.
        if (estado != EST_OCULTO || mc.player == null || mc.level == null) return;

        origem = pk.origem;
        destinos = pk.destinos;
        // A negative cooldown is clamped to 0.
        recarga = Math.max(0, pk.recarga);

        // Esconde o HUD e força a primeira pessoa enquanto a câmera voa.
        hudAntes = mc.options.hideGui;
        cameraAntes = mc.options.getCameraType();
        mc.options.hideGui = true;
        mc.options.setCameraType(CameraType.FIRST_PERSON);

        plano = TapeteCameraLogica.alturasLivres(
                TapeteCameraPose.espacoLivre(mc.level, mc.player.getEyePosition(), mc.player));
        vidaAntes = mc.player.getHealth();
        hurtAntes = mc.player.hurtTime;
        viajou = false;
        respondeu = false;
        aviso = null;
        velFinal = 0;
        deslocFinal = 0;
        alturaAgora = 0;
        // Starting pitchAgora at the player's pitch lets a return on the very first tick
        // interpolate from where the view already was.
        pitchAgora = mc.player.getXRot();

        // The state is set before the screen opens, so the next tick already sees the ascent.
        mudar(EST_SUBINDO);
        mc.setScreen(new TelaCeuEstrelado());
    }

    /** A escolha de um destino, feita na tela. */
    public static void escolher(TapeteAbrirPacket.Destino d) {
        // Choices only count while stopped; during the cooldown the denied sound plays instead.
        if (estado != EST_PARADO) return;
        if (recarga > 0) {
            som(SonsTapete.NEGADO.get(), 1f);
            return;
        }
        ModMessages.sendToServer(new TapeteViajarPacket(origem, d.dim(), d.pos()));
        // Clearing these lets chegou accept exactly one answer for this crossing.
        viajou = false;
        respondeu = false;
        prontoHa = 0;
        som(SoundEvents.ENDER_EYE_LAUNCH, 0.7f);
        mudar(EST_ATRAVESSANDO);
    }

    /** Desiste da escolha: a câmera desce de volta ao jogador. */
    public static void voltar() {
        if (estado != EST_PARADO) return;
        // voltar zeroes both values so the descent keeps none of the crossing's motion.
        velFinal = 0;
        deslocFinal = 0;
        mudar(EST_DESCENDO);
    }

    /** O servidor respondeu: o jogador saiu, ou o tapete não pôde mandá-lo. */
    public static void chegou(int motivo, int recargaServidor) {
        // Answers that arrive after the flight ended are dropped.
        if (estado == EST_OCULTO) return;

        // Ferimento: avisa e recolhe a câmera, mesmo durante a travessia.
        if (motivo == 7) {
            avisar(motivo, recargaServidor);
            if (estado == EST_ATRAVESSANDO && !respondeu) {
                respondeu = true;
                viajou = false;
            }
            if (estado == EST_SUBINDO || estado == EST_PARADO || estado == EST_ATRAVESSANDO) retornar();
            return;
        }

        // Any other reason counts only during a crossing, and only the first time.
        if (estado != EST_ATRAVESSANDO || respondeu) return;
        respondeu = true;
        // Reason 0 means the player was moved; any other reason keeps a warning, and the crossing
        // still waits for podeDescer to let it descend.
        viajou = motivo == 0;
        if (!viajou) avisar(motivo, recargaServidor);
    }

    private static void avisar(int motivo, int recargaServidor) {
        // The key suffix comes from TapeteViagemLogica.chave, with the cooldown converted to
        // seconds as the argument.
        aviso = Component.translatable(
                "selrivio.tapete.motivo." + TapeteViagemLogica.chave(motivo),
                TapeteViagemLogica.segundos(recargaServidor)).withStyle(ChatFormatting.GOLD);
    }

    private static void mudar(int novo) {
        estado = novo;
        tick = 0;
    }

    private static void retornar() {
        // Calling it again while returning changes nothing, so the saved start pose is kept.
        if (estado == EST_RETORNANDO) return;
        alturaRetorno = alturaAgora;
        pitchRetorno = pitchAgora;
        alfaRetorno = estado == EST_SUBINDO ? 0.5f : 1f;
        som(SoundEvents.AMETHYST_BLOCK_BREAK, 0.6f);
        mudar(EST_RETORNANDO);
    }

    // ---------------------------------------------------------------------
    // Tick.
    // ---------------------------------------------------------------------

    /** Outra tela por cima do céu: o jogo está carregando algo. */
    static boolean carregando(Minecraft mc) {
        // True when any screen other than the sky screen is on top.
        return mc.screen != null && !(mc.screen instanceof TelaCeuEstrelado);
    }

    /**
     * Checks the 3x3 chunks around the player; the shift floors, so x = -17 gives chunk -2. It
     * also requires the player's section to be compiled, unless it lies outside build height.
     */
    private static boolean mundoPronto(Minecraft mc, ClientLevel l, LocalPlayer p) {
        BlockPos b = p.blockPosition();
        // Os chunks em volta do jogador precisam estar carregados.
        int cx = b.getX() >> 4, cz = b.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (!l.hasChunk(cx + dx, cz + dz)) return false;

        // Acima do limite do mundo não há seção a compilar.
        return l.isOutsideBuildHeight(b.getY())
                || mc.levelRenderer.isSectionCompiled(b);
    }

    /**
     * Order per tick: stop if hidden, end if the player is missing or dead, count down the
     * cooldown, ensure the camera entity and sky screen, detect damage, compute height and pitch
     * for the state, clamp the height, place the camera, advance tick.
     */
    public static void tick(Minecraft mc) {
        if (estado == EST_OCULTO) return;
        LocalPlayer p = mc.player;
        ClientLevel l = mc.level;
        if (p == null || l == null || !p.isAlive()) {
            encerrar(mc, false);
            return;
        }

        // The short-circuit decrements only a positive cooldown; at 1 it reaches 0 and plays the
        // ready sound if stopped.
        if (recarga > 0 && --recarga == 0 && estado == EST_PARADO) {
            som(SonsTapete.PRONTO.get(), 1f);
        }

        // Ao trocar de mundo, a câmera é recriada no ClientLevel novo.
        boolean nova = camera == null || camera.level() != l;
        // nova is passed on to posicionar so a fresh stand is placed as new.
        if (nova) camera = new ArmorStand(EntityType.ARMOR_STAND, l);
        if (mc.getCameraEntity() != camera) mc.setCameraEntity(camera);

        boolean carregando = carregando(mc);
        // With no screen open, the sky screen is put back.
        if (mc.screen == null) mc.setScreen(new TelaCeuEstrelado());

        // Dano fecha a câmera tanto enquanto sobe quanto depois de parada.
        boolean ferido = p.hurtTime > hurtAntes || p.getHealth() < vidaAntes - 0.01f;
        vidaAntes = p.getHealth();
        hurtAntes = p.hurtTime;
        if (ferido && (estado == EST_SUBINDO || estado == EST_PARADO)) {
            avisar(7, 0);
            retornar();
        }

        double altura;
        // 90 looks straight down unless the plan keeps the view at eye level.
        float pitch = 90f;
        switch (estado) {
            case EST_SUBINDO -> {
                if (TapeteCameraLogica.comecoDeCorte(tick, plano)) {
                    somDoCorte(TapeteCameraLogica.corte(tick), true);
                }
                if (tick == TapeteCameraLogica.inicioSalto(plano)) {
                    som(SonsTapete.SALTO.get(), 1f);
                }
                altura = TapeteCameraLogica.alturaSubida(tick, plano);
                if (TapeteCameraLogica.nosOlhos(plano)) pitch = p.getXRot();
                // The ascent lasts 30 ticks.
                if (tick >= 30) mudar(EST_PARADO);
            }
            case EST_PARADO -> {
                altura = TapeteCameraLogica.topo(plano);
                if (TapeteCameraLogica.nosOlhos(plano)) pitch = p.getXRot();
                // Parada por tempo demais, a câmera desiste e desce.
                if (tick >= 1200) voltar();
            }
            case EST_ATRAVESSANDO -> {
                // Depois da resposta, o espaço livre é medido onde o jogador está agora.
                double[] aqui = respondeu
                        ? TapeteCameraLogica.alturasLivres(TapeteCameraPose.espacoLivre(l, p.getEyePosition(), p))
                        : plano;
                altura = TapeteCameraLogica.topo(aqui);
                if (TapeteCameraLogica.nosOlhos(aqui)) pitch = p.getXRot();

                // Counts only while the reply is in, no loading screen is up and mundoPronto
                // holds.
                prontoHa = respondeu && !carregando && mundoPronto(mc, l, p) ? prontoHa + 1 : 0;
                if (TapeteCameraLogica.podeDescer(tick, respondeu, carregando, prontoHa)) {
                    // Keeping the measurement taken at the arrival makes the descent fit the space
                    // there.
                    plano = aqui;
                    deslocFinal = TapeteCameraLogica.deslocamento(tick);
                    velFinal = TapeteCameraLogica.velocidadeTravessia(tick);
                    mudar(EST_DESCENDO);
                    if (!TapeteCameraLogica.aberto(plano)) {
                        som(SonsTapete.SALTO.get(), 0.8f);
                    }
                }
            }
            case EST_RETORNANDO -> {
                // Height shrinks linearly and pitch moves toward the player's live pitch. With u =
                // 0.5 and a start of 4 blocks the camera sits 2 above the eyes. It ends at tick 6.
                float u = TapeteCameraLogica.retorno(tick);
                altura = alturaRetorno * (1f - u);
                pitch = pitchRetorno + (p.getXRot() - pitchRetorno) * u;
                if (tick >= 6) {
                    encerrar(mc, false);
                    return;
                }
            }
            default -> { // EST_DESCENDO
                if (TapeteCameraLogica.comecoDeCorteDescida(tick, plano)) {
                    somDoCorte(TapeteCameraLogica.corte(tick), false);
                }
                altura = TapeteCameraLogica.alturaDescida(tick, plano);
                pitch = TapeteCameraLogica.pitchDescida(tick, p.getXRot(), plano);
                // The descent also lasts 30 ticks and ends as an arrival, which shows the particle
                // ring.
                if (tick >= 30) {
                    encerrar(mc, true);
                    return;
                }
            }
        }

        // Uma parede (ou o teto baixo) encurta a subida em vez de enterrar a
        // câmera.
        if (altura > 0) {
            // Keeps the camera 0.8 below the measured free space and never below the eyes. Free
            // space 3 gives at most 2.2.
            altura = Math.min(altura, Math.max(0,
                    TapeteCameraPose.espacoLivre(l, p.getEyePosition(), p) - 0.8));
        }

        alturaAgora = altura;
        pitchAgora = pitch;
        // The camera stays on the player's x and z, rising from eye height and facing the player's
        // yaw.
        TapeteCameraPose.posicionar(camera, p.getX(), p.getEyeY() + altura, p.getZ(),
                p.getYRot(), pitch, nova);

        // Skipped by the early returns, since encerrar already reset tick.
        tick++;
    }

    /** O som de cada degrau do tapete, subindo ou descendo de tom. */
    private static void somDoCorte(int corte, boolean subindo) {
        var s = corte == 0 ? SoundEvents.AMETHYST_BLOCK_RESONATE
                : corte == 1 ? SoundEvents.BEACON_POWER_SELECT
                : SoundEvents.BEACON_ACTIVATE;
        // forUI takes pitch then volume. Rising gives pitches 0.5, 0.75, 1.0 for steps 0 to 2, and
        // falling gives 1.0, 0.8, 0.6.
        som(s, subindo ? 0.5f + 0.25f * corte : 1f - 0.2f * corte);
    }

    private static void som(SoundEvent s, float tom) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(s, tom, 0.7f));
    }

    private static void encerrar(Minecraft mc, boolean chegada) {
        // Clears the state before restoring the view, so the next tick returns at once.
        estado = EST_OCULTO;
        tick = 0;
        camera = null;
        if (mc.player != null) mc.setCameraEntity(mc.player);
        mc.options.hideGui = hudAntes;
        mc.options.setCameraType(cameraAntes);
        // Only the sky screen is closed; any other screen on top stays.
        if (mc.screen instanceof TelaCeuEstrelado) mc.setScreen(null);

        if (aviso != null && mc.player != null) {
            // The true flag shows the warning above the hotbar rather than in chat.
            mc.player.displayClientMessage(aviso, true);
        }

        // Na chegada, um anel de partículas em volta dos pés do jogador.
        if (chegada && mc.player != null && mc.level != null) {
            double x = mc.player.getX();
            double y = mc.player.getY() + 0.1;
            double z = mc.player.getZ();
            for (int k = 0; k < 32; k++) {
                // 32 steps of π/16 close a full circle of radius 1.1, and every fourth step adds
                // one of 8 fireworks at radius 0.6.
                double a = k * Math.PI / 16;
                mc.level.addParticle(ParticleTypes.END_ROD, x + Math.cos(a) * 1.1, y, z + Math.sin(a) * 1.1,
                        0, 0.04, 0);
                if (k % 4 == 0) {
                    mc.level.addParticle(ParticleTypes.FIREWORK, x + Math.cos(a) * 0.6, y + 0.2,
                            z + Math.sin(a) * 0.6, 0, 0.08, 0);
                }
            }
            // Higher chime when the server moved the player, lower otherwise.
            som(SoundEvents.AMETHYST_BLOCK_CHIME, viajou ? 1.2f : 0.8f);
        }
    }

    // ---------------------------------------------------------------------
    // Cortina: o carregamento vanilla cai por cima da nossa.
    // ---------------------------------------------------------------------

    /**
     * Enquanto a câmera está ativa, desenha o céu no lugar das telas de
     * carregamento: {@link ReceivingLevelScreen} sempre, e a
     * {@link ProgressScreen} durante a travessia.
     */
    @EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
    public static final class CapaDoCarregamento {
        private CapaDoCarregamento() {}

        static boolean cobre(Screen s) {
            // The level-receiving screen is covered in any visible state, the progress screen only
            // during a crossing.
            return s instanceof ReceivingLevelScreen
                    || (estado == EST_ATRAVESSANDO && s instanceof ProgressScreen);
        }

        @SubscribeEvent
        public static void antesDeDesenhar(ScreenEvent.Render.Pre e) {
            if (estado == EST_OCULTO) return;
            if (!cobre(e.getScreen())) return;

            GuiGraphics g = e.getGuiGraphics();
            int w = g.guiWidth();
            int h = g.guiHeight();
            // Adding the partial tick keeps the sky moving smoothly between ticks.
            float t = tick + e.getPartialTick();

            // Esvazia o lote pendente antes de desenhar o céu por cima.
            g.flush();
            CeuEstrelado.desenhar(g.pose(), w, h, 1f, 1f,
                    TapeteCameraLogica.deslocamento(t),
                    TapeteCameraLogica.velocidadeTravessia(t),
                    0f,
                    t);

            var mc = Minecraft.getInstance();
            TemaAstra.textoCentrado(g, mc.font,
                    Component.translatable("selrivio.tapete.atravessando"),
                    w / 2, h - 28, 0xFFB8A8D8);

            // Cancelling stops the vanilla loading screen from drawing over the sky.
            e.setCanceled(true);
        }
    }
}
