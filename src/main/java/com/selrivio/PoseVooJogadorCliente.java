package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

import org.joml.Quaternionf;

/**
 * Inclinação visível do jogador voando com asas (só visual, cliente): o corpo
 * gira em torno de um pivô na cintura e a cabeça compensa, de modo que o olhar
 * continua na direção real.
 *
 * A matriz girada é devolvida antes da etiqueta de nome, ao fim do render do
 * jogador, e a pilha de renders mexidos é limpa no fim do quadro.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class PoseVooJogadorCliente {

    private PoseVooJogadorCliente() {}

    /**
     * Per-render data written by extrair and read in antes; a state without it is left in the
     * vanilla pose.
     */
    static final ContextKey<Pose> POSE = new ContextKey<>(SelriVio.id("pose_voo_jogador"));

    /**
     * Filled once per render state in extrair, then reused by antes for the same frame.
     */
    static final class Pose {
        double inclinacao;
        // o xRot escrito aqui por último; se mudar até o render, a cabeça é recalculada
        float xRotEscrito;
    }

    /**
     * Render mexido, para desfazer: guarda o estado, a pilha e a matriz de
     * antes do giro.
     */
    private static final class Mexido {
        /**
         * The state, stack and top pose captured in antes. They are matched by identity in nome
         * and depois.
         */
        AvatarRenderState estado;
        PoseStack pilha;
        PoseStack.Pose pose;
        /**
         * A detached pose used only as storage for a copy of the matrix before the tilt.
         */
        final PoseStack.Pose salva = new PoseStack().last();
        boolean matrizDevolvida;
    }

    /**
     * Entries are preallocated. When all 8 are in use, antes skips the tilt, so there is never
     * anything to undo past the end.
     */
    private static final int FUNDO = 8; // profundidade máxima de renders aninhados
    private static final Mexido[] PILHA = new Mexido[FUNDO];
    private static int topo = 0;

    static {
        for (int i = 0; i < FUNDO; i++) PILHA[i] = new Mexido();
    }

    static void extrair(Player p, AvatarRenderState s) {
        // Spectators, elytra gliding and riding keep the vanilla pose.
        if (p.isSpectator() || p.isFallFlying() || p.isPassenger()) return;
        if (!ModAsas.temAsas(p)) return;

        AsasPoseLogica.Estado e = AsasEfeitosCliente.estado(p);
        float parcial = s.partialTick;
        float peso = (float) e.peso(parcial);
        // With no data set, antes returns early, so the vanilla render is untouched.
        if (peso <= 0.001F) return; // sem voo: pose vanilla

        Pose d = new Pose();
        d.inclinacao = e.inclinacao(parcial);
        // Reduz a animação de andar conforme o peso do voo.
        s.walkAnimationSpeed = PoseVooJogadorLogica.andar(s.walkAnimationSpeed, peso);
        // Compensa a cabeça pela inclinação do corpo.
        s.xRot = cabeca(s, d.inclinacao);
        d.xRotEscrito = s.xRot;
        s.setRenderData(POSE, d);
    }

    // De cabeça para baixo o pitch é espelhado antes e depois da compensação.
    private static float cabeca(AvatarRenderState s, double inclinacao) {
        // Example upside down: xRot 10 is mirrored to -10, compensated for a tilt of 22 to -32,
        // and returned as 32.
        if (!s.isUpsideDown) return (float) PoseVooJogadorLogica.cabeca(s.xRot, inclinacao);
        double reto = -s.xRot;
        return (float) -PoseVooJogadorLogica.cabeca(reto, inclinacao);
    }

    /**
     * Lowest priority, so changes other Pre handlers make to xRot are seen before the tilt is
     * pushed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void antes(RenderPlayerEvent.Pre<?> e) {
        AvatarRenderState s = (AvatarRenderState) (Object) e.getRenderState();
        Pose d = s.getRenderData(POSE);
        if (d == null) return;
        if (topo >= FUNDO) return; // pilha cheia: não mexe
        // Outro código mudou o xRot depois da extração: compensa de novo.
        if (s.xRot != d.xRotEscrito) {
            s.xRot = cabeca(s, d.inclinacao);
            d.xRotEscrito = s.xRot;
        }
        // The head is already compensated, but a near-zero tilt pushes no entry, so Post finds
        // nothing to undo.
        if (Math.abs(d.inclinacao) <= 0.01) return;

        PoseStack ps = e.getPoseStack();
        Mexido m = PILHA[topo++];
        m.estado = s;
        m.pilha = ps;
        m.pose = ps.last();
        // Copied before rotateAround changes this same pose object.
        m.salva.set(m.pose);
        m.matrizDevolvida = false;

        // Gira o corpo em torno do pivô na cintura, num eixo horizontal
        // derivado do yaw do corpo.
        double[] k = PoseVooJogadorLogica.eixo(s.bodyRot);
        GIRO.rotationAxis((float) Math.toRadians(d.inclinacao),
                (float) k[0], (float) k[1], (float) k[2]);
        // Example: at scale 1 the pivot sits 0.9 above the feet.
        ps.rotateAround(GIRO, 0F, (float) (PoseVooJogadorLogica.PIVO * s.scale), 0F);
    }

    /**
     * Shared scratch quaternion. It is only read inside antes, right after being set.
     */
    private static final Quaternionf GIRO = new Quaternionf();

    /**
     * Devolve a matriz reta antes da etiqueta de nome do render mexido mais
     * recente, para o nome sair sem a inclinação.
     */
    @SubscribeEvent
    public static void nome(RenderNameTagEvent.DoRender e) {
        if (topo == 0) return;
        Mexido m = PILHA[topo - 1];
        // Só a etiqueta do mesmo estado e da mesma pilha que foram girados.
        if (m.estado != e.getEntityRenderState()) return;
        if (m.pilha != e.getPoseStack()) return;
        if (m.matrizDevolvida) return;
        PoseStack.Pose agora = e.getPoseStack().last();
        // If something pushed a pose after antes, that new top is straightened as well.
        if (agora != m.pose) agora.set(m.salva);
        devolverMatriz(m);
    }

    /**
     * Highest priority, so later Post handlers already see the straight matrix.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void depois(RenderPlayerEvent.Post<?> e) {
        // Desfaz o render deste jogador e os que foram empilhados depois dele.
        for (int i = topo - 1; i >= 0; i--) {
            if (PILHA[i].estado != e.getRenderState()) continue;
            while (topo > i) devolver(PILHA[--topo], true);
            return;
        }
    }

    private static void devolver(Mexido m, boolean matriz) {
        if (matriz && !m.matrizDevolvida) devolverMatriz(m);
        m.estado = null;
        m.pilha = null;
        m.pose = null;
    }

    private static void devolverMatriz(Mexido m) {
        m.pose.set(m.salva);
        m.matrizDevolvida = true;
    }

    /**
     * Fim do quadro: esvazia a pilha sem mexer nas matrizes.
     */
    @SubscribeEvent
    public static void fimDoQuadro(RenderFrameEvent.Post e) {
        while (topo > 0) devolver(PILHA[--topo], false);
    }

    /**
     * Registra o modificador que preenche a pose de voo no estado de render
     * dos avatares que são jogadores.
     */
    @EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
    public static final class Registro {
        private Registro() {}

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void modificadores(RegisterRenderStateModifiersEvent event) {
            event.registerAvatarEntityModifier(new AvatarRenderStateModifier() {
                @Override
                public <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState estado) {
                    if (avatar instanceof Player p) extrair(p, estado);
                }
            });
        }
    }
}
