package com.selrivio;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * O dragão companheiro no mundo (forma 2 de {@link DadosDragao}). Segue, guarda ou senta
 * conforme o modo, cata itens, come, se cura e sopra fogo nas ameaças ao dono; as transições
 * (surgir, partir, desmaiar) são cenas de {@link TransicaoDragao}.
 *
 * <p>O estado de animação (estado, gesto, boca, bafo, humor, cores) vai em dados
 * sincronizados; o tempo no estado e no gesto cada lado conta sozinho, zerando quando o
 * dado muda.
 */
public class DragaoCompanheiroEntity extends TamableAnimal {

    private static final EntityDataAccessor<Byte> ESTADO =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.BYTE);
    /** Sobe a cada estado iniciado, para o mesmo estado forçado de novo recomeçar. */
    private static final EntityDataAccessor<Integer> VEZ_ESTADO =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);
    /** Id de entidade do jogador da cena, -1 sem ninguém. */
    private static final EntityDataAccessor<Integer> ALVO =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> GESTO =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> VEZ_GESTO =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<ItemStack> BOCA =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.ITEM_STACK);
    /** Tiques restantes do bafo; acima de {@link DragaoModelo#TICKS_BAFO} a pose fica no meio. */
    private static final EntityDataAccessor<Integer> BAFO =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> HUMOR =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> COR_ESCAMAS =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COR_BARRIGA =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COR_DETALHES =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ARMADURA =
            SynchedEntityData.defineId(DragaoCompanheiroEntity.class, EntityDataSerializers.INT);

    // bits de HUMOR
    private static final int H_BRAVO = 1, H_CATANDO = 2, H_FAMINTO = 4, H_INTERESSADO = 8, H_CONTENTE = 16;

    /** Abaixo disto em qualquer tanque o dragão aparece faminto. */
    private static final int LIMIAR_FOME = 1000;

    /** Estado de animação; só o cliente o avança. */
    public final AnimDragao anim = new AnimDragao();

    @Nullable
    private DadosDragao dados;
    /** O dragão a que esta entidade pertence; salvo, para religar depois de carregar. */
    @Nullable
    private UUID idDragao;
    /** Dublê de {@link #forcarEstado}: faz a cena e some, sem dados. */
    private boolean duble;

    private int ticksEstado, ticksGesto, ticksBoca;
    /** Forma para onde a partida leva (0 mochila, 1 ombro). */
    private int formaDestino;
    private int ticksPartida, ticksFantasma;
    private int bravoAte, catandoAte, contenteAte;
    private float contente, contenteO;
    @Nullable
    private LivingEntity alvoFogo;
    private int assinatura;
    /** Cliente: a chegada desta cena já foi avisada. */
    private boolean avisouChegada;
    private int ultimoAlvo = -1;

    public DragaoCompanheiroEntity(EntityType<? extends DragaoCompanheiroEntity> tipo, Level nivel) {
        super(tipo, nivel);
    }

    public static AttributeSupplier.Builder atributos() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, DadosDragao.VIDA_MAX)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ESTADO, TransicaoDragao.NORMAL);
        b.define(VEZ_ESTADO, 0);
        b.define(ALVO, -1);
        b.define(GESTO, (byte) 0);
        b.define(VEZ_GESTO, 0);
        b.define(BOCA, ItemStack.EMPTY);
        b.define(BAFO, 0);
        b.define(HUMOR, (byte) 0);
        b.define(COR_ESCAMAS, DadosDragao.CORES_PADRAO[0]);
        b.define(COR_BARRIGA, DadosDragao.CORES_PADRAO[1]);
        b.define(COR_DETALHES, DadosDragao.CORES_PADRAO[2]);
        b.define(ARMADURA, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> chave) {
        super.onSyncedDataUpdated(chave);
        if (chave == ESTADO || chave == VEZ_ESTADO) {
            ticksEstado = 0;
            avisouChegada = false;
            // Saindo de uma cena, o yaw visto recomeça do corpo, sem girar até ele.
            if (level().isClientSide && estado() == TransicaoDragao.NORMAL) anim.yawSemFiltro(yBodyRot);
        } else if (chave == GESTO || chave == VEZ_GESTO) {
            ticksGesto = 0;
        }
    }

    // ===== Leituras (servidor e cliente) =====

    public byte estado() {
        return entityData.get(ESTADO);
    }

    public float ticksNoEstado(float parcial) {
        return ticksEstado + parcial;
    }

    /** Nas partidas e no desmaio o dragão não colide, não apanha e não interage. */
    public boolean fantasma() {
        return TransicaoDragao.ehFantasma(estado());
    }

    @Nullable
    public Player alvoTransicao() {
        int id = entityData.get(ALVO);
        return id >= 0 && level().getEntity(id) instanceof Player p ? p : null;
    }

    @Nullable
    public GestoDragao gesto() {
        byte id = entityData.get(GESTO);
        return id == 0 ? null : GestoDragao.porId(id);
    }

    /** 0 a 1 ao longo do gesto atual. */
    public float progressoGesto(float parcial) {
        GestoDragao g = gesto();
        return g == null ? 0f : Mth.clamp((ticksGesto + parcial) / g.duracao, 0f, 1f);
    }

    public ItemStack boca() {
        return entityData.get(BOCA);
    }

    public int ticksBafo() {
        return entityData.get(BAFO);
    }

    private boolean humor(int bit) {
        return (entityData.get(HUMOR) & bit) != 0;
    }

    public boolean bravo() {
        return humor(H_BRAVO);
    }

    public boolean catando() {
        return humor(H_CATANDO);
    }

    public boolean faminto() {
        return humor(H_FAMINTO);
    }

    public boolean interessado() {
        return humor(H_INTERESSADO);
    }

    /** Peso alisado do contentamento (0 a 1). */
    public float pesoContente(float parcial) {
        return Mth.lerp(parcial, contenteO, contente);
    }

    public int corEscamas() {
        return entityData.get(COR_ESCAMAS);
    }

    public int corBarriga() {
        return entityData.get(COR_BARRIGA);
    }

    public int corDetalhes() {
        return entityData.get(COR_DETALHES);
    }

    public int nivelArmadura() {
        return entityData.get(ARMADURA);
    }

    // ===== Vínculo com os dados =====

    /** Os dados do dragão; depois de carregar, religa pelo id salvo. */
    @Nullable
    public DadosDragao dados() {
        if (dados == null && idDragao != null && getServer() != null) {
            dados = DragoesSalvos.de(getServer()).obter(idDragao);
        }
        return dados;
    }

    /** Os dados dizem que este dragão está no mundo e é esta entidade? */
    public boolean ehODragao(@Nullable DadosDragao d) {
        return d != null && d.id.equals(idDragao) && d.forma == DadosDragao.FORMA_DRAGAO
                && getUUID().equals(d.entidade);
    }

    /** Liga a entidade aos dados: vida, aparência e modo vêm deles. */
    public void ligarA(DadosDragao d) {
        dados = d;
        idDragao = d.id;
        setHealth(Mth.clamp(d.vida, 1f, getMaxHealth()));
        copiarVisual(d);
        aplicarModo(d);
    }

    /** Guarda a posição atual como ponto de guarda. */
    public void guardarAqui(DadosDragao d) {
        d.guarda = blockPosition();
        d.guardaDim = level().dimension().location().toString();
        d.marcar();
        aplicarModo(d);
    }

    /** Aplica o modo atual: senta no {@link DadosDragao#MODO_SENTAR}, levanta nos outros. */
    public void aplicarModo(DadosDragao d) {
        boolean senta = d.modo == DadosDragao.MODO_SENTAR;
        setOrderedToSit(senta);
        setInSittingPose(senta);
        if (!level().isClientSide) getNavigation().stop();
    }

    private void copiarVisual(DadosDragao d) {
        entityData.set(COR_ESCAMAS, d.cores[DadosDragao.CANAL_ESCAMAS]);
        entityData.set(COR_BARRIGA, d.cores[DadosDragao.CANAL_BARRIGA]);
        entityData.set(COR_DETALHES, d.cores[DadosDragao.CANAL_DETALHES]);
        entityData.set(ARMADURA, d.nivelArmadura());
        assinatura = d.assinaturaVisual();
    }

    // ===== Cenas =====

    /** Começa a cena de surgir (1 costas, 2 ombro, 3 lançado) vinda do jogador. */
    public void iniciarSurgir(byte origem, ServerPlayer p) {
        entrarEstado(TransicaoDragao.ehSurgir(origem) ? origem : TransicaoDragao.SURGIR_LANCADO, p);
    }

    /** Começa a partida rumo ao dono: ouve o chamado, corre se longe e salta às costas ou ao ombro. */
    public void iniciarPartida(ServerPlayer p, int forma) {
        formaDestino = forma;
        ticksPartida = 0;
        setOrderedToSit(false);
        setInSittingPose(false);
        entrarEstado(TransicaoDragao.PARTIR_CHAMADO, p);
    }

    /**
     * Força um estado de transição (comando de animação). Partidas e desmaio terminam sumindo:
     * num dragão de verdade, com alvo, quem as faz é um dublê, e é ele que volta.
     */
    public DragaoCompanheiroEntity forcarEstado(byte est, @Nullable Player alvo) {
        if (level().isClientSide) return this;
        if (TransicaoDragao.ehFantasma(est) && alvo != null && ehODragao(dados())) {
            DragaoCompanheiroEntity d = ModEntities.DRAGAO_COMPANHEIRO.get().create(level());
            if (d != null) {
                d.duble = true;
                d.moveTo(getX(), getY(), getZ(), getYRot(), 0f);
                d.setYBodyRot(yBodyRot);
                d.setYHeadRot(yBodyRot);
                if (getOwnerUUID() != null) {
                    d.setOwnerUUID(getOwnerUUID());
                    d.setTame(true, false);
                }
                for (EntityDataAccessor<Integer> c : new EntityDataAccessor[]{COR_ESCAMAS, COR_BARRIGA, COR_DETALHES, ARMADURA}) {
                    d.entityData.set(c, entityData.get(c));
                }
                d.formaDestino = est == TransicaoDragao.PARTIR_SALTO_OMBRO ? 1 : 0;
                level().addFreshEntity(d);
                d.entrarEstado(est, alvo);
                return d;
            }
        }
        formaDestino = est == TransicaoDragao.PARTIR_SALTO_OMBRO ? 1 : 0;
        ticksPartida = 0;
        entrarEstado(est, alvo);
        return this;
    }

    private void entrarEstado(byte est, @Nullable Player alvo) {
        entityData.set(ALVO, alvo == null ? -1 : alvo.getId());
        entityData.set(ESTADO, est);
        entityData.set(VEZ_ESTADO, entityData.get(VEZ_ESTADO) + 1);
        // O fantasma atravessa tudo e não cai: o movimento da cena é feito à mão.
        boolean fantasma = TransicaoDragao.ehFantasma(est);
        noPhysics = fantasma;
        setNoGravity(fantasma);
        if (fantasma) setDeltaMovement(Vec3.ZERO);
        else ticksFantasma = 0;
        if (!level().isClientSide && est != TransicaoDragao.NORMAL) getNavigation().stop();
    }

    // ===== Gestos =====

    public void iniciarGesto(GestoDragao g) {
        if (level().isClientSide) return;
        entityData.set(GESTO, g.id);
        entityData.set(VEZ_GESTO, entityData.get(VEZ_GESTO) + 1);
        entityData.set(BOCA, ItemStack.EMPTY);
        ticksBoca = 0;
        if (g.seguraIA) getNavigation().stop();
        if (g.deixaContente()) contenteAte = tickCount + g.duracao + 40;
        SonsDragao som = switch (g) {
            case SACUDIR -> SonsDragao.SACUDIDA;
            case ESCOVADO -> SonsDragao.RONRONAR;
            case NHAC, ABOCANHAR -> SonsDragao.MORDIDA;
            case COMER_FOGO, COMER_GELO -> SonsDragao.MASTIGAR;
            case RECUSAR -> SonsDragao.RECUSA;
            case ESPIRRO -> SonsDragao.ESPIRRO;
            case BOCEJAR, ESPREGUICAR -> SonsDragao.SUSPIRO;
            case CUMPRIMENTAR, VITORIA, ORGULHO -> SonsDragao.CHILREIO;
            case FAREJAR_CHAO -> SonsDragao.FUNGAR;
            default -> null;
        };
        if (som != null) SonsDragao.tocar(level(), position(), som);
    }

    /** Gesto com um item na boca por {@code ticks} tiques. */
    public void iniciarGestoComBoca(GestoDragao g, ItemStack item, int ticks) {
        if (level().isClientSide) return;
        iniciarGesto(g);
        entityData.set(BOCA, item.copyWithCount(1));
        ticksBoca = ticks;
    }

    // ===== Tique =====

    @Override
    public void tick() {
        super.tick();
        ticksEstado++;
        ticksGesto++;
        contenteO = contente;
        contente += Mth.clamp((humor(H_CONTENTE) ? 1f : 0f) - contente, -0.05f, 0.1f);
        if (level().isClientSide) {
            tickCliente();
            return;
        }
        if (duble && estado() == TransicaoDragao.NORMAL) {
            discard();
            return;
        }
        tickGesto();
        if (fantasma() || TransicaoDragao.ehSurgir(estado())) {
            tickCena(estado());
            return;
        }
        DadosDragao d = dados();
        // Os dados seguiram em frente (recolhido, desmaiado, invocado outro): esta cópia sobra.
        if (idDragao != null && (d == null || !ehODragao(d))) {
            discard();
            return;
        }
        if (d != null && level() instanceof ServerLevel nivel) tickDragao(nivel, d);
        tickHumor(d);
    }

    private void tickGesto() {
        GestoDragao g = gesto();
        if (g != null && ticksGesto >= g.duracao) entityData.set(GESTO, (byte) 0);
        if (!boca().isEmpty() && (g == null || ticksGesto >= ticksBoca)) entityData.set(BOCA, ItemStack.EMPTY);
        int b = ticksBafo();
        if (b > 0) entityData.set(BAFO, b - 1);
        if (b == DragaoModelo.TICKS_BAFO - 6 && alvoFogo != null) soltarFogo();
    }

    /** Lado do cliente: animação e o aviso de quando a mochila some e volta para o dono. */
    private void tickCliente() {
        anim.tick(this);
        byte est = estado();
        Player alvo = alvoTransicao();
        if (alvo == null || !fantasma()) return;
        ultimoAlvo = alvo.getId();
        long agora = level().getGameTime();
        int esconde = TransicaoDragao.escondeMochila(est);
        if (esconde >= 0) ChegadasDragao.partindo(alvo.getId(), agora + Math.max(0, esconde - ticksEstado));
        if (est >= TransicaoDragao.PARTIR_SALTO && !avisouChegada && ticksEstado >= TransicaoDragao.duracao(est)) {
            avisouChegada = true;
            ChegadasDragao.chegou(alvo.getId(), agora, est);
        }
    }

    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        // Sumiu antes de chegar: a mochila do dono volta a aparecer sem a animação da chegada.
        byte est = estado();
        if (!fantasma() || avisouChegada || ultimoAlvo < 0) return;
        avisouChegada = true;
        boolean chegando = est >= TransicaoDragao.PARTIR_SALTO && ticksEstado + 2 >= TransicaoDragao.duracao(est);
        ChegadasDragao.chegou(ultimoAlvo, level().getGameTime(), chegando ? est : ChegadasDragao.TIPO_SUMIU);
    }

    /** Avança a cena de transição no servidor. */
    private void tickCena(byte est) {
        Player alvo = alvoTransicao();
        int dur = TransicaoDragao.duracao(est);
        if (TransicaoDragao.ehSurgir(est)) {
            if (ticksEstado == (int) TransicaoDragao.fimArco(est)) SonsDragao.tocar(level(), position(), SonsDragao.QUIQUE);
            if (ticksEstado >= dur) {
                entrarEstado(TransicaoDragao.NORMAL, null);
                if (dados != null) Dragoes.fimTransicao(dados); // pronto: já pode trocar de forma
            }
            return;
        }
        // Um fantasma preso (sem dono, cena cortada) não fica no mundo além do teto.
        if (++ticksFantasma > TransicaoDragao.TETO_FANTASMA || (alvo == null && est != TransicaoDragao.DESMAIANDO)) {
            encerrarCena();
            return;
        }
        ticksPartida++;
        if (alvo != null) virarPara(alvo.position());
        switch (est) {
            case TransicaoDragao.PARTIR_CHAMADO -> {
                if (ticksEstado >= dur) proximaDaPartida(alvo);
            }
            case TransicaoDragao.PARTIR_CORRER -> {
                Vec3 para = alvo.position().subtract(position());
                double dist = Math.sqrt(para.x * para.x + para.z * para.z);
                // O salto tem de caber antes do fim da partida.
                int limite = Math.min(dur, TransicaoDragao.PARTIDA_MAX - TransicaoDragao.duracao(TransicaoDragao.PARTIR_SALTO) - ticksPartida + ticksEstado);
                if (dist <= TransicaoDragao.DIST_SALTO || ticksEstado >= limite) {
                    proximaDaPartida(alvo);
                    return;
                }
                double passo = Math.min(dist - TransicaoDragao.DIST_SALTO * 0.8,
                        TransicaoDragao.VELOCIDADE_CORRER * getAttributeValue(Attributes.MOVEMENT_SPEED));
                move(MoverType.SELF,
                        new Vec3(para.x / dist * passo, Mth.clamp(para.y, -0.5, 0.5) * 0.3, para.z / dist * passo));
            }
            default -> {
                // Salto às costas, ao ombro ou o desmaio: parado; o arco é desenho do cliente.
                if (ticksEstado > dur) encerrarCena();
            }
        }
    }

    /** Depois do chamado ou da corrida: corre se ainda está longe, senão salta. */
    private void proximaDaPartida(Player alvo) {
        byte est = estado();
        double d = Math.sqrt(distanceToSqr(alvo.getX(), getY(), alvo.getZ()));
        if (est == TransicaoDragao.PARTIR_CHAMADO && d > TransicaoDragao.DIST_SALTO) {
            entrarEstado(TransicaoDragao.PARTIR_CORRER, alvo);
            return;
        }
        entrarEstado(formaDestino == DadosDragao.FORMA_OMBRO ? TransicaoDragao.PARTIR_SALTO_OMBRO
                : TransicaoDragao.PARTIR_SALTO, alvo);
        SonsDragao.tocar(level(), position(), SonsDragao.BATER_ASAS);
    }

    /** Fim de uma cena que some: um dragão ainda ligado aos dados (estado forçado) só volta ao normal. */
    private void encerrarCena() {
        // A partida reserva PARTIDA_MAX tiques de transição; acabou antes, libera já.
        if (dados != null) Dragoes.fimTransicao(dados);
        if (!duble && ehODragao(dados())) entrarEstado(TransicaoDragao.NORMAL, null);
        else discard();
    }

    private void virarPara(Vec3 p) {
        float yaw = (float) (Mth.atan2(p.z - getZ(), p.x - getX()) * Mth.RAD_TO_DEG) - 90f;
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
    }

    // ===== O dia a dia do dragão no mundo =====

    private void tickDragao(ServerLevel nivel, DadosDragao d) {
        int vez = tickCount + getId();
        if (d.assinaturaVisual() != assinatura) copiarVisual(d);
        Player dono = getOwner() instanceof Player p ? p : null;
        if (vez % 10 == 0) comerDoSlot(d);
        if (vez % 40 == 0) setHealth(Math.max(1f, d.regenerar(getHealth(), EventosRoupao.custoCura(dono))));
        if (vez % 10 == 0 && d.acordado()) {
            Dragoes.Coleta c = Dragoes.coletarComPrimeiro(nivel, d, getBoundingBox().inflate(DadosDragao.RAIO_DRAGAO), dono, this);
            if (c.pilhas() > 0) {
                catandoAte = tickCount + 40;
                if (gesto() == null) iniciarGestoComBoca(GestoDragao.NHAC, c.item(), GestoDragao.NHAC.duracao);
                SonsDragao.tocar(nivel, position(), SonsDragao.ENGOLIR);
            }
        }
        if (vez % 100 == 0) Dragoes.depositarNaRede(nivel.getServer(), d, this);
        if (vez % 20 == 0 && ticksBafo() == 0) procurarAmeaca(nivel, d, dono);
        if (vez % 100 == 50) encherFrascos(d);
        dormirOuAcordar(nivel, d);
        mover(d, dono);
        // Gestos de ócio, de vez em quando, parado e sem nada a fazer.
        if (gesto() == null && estado() == TransicaoDragao.NORMAL && !isInSittingPose()
                && getNavigation().isDone() && getRandom().nextInt(900) == 0) {
            GestoDragao[] ocio = {GestoDragao.SACUDIR, GestoDragao.ESPREGUICAR, GestoDragao.BOCEJAR,
                    GestoDragao.COCAR, GestoDragao.FAREJAR_CHAO, GestoDragao.PERSEGUIR_CAUDA, GestoDragao.ESPIRRO};
            iniciarGesto(ocio[getRandom().nextInt(ocio.length)]);
        }
    }

    /** Digere os slots de comida; se comeu, mastiga o que comeu. */
    private void comerDoSlot(DadosDragao d) {
        int fogoAntes = d.fogux;
        ItemStack fogo = d.comida.getStackInSlot(0).copy(), gelo = d.comida.getStackInSlot(1).copy();
        if (!d.digerir() || gesto() != null) return;
        boolean deFogo = d.fogux > fogoAntes;
        iniciarGestoComBoca(deFogo ? GestoDragao.COMER_FOGO : GestoDragao.COMER_GELO, deFogo ? fogo : gelo, 14);
    }

    /** Segue o dono, volta ao ponto de guarda ou fica sentado. */
    private void mover(DadosDragao d, @Nullable Player dono) {
        GestoDragao g = gesto();
        if (isInSittingPose() || estado() == TransicaoDragao.DORMINDO || (g != null && g.seguraIA)) {
            getNavigation().stop();
            return;
        }
        if (d.modo == DadosDragao.MODO_GUARDAR && d.guarda != null
                && d.guardaDim.equals(level().dimension().location().toString())) {
            Vec3 ponto = Vec3.atBottomCenterOf(d.guarda);
            if (distanceToSqr(ponto) <= 16.0) getNavigation().stop();
            else if (tickCount % 10 == 0) getNavigation().moveTo(ponto.x, ponto.y, ponto.z, 1.0);
            return;
        }
        // O caminho é refeito a cada 10 tiques, não a cada tique.
        if (dono == null || dono.level() != level() || dono.isSpectator() || tickCount % 10 != 0) return;
        double dist = distanceToSqr(dono);
        if (dist > 24.0 * 24.0) {
            // Longe demais: aparece ao lado do dono, como os bichos mansos.
            Vec3 lado = Vec3.directionFromRotation(0f, dono.getYRot() - 90f).scale(1.6);
            moveTo(dono.getX() + lado.x, dono.getY(), dono.getZ() + lado.z, getYRot(), 0f);
            getNavigation().stop();
        } else if (dist > 12.0 * 12.0) {
            getNavigation().moveTo(dono, 1.4);
        } else if (dist > 3.0 * 3.0) {
            getNavigation().moveTo(dono, 1.0);
        } else {
            getNavigation().stop();
        }
    }

    /** Senta e anoitece: deita para dormir; levantado ou de dia, acorda. */
    private void dormirOuAcordar(ServerLevel nivel, DadosDragao d) {
        boolean sono = isInSittingPose() && nivel.isNight() && ticksBafo() == 0;
        if (sono && estado() == TransicaoDragao.NORMAL && getRandom().nextInt(200) == 0) {
            entrarEstado(TransicaoDragao.DORMINDO, null);
            SonsDragao.tocar(nivel, position(), SonsDragao.SUSPIRO);
        } else if (!sono && estado() == TransicaoDragao.DORMINDO && ticksEstado > 100) {
            entrarEstado(TransicaoDragao.NORMAL, null);
            iniciarGesto(GestoDragao.ACORDAR);
        } else if (estado() == TransicaoDragao.DORMINDO && getRandom().nextInt(160) == 0) {
            SonsDragao.tocar(nivel, position(), SonsDragao.RONCO);
        }
    }

    /** Procura um hostil que ameace o dono (ou este dragão) e arma o sopro. */
    private void procurarAmeaca(ServerLevel nivel, DadosDragao d, @Nullable Player dono) {
        if (!d.temBafo() || !d.acordado() || d.fogux < DadosDragao.CUSTO_BAFO || estado() != TransicaoDragao.NORMAL) return;
        Mob alvo = null;
        double melhor = Double.MAX_VALUE;
        for (Mob m : nivel.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(DadosDragao.RAIO_DRAGAO),
                m -> m.isAlive() && m instanceof Enemy)) {
            boolean ameaca = m.getTarget() == this || (dono != null && EventosDragao.ameacaAoDono(m, dono));
            if (!ameaca || !hasLineOfSight(m)) continue;
            double dd = m.distanceToSqr(this);
            if (dd < melhor) { melhor = dd; alvo = m; }
        }
        if (alvo == null) return;
        alvoFogo = alvo;
        bravoAte = tickCount + 60;
        virarPara(alvo.position());
        entityData.set(BAFO, DragaoModelo.TICKS_BAFO);
        SonsDragao.tocar(nivel, position(), SonsDragao.INSPIRAR);
    }

    /** O fogo em si, no meio do bafo; só sai se dragão e alvo ainda servem. */
    private void soltarFogo() {
        LivingEntity alvo = alvoFogo;
        alvoFogo = null;
        DadosDragao d = dados();
        if (!(level() instanceof ServerLevel nivel) || !ehODragao(d) || fantasma()
                || !alvo.isAlive() || alvo.level() != level() || !hasLineOfSight(alvo)) return;
        virarPara(alvo.position());
        Vec3 frente = Vec3.directionFromRotation(0f, yBodyRot).scale(0.45);
        Vec3 boca = position().add(frente.x, 0.55, frente.z);
        Dragoes.soprarFogo(nivel, d, boca, alvo, this);
    }

    /** Com a Melhoria de Bafo e a opção ligada, troca frasco vazio por Bafo de Dragão gastando fogux. */
    private void encherFrascos(DadosDragao d) {
        if (!fazBafo() || !d.temBafo() || !d.acordado() || d.fogux < DadosDragao.CUSTO_BAFO || ticksBafo() > 0) return;
        for (int i = 0; i < d.slotsAtivos(); i++) {
            if (!d.inventario.getStackInSlot(i).is(Items.GLASS_BOTTLE)) continue;
            ItemStack bafo = new ItemStack(Items.DRAGON_BREATH);
            if (!d.inserir(bafo, true).isEmpty() && d.inventario.getStackInSlot(i).getCount() > 1) return;
            d.inventario.extractItem(i, 1, false);
            ItemStack resto = d.inserir(bafo, false);
            if (!resto.isEmpty()) d.inventario.insertItem(i, resto, false);
            d.fogux -= DadosDragao.CUSTO_BAFO;
            d.marcar();
            // Acima do TICKS_BAFO a pose segura o meio do bafo enquanto o frasco enche.
            entityData.set(BAFO, DragaoModelo.TICKS_BAFO + 10);
            SonsDragao.tocar(level(), position(), SonsDragao.FAISCA);
            return;
        }
    }

    private static boolean fazBafo() {
        try {
            return Config.DRAGAO_FAZ_BAFO.get();
        } catch (IllegalStateException | NullPointerException ex) {
            return Config.DRAGAO_FAZ_BAFO.getDefault(); // config ainda não carregada
        }
    }

    private void tickHumor(@Nullable DadosDragao d) {
        Player dono = getOwner() instanceof Player p ? p : null;
        if (getTarget() != null && (!getTarget().isAlive() || getTarget().level() != level())) setTarget(null);
        boolean interesse = false;
        if (dono != null && dono.level() == level() && distanceToSqr(dono) < 36.0) {
            ItemStack mao = dono.getMainHandItem();
            interesse = DadosDragao.ehComida(mao) || mao.getItem() instanceof EscovaEscamasItem;
        }
        GestoDragao g = gesto();
        int h = (bravoAte > tickCount || getTarget() != null ? H_BRAVO : 0)
                | (catandoAte > tickCount ? H_CATANDO : 0)
                | (d != null && (d.fogux < LIMIAR_FOME || d.aguix < LIMIAR_FOME) ? H_FAMINTO : 0)
                | (interesse ? H_INTERESSADO : 0)
                | (contenteAte > tickCount || (g != null && g.deixaContente()) ? H_CONTENTE : 0);
        if (entityData.get(HUMOR) != h) entityData.set(HUMOR, (byte) h);
    }

    // ===== Dano, interação e desmaio =====

    @Override
    public boolean hurt(DamageSource fonte, float dano) {
        if (fantasma() || isInvulnerableTo(fonte) || (fireImmune() && fonte.is(DamageTypeTags.IS_FIRE))) return false;
        DadosDragao d = dados();
        if (level().isClientSide || !ehODragao(d)) return super.hurt(fonte, dano);
        Entity autor = fonte.getEntity();
        // O dono não fere o próprio dragão.
        if (autor != null && autor.getUUID().equals(getOwnerUUID())) return false;
        if (invulnerableTime > 10) return false;
        invulnerableTime = 20;
        hurtTime = hurtDuration = 10;
        bravoAte = tickCount + 100;
        if (autor instanceof LivingEntity l && l.isAlive()) setTarget(l);
        if (estado() == TransicaoDragao.DORMINDO) entrarEstado(TransicaoDragao.NORMAL, null);
        SonsDragao.tocar(level(), position(), SonsDragao.DOR);
        // A armadura reduz o dano dentro dos dados; a vida da entidade segue a deles.
        if (d.levarDano(dano)) desmaiar(d);
        else setHealth(Math.max(0.5f, d.vida));
        return true;
    }

    @Override
    public void die(DamageSource fonte) {
        DadosDragao d = dados();
        if (!level().isClientSide && ehODragao(d)) Dragoes.desmaiar(this, d);
        super.die(fonte);
    }

    /** Ficou exausto: volta em mochila ao dono; perto dele, cai e some numa cena. */
    private void desmaiar(DadosDragao d) {
        ServerPlayer dono = getOwner() instanceof ServerPlayer p ? p : null;
        boolean cena = dono != null && Dragoes.podeReceber(dono) && Dragoes.podeTerCena(dono, this);
        Dragoes.desmaiar(this, d, !cena);
        if (cena) {
            entrarEstado(TransicaoDragao.DESMAIANDO, dono);
            SonsDragao.tocar(level(), position(), SonsDragao.DESMAIO);
        } else {
            discard();
        }
    }

    @Override
    public InteractionResult mobInteract(Player p, InteractionHand mao) {
        ItemStack s = p.getItemInHand(mao);
        // A escova é do evento de EscamasDragao.
        if (fantasma() || !isOwnedBy(p) || s.getItem() instanceof EscovaEscamasItem) return InteractionResult.PASS;
        if (level().isClientSide) return InteractionResult.SUCCESS;
        DadosDragao d = dados();
        if (!(p instanceof ServerPlayer sp) || !ehODragao(d)) return InteractionResult.PASS;
        if (isFood(s)) {
            int fogoAntes = d.fogux;
            ItemStack uma = s.copyWithCount(1);
            if (d.comer(uma)) {
                boolean deFogo = d.fogux > fogoAntes;
                ItemStack sobra = DadosDragao.recipiente(uma);
                if (!p.getAbilities().instabuild) {
                    s.shrink(1);
                    if (!sobra.isEmpty()) EscamasDragao.entregar(p, sobra);
                }
                iniciarGestoComBoca(deFogo ? GestoDragao.COMER_FOGO : GestoDragao.COMER_GELO, uma, 14);
            } else {
                iniciarGesto(GestoDragao.RECUSAR);
            }
            return InteractionResult.CONSUME;
        }
        DragaoMenu.abrir(sp, d);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean isFood(ItemStack s) {
        return DadosDragao.ehComida(s);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel nivel, AgeableMob outro) {
        return null; // dragões não nascem de cruza
    }

    @Override
    public boolean isPickable() {
        return !fantasma() && super.isPickable();
    }

    @Override
    public boolean isPushable() {
        return !fantasma() && super.isPushable();
    }

    // ===== Persistência =====

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (idDragao != null) tag.putUUID("Dragao", idDragao);
        if (duble) tag.putBoolean("Duble", true);
        tag.putIntArray("Cores", new int[]{corEscamas(), corBarriga(), corDetalhes()});
        tag.putInt("Armadura", nivelArmadura());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        idDragao = tag.hasUUID("Dragao") ? tag.getUUID("Dragao") : null;
        dados = null; // religa no próximo tique, pelos dados salvos do servidor
        // Um dublê salvo no meio da cena não volta: a cena não é salva.
        duble = tag.getBoolean("Duble");
        if (duble) entrarEstado(TransicaoDragao.NORMAL, null);
        int[] c = tag.getIntArray("Cores");
        if (c.length == 3) {
            entityData.set(COR_ESCAMAS, c[0]);
            entityData.set(COR_BARRIGA, c[1]);
            entityData.set(COR_DETALHES, c[2]);
        }
        entityData.set(ARMADURA, tag.getInt("Armadura"));
    }
}
