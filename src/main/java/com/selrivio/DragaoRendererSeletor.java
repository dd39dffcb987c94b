package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Renderer por estado do dragão: fora da transição desenha o clássico; durante
 * cada transição,
 * o próprio dragão se move ao longo do arco e rotaciona no eixo da própria
 * trajetória (como uma
 * bola rolando). O desenho do corpo em si vem da {@link DragaoRenderer}.
 */
public class DragaoRendererSeletor extends EntityRenderer<DragaoCompanheiroEntity> {

    private static final float SOMBRA = 0.42F;

    private final DragaoRenderer classico;

    /** Buffer da deformação de transição, reusado a cada frame. */
    private final float[] escala = new float[3];

    // Mochila viva: modelo normal e camada de armadura.
    private final MochilaDragaoModelo mochila;
    private final MochilaDragaoModelo mochilaArmadura;
    private final MochilaDragaoModelo.EstadoMochila estadoMochila = new MochilaDragaoModelo.EstadoMochila();

    /** Tick do salto às costas a partir do qual o dragão é desenhado como mochila. */
    static final float MORFO_COSTAS = 8.5F;

    private static final float ESCALA_MOCHILA_LANCADA = 0.5F;

    public DragaoRendererSeletor(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.classico = new DragaoRenderer(ctx);
        this.shadowRadius = SOMBRA;
        this.mochila = new MochilaDragaoModelo(ctx.bakeLayer(MochilaDragaoModelo.CAMADA));
        this.mochilaArmadura = new MochilaDragaoModelo(ctx.bakeLayer(MochilaDragaoModelo.CAMADA_ARMADURA), true);
    }

    @Override
    public void render(DragaoCompanheiroEntity e, float yaw, float parcial, PoseStack ps, MultiBufferSource buf,
            int luz) {
        byte est = e.estado();
        this.shadowRadius = SOMBRA;

        // Fora de transição (0) ou voando livre (9): desenha normal, só com o
        // desvio de yaw da animação.
        if (est == 0 || est == 9) {
            float desvio = e.anim.desvioYaw(e, parcial);
            // Small deviations are skipped so the common case makes no extra push and pop of the
            // pose.
            if (Math.abs(desvio) > 0.05F) {
                ps.pushPose();
                ps.mulPose(Axis.YP.rotationDegrees(-desvio));
                desenhar(e, yaw, parcial, ps, buf, luz);
                ps.popPose();
                return;
            }
            desenhar(e, yaw, parcial, ps, buf, luz);
            return;
        }

        float t = e.ticksNoEstado(parcial);
        Player alvo = e.alvoTransicao();
        boolean primeira = primeiraPessoaDoDono(alvo);
        // Only from MORFO_COSTAS onward, and never in first person, is the back jump drawn as the
        // backpack; earlier ticks fall through to the normal body with its somersault.
        if (alvo != null && est == 6 && !primeira && t >= MORFO_COSTAS) {
            // Salto às costas: a partir daqui o dragão é desenhado como a mochila.
            shadowRadius = 0F;
            desenharMochilaSalto(e, t, parcial, alvo, ps, buf, luz);
            return;
        }
        // The launch draws the backpack only while still on the arc; from fimArco on it falls
        // through to the normal body.
        if (alvo != null && est == 3 && t < TransicaoDragao.fimArco(est)) {
            // Lançamento: a mochila voa no arco; a sombra acompanha a altura.
            shadowRadius = 0.294F * (1F - fracaoNoAr(est, t));
            desenharMochilaLancada(e, t, parcial, alvo, ps, buf, luz);
            return;
        }
        ps.pushPose();
        Vec3 aqui = e.getPosition(parcial);
        Vec3 ponto = pontoVisto(e, est, t, parcial, alvo, primeira);
        if (ponto != null) {
            ps.translate(ponto.x - aqui.x, ponto.y - aqui.y, ponto.z - aqui.z);
        }

        if (est == 8) {
            // In state 8 the lift, stretch and shrink all run from tick 20 to 30 on the same eased
            // curve.
            ps.translate(0F, 0.05F * TransicaoDragao.easeInOutSine((t - 20F) / 10F), 0F);
        }
        if (est == 8 && alvo != null) {
            // Estica o corpo no rumo do dono enquanto some.
            float k = TransicaoDragao.easeInOutSine((t - 20F) / 10F);
            double dx = alvo.getX() - aqui.x;
            double dz = alvo.getZ() - aqui.z;
            double n = Math.sqrt(dx * dx + dz * dz);
            if (k > 0.001F && n > 0.001) {
                float ang = (float) Math.atan2(dx / n, dz / n);
                ps.translate(dx / n * 0.15 * k, 0.25, dz / n * 0.15 * k);
                ps.mulPose(Axis.YP.rotation(ang));
                ps.scale(1F - 0.2F * k, 1F - 0.2F * k, 1F + 0.25F * k);
                ps.mulPose(Axis.YP.rotation(-ang));
                ps.translate(0.0, -0.25, 0.0);
            }
        }

        // corpoYaw is the yaw the classic renderer already applies, so every extra yaw below is
        // given as a difference from it.
        float corpoYaw = Mth.rotLerp(parcial, e.yBodyRotO, e.yBodyRot);
        float yawVisto = alvo == null ? corpoYaw : yawVisto(e, est, t, parcial, alvo, corpoYaw);
        if (alvo != null && (est == 1 || est == 2 || est == 7)) {
            inclinarNaTangente(e, est, t, parcial, yawVisto, ps);
        }
        if (est == 1 && t < 6F && alvo != null) {
            // Balanço na partida das costas do dono.
            Vec3 de = TransicaoDragao.costasArco(alvo, parcial);
            double rx = aqui.x - de.x;
            double rz = aqui.z - de.z;
            double rh = Math.sqrt(rx * rx + rz * rz);
            float balanco = 0.6F * TransicaoDragao.suave(0F, 3F, t)
                    * (1F - TransicaoDragao.suave(3F, 6F, t));
            if (rh > 0.001 && balanco > 0.001F) {
                float yMm = 0.102265626F;
                ps.translate(0F, yMm, 0F);
                // The axis is horizontal and perpendicular to the departure direction; the sway
                // rises over ticks 0 to 3 and returns over ticks 3 to 6.
                ps.mulPose(new Quaternionf().rotateAxis(balanco,
                        (float) (rz / rh), 0F, (float) (-rx / rh)));
                ps.translate(0F, -yMm, 0F);
            }
        }
        if (est == 3 && t < 13F && alvo != null) {
            // Rola no eixo da trajetória a partir da mão que lançou.
            Vec3 de = TransicaoDragao.maoLancar(alvo, parcial, TransicaoDragao.inicioArco(est));
            double rx = aqui.x - de.x;
            double rz = aqui.z - de.z;
            double rh = Math.sqrt(rx * rx + rz * rz);
            if (rh > 0.001) {
                float yMn = 0.102265626F;
                float voltas = giroLancado(t);
                float rot = 6.2831855F * voltas;
                ps.translate(0F, yMn, 0F);
                ps.mulPose(new Quaternionf()
                        .rotateAxis(rot, (float) (rz / rh), 0F, (float) (-rx / rh)));
                ps.translate(0F, -yMn, 0F);
            }
        }
        if (est == 6 && t > 4F && alvo != null) {
            // Cambalhota no salto às costas, no eixo da tangente do arco.
            float ini = TransicaoDragao.inicioArco(est);
            float fim = TransicaoDragao.fimArco(est);
            Vec3 pa = TransicaoDragao.pontoDoArco(e, parcial, Math.max(t - 0.5F, ini + 0.01F));
            Vec3 pb = TransicaoDragao.pontoDoArco(e, parcial, Math.min(t + 0.5F, fim - 0.01F));
            Vec3 para = TransicaoDragao.costasArco(alvo, parcial);
            double dx = para.x - aqui.x;
            double dz = para.z - aqui.z;
            // Uses the arc tangent sampled half a tick either side when it has a horizontal
            // extent; otherwise it falls back to the straight direction toward the owner's back.
            if (pa != null && pb != null && Math.hypot(pb.x - pa.x, pb.z - pa.z) > 0.001) {
                dx = pb.x - pa.x;
                dz = pb.z - pa.z;
            }
            double n = Math.sqrt(dx * dx + dz * dz);
            float u = TransicaoDragao.uLinear(est, t);
            if (n > 0.001) {
                TransicaoDragao.escalaTransicao(est, t, escala);
                float k = DragaoModelo.kBola(est, t);
                // Pivot height follows the model's curl factor kBola and the current vertical
                // scale, so the roll turns about the centre of the ball.
                float centro = (7.75F - 3.5F * k) / 16F * 0.7F * escala[1];
                float ang = 6.2831855F * TransicaoDragao.easeInOutSine(TransicaoDragao.suave(0.1F, 0.85F, u));
                ps.translate(0F, centro, 0F);
                // The axis (dz, 0, -dx) is horizontal and perpendicular to the motion, which gives
                // a forward roll.
                ps.mulPose(new Quaternionf().rotateAxis(ang, (float) (dz / n), 0F, (float) (-dx / n)));
                ps.translate(0F, -centro, 0F);
            }
        }
        if (est == 3) {
            float pc = pulso(t, 11.5F, 14F);
            ps.translate(0F, 0.2F * pc, 0F);
        }

        if (est == 8) {
            // Tomba o modelo de lado, pivotando na beira do corpo.
            float tomba = tombar(t);
            if (tomba > 0F) {
                // The side the body falls toward is fixed per entity by the parity of its id, so
                // it stays the same from frame to frame.
                float lado = (e.getId() & 1) == 0 ? 1F : -1F;
                float beira = 0.14F * lado;
                ps.translate(0F, 0.06F * Math.min(1F, tomba / 1.45F), 0F);
                // The roll around Z is done in the body's own frame: undo the body yaw, pivot at
                // the body edge, then apply the yaw again.
                ps.mulPose(Axis.YP.rotationDegrees(-corpoYaw));
                ps.translate(beira, 0F, 0F);
                ps.mulPose(Axis.ZP.rotation(-lado * tomba));
                ps.translate(-beira, 0F, 0F);
                ps.mulPose(Axis.YP.rotationDegrees(corpoYaw));
            }
        }
        // Aplica a diferença entre o yaw visto e o yaw do corpo já usado pelo renderer.
        float desvCorpo = Mth.wrapDegrees(yawVisto - corpoYaw);
        if (Math.abs(desvCorpo) > 0.001F) {
            ps.mulPose(Axis.YP.rotationDegrees(-desvCorpo));
        }

        // Deformação da transição (mola, estica-e-volta). Buffer
        // preenchido, zero alocações.
        TransicaoDragao.escalaTransicao(est, t, escala);
        if (est == 6 || est == 7) {
            float fimArcoT = TransicaoDragao.fimArco(est);
            boolean costas = est == 6;
            float impacto = costas
                    ? TransicaoDragao.suave(fimArcoT - 2.2F, fimArcoT - 1.0F, t)
                            * (1F - TransicaoDragao.suave(fimArcoT - 0.6F, fimArcoT, t))
                    : 0F;
            float rompe = costas
                    ? TransicaoDragao.suave(fimArcoT, fimArcoT + 0.6F, t)
                    : 0F;
            // Impact squashes up (Y +8%, X -6%) just before the end of the arc, then the break
            // flattens (Y -22%, X +14%) right after it; the state 7 values stay at 1.
            float esticaY = (1F + 0.08F * impacto) * (1F - 0.22F * rompe);
            float esticaX = (1F - 0.06F * impacto) * (1F + 0.14F * rompe);
            escala[1] *= esticaY;
            escala[0] *= esticaX;
            escala[2] *= esticaX;
        }

        // O corpo encolhe até quase sumir.
        float some = 1F;
        if (est == 8) {
            some = Mth.lerp(TransicaoDragao.easeInOutSine((t - 20F) / 10F), 1F, 0.08F);
        }
        // Na primeira pessoa o corpo aparece ou some perto da câmera.
        if (primeira) {
            // In first person, states 1 and 2 fade in over the first 3 ticks, and states 6 and 7
            // fade out over ticks 11 to 14, so the body never fills the camera.
            if (est != 6 && est != 7) {
                if (est == 1 || est == 2) {
                    some = c01(t / 3F);
                }
            } else {
                some = c01((14F - t) / 3F);
            }
        }
        ps.scale(escala[0] * some, escala[1] * some, escala[2] * some);
        // Shadow shrinks with airborne fraction, horizontal scale (never above 1) and the vanish
        // factor.
        shadowRadius = SOMBRA * (1F - fracaoNoAr(est, t)) * Math.min(1F, escala[0]) * some;

        desenhar(e, yaw, parcial, ps, buf, luz);
        ps.popPose();
    }

    private void desenhar(DragaoCompanheiroEntity e, float yaw, float parcial, PoseStack ps, MultiBufferSource buf,
            int luz) {
        classico.render(e, yaw, parcial, ps, buf, luz);
    }

    /** Se o alvo é o jogador da câmera, em primeira pessoa. */
    private static boolean primeiraPessoaDoDono(@Nullable Player alvo) {
        if (alvo == null) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        return alvo == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson();
    }

    /** Ponto onde o dragão é desenhado; na primeira pessoa o arco parte de/chega à frente do olho. */
    @Nullable
    private static Vec3 pontoVisto(DragaoCompanheiroEntity e, byte est, float t, float parcial,
            @Nullable Player alvo, boolean primeira) {
        // Outside first person, or with no target, the ordinary arc point is used; null from
        // pontoDoArco means the entity position is kept.
        if (!primeira || alvo == null) {
            return TransicaoDragao.pontoDoArco(e, parcial);
        }
        Vec3 frente = Vec3.directionFromRotation(0F, alvo.getViewYRot(parcial));
        Vec3 olho = alvo.getEyePosition(parcial).add(frente.x * 0.25, -0.30D, frente.z * 0.25);
        Vec3 aqui = e.getPosition(parcial);
        float ini = TransicaoDragao.inicioArco(est);
        float fim = TransicaoDragao.fimArco(est);
        switch (est) {
            case 1:
            case 2:
                // Sai do olho rumo ao ponto do dragão; depois do fim, usa a posição normal.
                if (t <= ini) {
                    return olho;
                }
                if (t >= fim) {
                    // null here means the caller makes no translation, so the dragon stands at its
                    // real position.
                    return null;
                }
                return TransicaoDragao.arco(olho, aqui, TransicaoDragao.uArco(est, t),
                        TransicaoDragao.altura(olho.distanceTo(aqui)));
            case 6, 7:
                // Vai do dragão até o olho, com altura reduzida se o olho estiver acima.
                if (t <= ini) {
                    return null;
                }
                // The arc height drops by half of how far the eye is above the dragon, but is
                // never lower than 0.15.
                double h = Math.max(0.15D,
                        TransicaoDragao.altura(aqui.distanceTo(olho))
                                - Math.max(0.0D, olho.y - aqui.y) * 0.5D);
                return TransicaoDragao.arco(aqui, olho, TransicaoDragao.uArco(est, t), h);
            default:
                return TransicaoDragao.pontoDoArco(e, parcial);
        }
    }

    /**
     * Inclina o corpo do dragão conforme a subida/descida da tangente do arco,
     * na direção em que ele olha.
     */
    private void inclinarNaTangente(DragaoCompanheiroEntity e, byte est, float t, float parcial, float yaw,
            PoseStack ps) {
        float ini = TransicaoDragao.inicioArco(est);
        float fim = TransicaoDragao.fimArco(est);
        // Blend weight rises over 'entra' ticks after the arc starts and falls over 'sai' ticks
        // before it ends; state 7 eases out over 2.5 ticks, state 2 eases in over 1.5.
        float sai = est == 7 ? 2.5F : 1F;
        float entra = est == 2 ? 1.5F : 1F;
        float w = TransicaoDragao.suave(ini, ini + entra, t) * (1F - TransicaoDragao.suave(fim - sai, fim, t));
        if (w <= 0.001F) {
            return;
        }
        Vec3 inicio = TransicaoDragao.pontoDoArco(e, parcial, Math.max(t - 0.5F, ini + 0.01F));
        Vec3 ancora = TransicaoDragao.pontoDoArco(e, parcial, Math.min(t + 0.5F, fim - 0.01F));
        if (inicio == null || ancora == null) {
            return;
        }
        double rx = ancora.x - inicio.x;
        double ry = ancora.y - inicio.y;
        double rz = ancora.z - inicio.z;
        double dxz = Math.sqrt(rx * rx + rz * rz);
        if (dxz < 0.0001D) {
            return;
        }
        boolean aoOmbro = est == 7;
        float apoMax = !aoOmbro && est != 2 ? 0.7F : 0.45F;
        // The pitch is clamped tighter when heading to the shoulder (state 7) and for state 2, so
        // steep arcs do not tip the body over.
        float inclinamento = Mth.clamp((float) Math.atan2(-ry, dxz), aoOmbro ? -0.3F : -0.45F, apoMax);
        Vec3 f = Vec3.directionFromRotation(0F, yaw);
        // proj is the cosine between the travel direction and the facing, so a sideways flight
        // gives no forward tilt.
        float proj = (float) ((rx * f.x + rz * f.z) / dxz);
        float ang = inclinamento * proj * w;
        if (Math.abs(ang) < 0.001F) {
            return;
        }
        TransicaoDragao.escalaTransicao(est, t, escala);
        float pivo = 0.175F * escala[1]; // eixo perto do centro do modelo
        ps.translate(0F, pivo, 0F);
        ps.mulPose(new Quaternionf().rotateAxis(ang, (float) f.z, 0F, (float) -f.x));
        ps.translate(0F, -pivo, 0F);
    }

    /**
     * Yaw com que o dragão é visto naquele t da transição.
     */
    static float yawVisto(DragaoCompanheiroEntity e, byte est, float t, float parcial, Player alvo,
                           float corpoYaw) {
        float donoYaw = Mth.rotLerp(parcial, alvo.yBodyRotO, alvo.yBodyRot);
        float u = TransicaoDragao.uLinear(est, t);
        switch (est) {
            case 1:
            case 2: {
                // Olha no rumo do voo e, perto do fim, vira para o yaw do corpo.
                Vec3 de = est == 1
                        ? TransicaoDragao.costasArco(alvo, parcial)
                        : TransicaoDragao.ombro(alvo, parcial);
                Vec3 aqui = e.getPosition(parcial);
                double dx = aqui.x - de.x, dz = aqui.z - de.z;
                float voo = dx * dx + dz * dz < 0.01D
                        ? corpoYaw
                        : (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90F;
                float difGrande = Mth.wrapDegrees(corpoYaw - voo);
                float i = viradaIni(est);
                float pois = viradaDur(est, difGrande);
                float ateVoo = est == 2 ? 0.65F : 0.4F;
                // Before the turn begins the yaw eases from the owner's yaw to the flight heading
                // over the first part of u; after that it swings to the body yaw over viradaDur
                // ticks.
                if (t <= i) {
                    return Mth.rotLerp(TransicaoDragao.suave(0F, ateVoo, u), donoYaw, voo);
                }
                return voo + difGrande * TransicaoDragao.easeInOutSine((t - i) / pois);
            }
            case 6:
                return Mth.rotLerp(TransicaoDragao.easeInOutSine(u), corpoYaw, donoYaw);
            case 7: {
                // Segue a tangente do arco e termina no yaw do dono.
                float ini = TransicaoDragao.inicioArco(est);
                float fim = TransicaoDragao.fimArco(est);
                if (t <= ini - 0.5F) {
                    return corpoYaw;
                }
                float tan = yawTangente(e, parcial, Math.max(t, ini + 0.3F), ini, fim, corpoYaw);
                float y = Mth.rotLerp(TransicaoDragao.suave(ini - 0.5F, ini + 1.5F, t), corpoYaw, tan);
                // Over the last 18% of the state the yaw blends into the owner's body yaw.
                return Mth.rotLerp(TransicaoDragao.suave(0.82F, 1F, u), y, donoYaw);
            }
            default:
                return corpoYaw;
        }
    }

    /** Tick em que começa a virada do rumo do voo para o yaw do corpo. */
    static float viradaIni(byte est) {
        return Mth.lerp(0.65F, TransicaoDragao.inicioArco(est), TransicaoDragao.fimArco(est));
    }

    /** Duração da virada: cresce com o ângulo, no mínimo 3 ticks, sem passar do fim do estado. */
    static float viradaDur(byte est, float difGrande) {
        // The turn is capped so it ends half a tick before the state does; e.g. a 90 degree
        // difference asks for 6 ticks.
        float max = TransicaoDragao.duracao(est) - 0.5F - viradaIni(est);
        return Math.min(Math.max(Math.abs(difGrande) / 15F, 3F), max);
    }

    /** Yaw da tangente horizontal do arco no tick t. */
    private static float yawTangente(DragaoCompanheiroEntity e, float parcial, float t,
                                     float ini, float fim, float semIdeal) {
        Vec3 inicio = TransicaoDragao.pontoDoArco(e, parcial, Math.max(t - 0.6F, ini + 0.01F));
        Vec3 ancora = TransicaoDragao.pontoDoArco(e, parcial, Math.min(t + 0.6F, fim - 0.01F));
        if (inicio == null || ancora == null) {
            return semIdeal;
        }
        double rxix = ancora.x - inicio.x, rzix = ancora.z - inicio.z;
        if (rxix * rxix + rzix * rzix < 1.0e-6D) {
            return semIdeal;
        }
        return (float) (Mth.atan2(rzix, rxix) * 57.2957763671875) - 90F;
    }

    /**
     * Quanto o yaw visto vai girar nos próximos 3 ticks (estados 1 e 2).
     */
    static float yawAdiantado(DragaoCompanheiroEntity e, float parcial) {
        byte est = e.estado();
        if (est != 1 && est != 2) {
            return 0F;
        }
        Player alvo = e.alvoTransicao();
        if (alvo == null) {
            return 0F;
        }
        float t = e.ticksNoEstado(parcial);
        // Returns 0 until 3 ticks before the turn in state 1, since the look-ahead would only show
        // the flight heading change.
        if (est == 1 && t < viradaIni(est) - 3F) {
            return 0F;
        }
        float corpoYaw = Mth.rotLerp(parcial, e.yBodyRotO, e.yBodyRot);
        return Mth.wrapDegrees(yawVisto(e, est, t + 3F, parcial, alvo, corpoYaw)
                - yawVisto(e, est, t, parcial, alvo, corpoYaw));
    }

    /** Voltas do giro do lançamento: 1,65 no ar e mais 0,35 desacelerando após o quique. */
    private static float giroLancado(float t) {
        float noAr = 1.65F;
        float depois = 0.35F;
        float solta = TransicaoDragao.inicioArco((byte) 3);
        float quique = TransicaoDragao.fimArco((byte) 3);
        float voo = quique - solta;
        if (t <= quique) {
            // Before release (t <= solta) this is clamped to 0, and at the bounce (t == quique) it
            // reaches exactly noAr, so the two pieces meet.
            return noAr * Math.max(0F, t - solta) / voo;
        }
        // The deceleration lasts 3 ticks after the bounce; past that v stays at 1 and the total
        // holds at noAr + depois = 2 turns.
        float v = c01((t - quique) / 3F);
        // Expoente que mantém a velocidade contínua no quique.
        float k = noAr / voo * 3F / depois;
        return noAr + depois * (1F - (float) Math.pow(1F - v, k));
    }

    /** Fração do tempo em que o dragão está no ar (reduz a sombra). */
    private static float fracaoNoAr(byte est, float t) {
        return switch (est) {
            case 1, 2, 3 ->
                1F - TransicaoDragao.suave(0.75F, 1F, TransicaoDragao.uLinear(est, t));
            case 6, 7
                -> TransicaoDragao.suave(0F, 0.25F, TransicaoDragao.uLinear(est, t));
            default -> 0F;
        };
    }

    /** Ângulo do tombo: sobe devagar de 12 a 19 e dá um pequeno quique depois. */
    private static float tombar(float t) {
        final float deitado = 1.45F;
        if (t <= 12F) {
            return 0F;
        }
        if (t < 19F) {
            float u = (t - 12F) / 7F;
            return deitado * u * u;
        }
        return deitado - 0.20F * pulso(t, 19F, 22.5F);
    }

    /** Meia onda de seno entre a e b; zero fora do intervalo. */
    private static float pulso(float t, float a, float b) {
        return t <= a || t >= b ? 0F : Mth.sin((t - a) / (b - a) * (float) Math.PI);
    }

    /**
     * Leva a pose do ponto de origem para o tronco do jogador, no espaço do
     * modelo (como a camada de armadura do peito).
     */
    static void noTronco(PoseStack ps, Vec3 origem, Player p, float parcial) {
        Vec3 pp = p.getPosition(parcial);
        // A crouching player's model sits 0.125 lower, and the torso also tilts 0.5 rad forward
        // below.
        double dy = p.isCrouching() ? -0.125D : 0.0D;
        ps.translate(pp.x - origem.x, pp.y - origem.y + dy, pp.z - origem.z);
        float yaw = Mth.rotLerp(parcial, p.yBodyRotO, p.yBodyRot);
        ps.mulPose(Axis.YP.rotationDegrees(180F - yaw));
        // Flips into model space like the vanilla living renderer: mirror X and Y, scale by 15/16,
        // then move 1.501 down.
        ps.scale(-1F, -1F, 1F);
        ps.scale(15F / 16F, 15F / 16F, 15F / 16F);
        ps.translate(0F, -1.501F, 0F);
        if (p.isCrouching()) {
            ps.translate(0F, 0.2F, 0F);
            ps.mulPose(Axis.XP.rotation(0.5F));
        }
        // Afasta das costas se houver outra peça no peito.
        ItemStack peito = p.getItemBySlot(EquipmentSlot.CHEST);
        if (!peito.isEmpty() && !(peito.getItem() instanceof MochilaDragaoItem)) {
            // Moves the pack backward by the depth of an ordinary chest piece, so it sits over it;
            // the pack's own item is skipped because it is what is drawn.
            ps.translate(0F, 0F, 0.06875F);
        }
    }

    /** Centro da bolsa nas costas do jogador, relativo à origem. */
    static Vec3 centroBolsa(Vec3 origem, Player p, float parcial) {
        PoseStack tmp = new PoseStack();
        noTronco(tmp, origem, p, parcial);
        Vector4f c = tmp.last().pose()
                .transform(new Vector4f(0F, 6F / 16F, 0.278125F, 1F));
        return new Vec3(c.x(), c.y(), c.z());
    }

    /**
     * Salto às costas desenhado como mochila: gira no eixo da tangente do arco
     * e termina presa ao tronco do dono.
     */
    private void desenharMochilaSalto(DragaoCompanheiroEntity e, float t, float parcial, Player alvo,
                                      PoseStack ps, MultiBufferSource buf, int luz) {
        byte est = 6;
        float ini = TransicaoDragao.inicioArco(est);
        float fim = TransicaoDragao.fimArco(est);
        Vec3 aqui = e.getPosition(parcial);
        // t is clamped to fim so that after the arc the point stays at its last value and 'fora'
        // goes to zero as it reaches the back.
        Vec3 p = TransicaoDragao.pontoDoArco(e, parcial, Math.min(t, fim));
        // Quanto o ponto do arco ainda está fora das costas do dono.
        Vec3 fora = p == null ? Vec3.ZERO : p.subtract(TransicaoDragao.costasArco(alvo, parcial));

        Vec3 c = centroBolsa(aqui, alvo, parcial);
        ps.pushPose();
        // Rotations and scale are applied about the bag centre: move to the centre, transform,
        // then move back by -c before noTronco.
        ps.translate(fora.x + c.x, fora.y + c.y, fora.z + c.z);
        if (t < fim) {
            Vec3 pa = TransicaoDragao.pontoDoArco(e, parcial, Math.max(t - 0.5F, ini + 0.01F));
            Vec3 pb = TransicaoDragao.pontoDoArco(e, parcial, Math.min(t + 0.5F, fim - 0.01F));
            Vec3 para = TransicaoDragao.costasArco(alvo, parcial);
            double dx = para.x - aqui.x;
            double dz = para.z - aqui.z;
            if (pa != null && pb != null && Math.hypot(pb.x - pa.x, pb.z - pa.z) > 0.001D) {
                dx = pb.x - pa.x;
                dz = pb.z - pa.z;
            }
            double dh = Math.sqrt(dx * dx + dz * dz);

            float u = TransicaoDragao.uLinear(est, t);
            float ang = (float) (Math.PI * 2D)
                    * TransicaoDragao.easeInOutSine(TransicaoDragao.suave(0.1F, 0.85F, u));
            if (dh > 0.001D) {
                ps.mulPose(new Quaternionf()
                        .rotateAxis(ang, (float) (dz / dh), 0F, (float) (-dx / dh)));
            }
            float difMman = Mth.wrapDegrees(
                    yawVisto(e, est, t, parcial, alvo, Mth.rotLerp(parcial, e.yBodyRotO, e.yBodyRot))
                            - Mth.rotLerp(parcial, alvo.yBodyRotO, alvo.yBodyRot));
            if (Math.abs(difMman) > 0.001F) {
                ps.mulPose(Axis.YP.rotationDegrees(-difMman));
            }
            // Cresce de 0,7 até o tamanho final antes de encaixar.
            float s = Mth.lerp(TransicaoDragao.suave(8.5F, fim - 1F, t), 0.7F, 1F);
            ps.scale(s, s, s);
        }
        ps.translate(-c.x, -c.y, -c.z);
        noTronco(ps, aqui, alvo, parcial);
        // Past the end of the arc, the elapsed ticks drive the settle animation and the straps are
        // shown.
        desenharMochila(e, alvo, parcial, ps, buf, luz, Math.max(0F, t - fim), t >= fim);
        ps.popPose();
    }

    /**
     * Lançamento: a mochila voa pelo arco, girando no eixo da trajetória a
     * partir da mão que lançou, alinhada ao rumo do voo.
     */
    private void desenharMochilaLancada(DragaoCompanheiroEntity e, float t, float parcial, Player alvo,
                                        PoseStack ps, MultiBufferSource buf, int luz) {
        byte est = 3;
        Vec3 aqui = e.getPosition(parcial);
        Vec3 p = TransicaoDragao.pontoDoArco(e, parcial);
        if (p == null) {
            p = aqui;
        }
        float s = 0.46875F;

        // Lifts the pack by up to half its scaled height as the flight advances, since the pivot
        // is its centre.
        float meio = 0.2625F * s * TransicaoDragao.uLinear(est, t);
        Vec3 de = TransicaoDragao.maoLancar(alvo, parcial, TransicaoDragao.inicioArco(est));
        double dx = aqui.x - de.x;
        double dz = aqui.z - de.z;
        double dh = Math.sqrt(dx * dx + dz * dz);
        float donoYaw = Mth.rotLerp(parcial, alvo.yBodyRotO, alvo.yBodyRot);
        float yawVoo = dh > 0.001D ? (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90F : donoYaw;

        ps.pushPose();
        ps.translate(p.x - aqui.x, p.y - aqui.y + meio, p.z - aqui.z);
        if (dh > 0.001D) {
            ps.mulPose(new Quaternionf()
                    .rotateAxis((float) (Math.PI * 2D) * giroLancado(t), (float) (dz / dh), 0F, (float) (-dx / dh)));
        }

        // Achatamento do quique.
        float k = TransicaoDragao.suave(8.0F, 9.7F, t);
        // Turns the pack so its back faces along the flight heading; the negative X/Y scale below
        // gives the model-space flip.
        ps.mulPose(Axis.YP.rotationDegrees(180F - (yawVoo - 90F)));
        ps.scale(-s * (1F - 0.05F * k), -s * (1F + 0.10F * k), s);
        ps.translate(0F, -6F / 16F, -0.278125F);

        desenharMochila(e, alvo, parcial, ps, buf, luz, 0F, false);
        ps.popPose();
    }

    /**
     * Desenha o modelo da mochila (e da armadura, se houver) com as cores da
     * mochila vestida ou, sem ela, as do próprio dragão.
     */
    private void desenharMochila(DragaoCompanheiroEntity e, Player alvo, float parcial, PoseStack ps,
                                 MultiBufferSource buf, int luz, float ajeitar, boolean alcas) {
        // The shared state object is cleared and refilled on each call, so no values carry over
        // from the previous frame.
        MochilaDragaoModelo.EstadoMochila m = estadoMochila;
        m.limpar();
        m.idade = alvo.tickCount + parcial;
        m.noite = e.level().isNight();
        if (alvo instanceof AbstractClientPlayer cp) {
            EfeitosDragaoCliente.Visual v = EfeitosDragaoCliente.visual(cp);
            if (v != null) {
                v.preencher(m, parcial);
            }
            m.passo = cp.walkAnimation.position(parcial);
            m.velPasso = cp.walkAnimation.speed(parcial);
        }

        m.ajeitar = ajeitar;
        // Negative values switch off those reaction animations while the pack is being drawn in
        // flight.
        m.dor = -1F;
        m.acordaSubir = -1F;
        m.baque = -1F;
        m.engolir = -1F;
        m.acordar = -1F;
        m.alcas = 1F;
        m.encolhe = 1F;
        m.exausto = false;

        Dragoes.Mochila dm = Dragoes.mochilaVestida(alvo);
        final int[] cores;
        final boolean brilho;
        final int armadura;
        // With a backpack worn, its item colours and armour are used; otherwise the dragon's own
        // colours and armour level are.
        if (dm != null) {
            cores = MochilaDragaoItem.cores(dm.stack());
            brilho = MochilaDragaoItem.jatoPronto(dm.stack());
            armadura = MochilaDragaoItem.armadura(dm.stack());
        } else {
            cores = new int[]{e.corEscamas(), e.corBarriga(), e.corDetalhes()};
            brilho = false;
            armadura = e.nivelArmadura();
        }

        int overlay = OverlayTexture.NO_OVERLAY;
        mochila.animar(m);
        mochila.mostrarAlcas(alcas);
        DragaoTexturas.desenhar(mochila, DragaoTexturas.MOCHILA, ps, buf, luz, overlay, cores, brilho);
        if (armadura > 0) {
            mochilaArmadura.animar(m);
            mochilaArmadura.mostrarAlcas(alcas);
            DragaoTexturas.desenharArmadura(mochilaArmadura, DragaoTexturas.ARMADURA_MOCHILA,
                    armadura, ps, buf, luz, overlay);
        }
    }

    @Override
    public boolean shouldRender(DragaoCompanheiroEntity e, Frustum frustum, double x, double y, double z) {
        // Nas transições em arco o desenho sai da caixa da entidade.
        byte est = e.estado();
        // States 1, 2, 3, 6 and 7 draw away from the entity box, so frustum culling is skipped for
        // them.
        if (est >= 1 && est <= 7
                && est != 4 && est != 5) {
            return true;
        }
        return classico.shouldRender(e, frustum, x, y, z);
    }

    @Override
    public ResourceLocation getTextureLocation(DragaoCompanheiroEntity e) {
        return classico.getTextureLocation(e);
    }

    private static float c01(float x) {
        return TransicaoDragao.clamp01(x);
    }

}
