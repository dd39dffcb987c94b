package com.selrivio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.FarmlandWaterManager;
import net.neoforged.neoforge.common.ticket.AABBTicket;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * O Núcleo do obelisco: lê os Pilares dos quatro cantos, cobra o mana deles
 * uma vez por segundo e mantém o domínio ligado enquanto a cobrança fecha.
 */
public class ObeliscoNucleoBlockEntity extends BlockEntity implements MenuProvider {

    /** Índice dos Núcleos carregados, separado por lado. */
    static final Set<ObeliscoNucleoBlockEntity> SERVIDOR =
        ConcurrentHashMap.newKeySet();
    static final Set<ObeliscoNucleoBlockEntity> CLIENTE =
        ConcurrentHashMap.newKeySet();

    /** Tag dos projéteis que o domínio já barrou. */
    static final String MARCA_PARADO = "selrivio_aguas_paradas";

    /** Dado persistente com o gameTime da última fagulha termal no mob. */
    static final String MARCA_FAGULHA = "selrivio_fagulha";

    /** Ids dos efeitos visuais mandados ao cliente. */
    public static final int EV_LIGOU = 71;
    public static final int EV_FAGULHA = 72;
    public static final int EV_BARREIRA = 73;

    /** O Coração de Obra — um slot, uma Matéria de Obra. */
    public final ItemStackHandler coracao = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            sincronizar();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack s) {
            return s.getItem() instanceof MateriaObraItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    /** Se o holograma do domínio é mostrado. */
    public boolean holograma = true;

    /** Bitmask dos efeitos ligados. */
    public int efeitos = 30;

    /** Dono do Núcleo; {@code null} enquanto não tem dono. */
    @Nullable
    public UUID dono;

    /** Nome do {@link #dono} para a tela; atualizado quando o dono está online. */
    @Nullable
    public String nomeDono;

    /** Bitmask dos pilares em uso (bit i = canto i). Sincronizado. */
    public int pilares = 0;

    /** Polaridades pagas no último segundo. Sincronizado. */
    public boolean foguxAtivo = false;

    public boolean aguixAtivo = false;

    /** Servidor: contador de ticks. */
    private int contador;

    /** Servidor: ticket que mantém a lavoura irrigada na área do domínio. */
    @Nullable
    private AABBTicket ticketAgua;

    /** Servidor: o raio com que o ticket atual foi criado. */
    private int raioDoTicket;

    /** gameTime da última cobrança feita aos pilares. */
    long ultimoPagamento = Long.MIN_VALUE;

    /** Servidor: algum canto está num chunk não carregado. */
    boolean pausado = false;

    /** Efeito visual pendente no cliente (fagulha ou barreira). */
    public record EfeitoVisual(int tipo, int dado, long inicio) {}

    public final List<EfeitoVisual> efeitosVisuais = new ArrayList<>();

    /** Cliente: início do último pulso de ativação. */
    public long pulsoDesde = -1000L;

    public static final int B_HOLOGRAMA = 0;

    public static final int D_RAIO = 0;
    public static final int D_PILARES = 1;
    public static final int D_ESTADO = 2;
    public static final int D_EFEITOS = 3;
    public static final int D_HOLOGRAMA = 4;
    public static final int D_CUSTO = 5;
    public static final int D_FOGUX = 6;
    public static final int D_AGUIX = 10;
    public static final int D_GRAU = 14;

    public static final int D_TOTAL = 15;

    /** Sentinela de pilar ausente ou descarregado. */
    public static final int SEM_PILAR = -1;

    /** Sentinela de pilar presente que não serve a este Núcleo. */
    public static final int PILAR_RECUSADO = -2;

    public ObeliscoNucleoBlockEntity(BlockPos pos, BlockState state) {
        super(ModObelisco.NUCLEO_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null) indice(level).add(this);
    }

    @Override
    public void setRemoved() {
        if (level != null) indice(level).remove(this);
        // The irrigation ticket must be released on removal and on chunk unload, otherwise the
        // farmland water area outlives the Núcleo.
        soltarTicket();
        super.setRemoved();
    }

    /** Descarregamento: sai do índice e solta o ticket. */
    @Override
    public void onChunkUnloaded() {
        if (level != null) indice(level).remove(this);
        soltarTicket();
        super.onChunkUnloaded();
    }

    static Set<ObeliscoNucleoBlockEntity> indice(Level l) {
        return l.isClientSide ? CLIENTE : SERVIDOR;
    }

    /** Deixa no índice só os Núcleos do mundo atual; sem mundo, esvazia. */
    static void soDoMundo(Set<ObeliscoNucleoBlockEntity> indice, @Nullable Level atual) {
        // Entries from another level or already removed are dropped. With no current level the
        // whole index is cleared.
        if (atual == null) indice.clear(); else indice.removeIf(n -> n.level != atual || n.isRemoved());
    }

    public int grau() {
        return GrauObra.deItem(coracao.getStackInSlot(0));
    }

    public int raio() {
        return ObeliscoLogica.raio(grau());
    }

    /** Posição absoluta do {@code i}-ésimo canto ({@link ObeliscoLogica#cantos}). */
    public BlockPos canto(int i) {
        int[] c = ObeliscoLogica.cantos(raio())[i];
        return worldPosition.offset(c[0], 0, c[1]);
    }

    /** Índice ({@link ObeliscoLogica#canto}) do canto que é esta posição, ou -1. */
    public int cantoDe(BlockPos p) {
        if (p.getY() != worldPosition.getY()) return -1;
        return ObeliscoLogica.canto(raio(), p.getX() - worldPosition.getX(), p.getZ() - worldPosition.getZ());
    }

    /** O Pilar no canto {@code i}, se o chunk está carregado e ele serve a este Núcleo. */
    @Nullable
    public ObeliscoPilarBlockEntity pilar(int i) {
        BlockPos p = canto(i);
        if (level == null || !level.isLoaded(p)) return null;
        return level.getBlockEntity(p) instanceof ObeliscoPilarBlockEntity pb && pb.serve(this) ? pb : null;
    }

    /** A posição cai dentro do domínio (medida a partir do centro do Núcleo)? */
    public boolean dentro(double x, double y, double z) {
        // x and z are measured from the block centre (+0.5), but y is measured from the block's
        // bottom face.
        return ObeliscoLogica.dentro(raio(), x - (worldPosition.getX() + 0.5), y - worldPosition.getY(), z - (worldPosition.getZ() + 0.5));
    }

    /** Caixa que envolve o domínio, para buscas de entidades. */
    public AABB area() {
        int r = raio();
        // The box spans r blocks each way horizontally (plus one for the block itself), r/2 below,
        // and r + 1 above. For example, r = 8 gives y from -4 to +9 relative to the Núcleo.
        return new AABB(
            worldPosition.getX() - r, worldPosition.getY() - r / 2.0, worldPosition.getZ() - r,
            worldPosition.getX() + r + 1, worldPosition.getY() + r + 1, worldPosition.getZ() + r + 1
        );
    }

    public boolean tem(int efeito) {
        return ObeliscoLogica.tem(efeitos, efeito);
    }

    /** Pelo menos uma polaridade paga. */
    public boolean ativo() {
        return foguxAtivo || aguixAtivo;
    }

    // ---------------------------------------------------------------------
    // Servidor
    // ---------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, ObeliscoNucleoBlockEntity be) {
        if (level.isClientSide) return;

        be.contador++;
        // One game second is 20 ticks. The charge and the domain refresh run on this cadence,
        // independent of the per-tick checks below.
        if (be.contador % 20 == 0) {
            be.segundo();
        }

        // While paused, barrier, spark, and hum are all skipped, even if the active flags are
        // still set.
        if (be.pausado) return;

        if (be.aguixAtivo && be.tem(ObeliscoLogica.E_PROJETEIS) && be.contador % ObeliscoLogica.PERIODO_PROJETEIS == 0) {
            be.aguasParadas();
        }
        // The spark cadence of 60 ticks matches the 60-tick wait in alvoDaFagulha.
        if (be.foguxAtivo && be.tem(ObeliscoLogica.E_OFENSIVA) && be.contador % ObeliscoLogica.PERIODO_FAGULHA == 0) {
            be.fagulhaTermal();
        }

        // Zumbido sutil enquanto o obelisco está ativo (não a cada tick).
        if (be.ativo() && be.contador % ObeliscoLogica.PERIODO_ZUMBIDO == 0) {
            level.playSound(null, pos, SonsObelisco.ZUMBIDO.get(), SoundSource.BLOCKS, 0.35f, 1.0f);
        }
    }

    /** A cada segundo: cobra o mana dos pilares e atualiza o domínio. */
    public void segundo() {
        if (level == null) return;
        // The Núcleo is re-added every second, so an entry dropped by soDoMundo or by a chunk
        // unload comes back once the block entity ticks again. Adding is idempotent because the
        // index is a set.
        indice(level).add(this);
        completarHaste();

        // Com algum canto descarregado o domínio fica pausado.
        for (int i = 0; i < 4; i++) if (!level.isLoaded(canto(i))) { pausado = true; return; }
        pausado = false;

        boolean podeLigar = ObeliscoLogica.ativavel(grau());
        int custo = ObeliscoLogica.custoPorSegundo(raio());

        ObeliscoPilarBlockEntity[] ps = new ObeliscoPilarBlockEntity[4];
        int mascara = 0;
        int[] foguxs = new int[4];
        int[] aguixs = new int[4];
        for (int i = 0; i < 4; i++) {
            ps[i] = pilar(i);
            if (ps[i] != null) {
                mascara |= 1 << i;
                foguxs[i] = ps[i].fogux;
                aguixs[i] = ps[i].aguix;
                // Reservation happens only when the grade allows activation. It runs before the
                // amounts are judged, so each served Pilar is claimed even in a second that ends
                // up unpaid.
                if (podeLigar) ps[i].reservar(worldPosition, dono);
            }
        }
        boolean novoF = podeLigar && ObeliscoLogica.precisaFogux(efeitos) && ObeliscoLogica.ativa(mascara, foguxs, custo);
        boolean novoA = podeLigar && ObeliscoLogica.precisaAguix(efeitos) && ObeliscoLogica.ativa(mascara, aguixs, custo);

        // Cada polaridade ligada paga o custo deste segundo em todos os pilares.
        for (int i = 0; i < 4; i++) {
            // Spending runs only when ObeliscoLogica.ativa accepted this mask and these amounts,
            // so a polarity that turned on here has a Pilar wherever it charges. Both polarities
            // are charged the same custo, and the charge happens before the state fields change.
            if (novoF) ps[i].gastar(true, custo);
            if (novoA) ps[i].gastar(false, custo);
        }
        if (novoF || novoA) ultimoPagamento = level.getGameTime();
        boolean antes = ativo();
        // The before-state is read only after the payment, while foguxAtivo and aguixAtivo still
        // hold last second's values. This lets ligou and desligou detect edges, so sounds and the
        // activation pulse fire once per transition.
        boolean ligou = (novoF || novoA) && !antes;
        boolean desligou = !novoF && !novoA && antes;
        // A change in the Pilar mask alone also counts, so the screen and client learn which
        // corners are in use even while the active state stays the same.
        boolean mudou = mascara != pilares || novoF != foguxAtivo || novoA != aguixAtivo;
        pilares = mascara;
        foguxAtivo = novoF;
        aguixAtivo = novoA;

        if (mudou) {
            setChanged();
            atualizarEstadoBloco();
            sincronizar();
            if (ligou) {
                level.playSound(null, worldPosition, SonsObelisco.ATIVAR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                level.playSound(null, worldPosition.above(), SonsObelisco.RESSOAR.get(), SoundSource.BLOCKS, 0.8f, 0.8f);
                level.blockEvent(worldPosition, getBlockState().getBlock(), EV_LIGOU, 0);
            }
            if (desligou) {
                level.playSound(null, worldPosition, SonsObelisco.DESATIVAR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            }
        }

        aplicarEfeitos();
        atualizarTicket();
        atualizarNomeDono();
    }

    /** Coloca a metade de cima do Núcleo quando ela falta e há ar no lugar. */
    void completarHaste() {
        if (level == null || level.isClientSide) return;
        BlockState s = getBlockState();
        // Only the lower half completes the upper half, and only into air, so existing blocks are
        // never overwritten.
        if (!s.hasProperty(ObeliscoNucleoBlock.HALF) || s.getValue(ObeliscoNucleoBlock.HALF) != DoubleBlockHalf.LOWER) return;
        BlockPos cima = worldPosition.above();
        // The position is checked against build height and loading before the state is read, so no
        // chunk is loaded just to place the upper half.
        if (level.isOutsideBuildHeight(cima) || !level.isLoaded(cima)) return;
        if (level.getBlockState(cima).isAir()) {
            level.setBlock(cima, s.setValue(ObeliscoNucleoBlock.HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    /** Ajusta a propriedade de energia do bloco às polaridades ativas. */
    private void atualizarEstadoBloco() {
        if (level == null || level.isClientSide) return;
        BlockState s = getBlockState();
        if (!s.hasProperty(EnergiaVisual.ENERGIA)) return;
        EnergiaVisual.Energia e = EnergiaVisual.Energia.de(foguxAtivo, aguixAtivo);
        // The state is set only when the energy value actually differs, because setBlock with flag
        // 3 triggers updates and a resync.
        if (s.getValue(EnergiaVisual.ENERGIA) == e) return;
        level.setBlock(worldPosition, s.setValue(EnergiaVisual.ENERGIA, e), 3);
    }

    /** Abençoa os jogadores aliados que estão dentro do domínio. */
    public void aplicarEfeitos() {
        if (!(level instanceof ServerLevel sl) || !tem(ObeliscoLogica.E_BUFFS) || !ativo()) return;
        for (Player p : sl.getEntitiesOfClass(Player.class, area())) {
            if (aliado(p) && dentro(p.getX(), p.getY(), p.getZ())) abencoar(p);
        }
    }

    /**
     * Effects last 80 ticks (4 s) and are reapplied every 20 ticks by segundo, so they never lapse
     * while the player stays inside. Amplifier 1 means level II.
     */
    public void abencoar(Player p) {
        int d = ObeliscoLogica.DURACAO_EFEITO;
        if (foguxAtivo) {
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, d, 1, true, false, true));
            p.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, d, 1, true, false, true));
            // Resistência ao fogo I.
            p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, d, 0, true, false, true));
        }
        if (aguixAtivo) {
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, d, 1, true, false, true));
            p.clearFire();
            p.removeEffect(MobEffects.POISON);
            p.removeEffect(MobEffects.WITHER);
            p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }
    }

    /**
     * Aliado: espectador nunca; sem dono, qualquer um; com dono, o próprio
     * dono ou quem está na equipe dele.
     */
    public boolean aliado(Player p) {
        if (p.isSpectator()) return false;
        // With no owner, every non-spectator is an ally.
        if (dono == null || dono.equals(p.getUUID())) return true;
        PlayerTeam eq = equipeDoDono();
        return eq != null && p.getTeam() == eq;
    }

    /** Equipe do dono pelo nome salvo no scoreboard — funciona offline. */
    @Nullable
    PlayerTeam equipeDoDono() {
        if (!(level instanceof ServerLevel sl) || dono == null) return null;
        ServerPlayer d = sl.getServer().getPlayerList().getPlayer(dono);
        // When the owner is offline, the last cached nomeDono is used, so team alliance still
        // resolves.
        String nome = d != null ? d.getScoreboardName() : nomeDono;
        return nome == null ? null : sl.getScoreboard().getPlayersTeam(nome);
    }

    /** Mantém o nome do dono atualizado quando ele está online (pra exibir offline). */
    private void atualizarNomeDono() {
        if (!(level instanceof ServerLevel sl) || dono == null) return;
        ServerPlayer d = sl.getServer().getPlayerList().getPlayer(dono);
        // The name is saved only when it differs, which avoids marking the block dirty every
        // second.
        if (d != null && !d.getScoreboardName().equals(nomeDono)) {
            nomeDono = d.getScoreboardName();
            setChanged();
        }
    }

    /** O dono da entidade é o dono do Núcleo ou um aliado online. */
    private boolean donoAliado(OwnableEntity o) {
        UUID u = o.getOwnerUUID();
        if (u == null) return false;
        if (u.equals(dono)) return true;
        if (!(level instanceof ServerLevel sl)) return false;
        ServerPlayer d = sl.getServer().getPlayerList().getPlayer(u);
        return d != null && aliado(d);
    }

    /** Fagulha Termal do Fogux: fere com fogo os até cinco inimigos válidos mais perto do centro. */
    public void fagulhaTermal() {
        if (!(level instanceof ServerLevel sl)) return;
        DamageSource fonte = sl.damageSources().inFire();
        long agora = sl.getGameTime();
        List<Mob> alvos = new ArrayList<>();
        for (Mob m : sl.getEntitiesOfClass(Mob.class, area())) {
            if (m instanceof Enemy && m.isAlive() && alvoDaFagulha(m, fonte, agora)
                    && dentro(m.getX(), m.getY(), m.getZ())) alvos.add(m);
        }
        if (alvos.isEmpty()) return;
        // Targets are sorted by distance from the block centre at floor height, so the five
        // nearest are hit first.
        alvos.sort(Comparator.comparingDouble(m -> m.distanceToSqr(
            worldPosition.getX() + 0.5, worldPosition.getY(), worldPosition.getZ() + 0.5)));

        var solar = new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.25f), 1.3f);
        level.playSound(null, worldPosition.above(2), SonsObelisco.FAGULHA.get(), SoundSource.BLOCKS, 0.7f, 1.0f);

        for (int i = 0; i < Math.min(ObeliscoLogica.ALVOS_FAGULHA, alvos.size()); i++) {
            Mob m = alvos.get(i);
            m.hurt(fonte, ObeliscoLogica.DANO_FAGULHA);
            // The tick of the hit is stored on the mob itself, so the wait survives across Núcleos
            // and across saves of the mob.
            m.getPersistentData().putLong(MARCA_FAGULHA, agora);
            double x = m.getX(), y = m.getY() + m.getBbHeight() * 0.6, z = m.getZ();
            sl.sendParticles(ParticleTypes.FLAME, x, y, z, 14, 0.25, 0.3, 0.25, 0.06);
            sl.sendParticles(solar, x, y, z, 10, 0.3, 0.3, 0.3, 0.0);
            sl.sendParticles(ParticleTypes.LAVA, x, y, z, 2, 0.2, 0.2, 0.2, 0.0);
            sl.playSound(null, x, y, z, SonsObelisco.FAGULHA_IMPACTO.get(), SoundSource.BLOCKS, 0.6f, 1.0f);
            ObeliscoEfeitoPacket.enviar(sl, worldPosition, EV_FAGULHA, m.getId());
        }
    }

    /**
     * Se o mob pode levar a fagulha: sem dono, sujeito ao fogo, sem nome, sem
     * coleira, não montado, neutros só quando irritados, e fora da espera de
     * 60 ticks desde a última fagulha.
     */
    static boolean alvoDaFagulha(Mob m, DamageSource fonte, long agora) {
        if (m instanceof TamableAnimal t && t.isTame()) return false;
        // Any owned mob is excluded, even one that is not a TamableAnimal, before the fire checks
        // run.
        if (m instanceof OwnableEntity o && o.getOwnerUUID() != null) return false;
        if (!m.fireImmune() && !m.isInvulnerableTo(fonte)
            && !m.hasEffect(MobEffects.FIRE_RESISTANCE)) {
            if (m.hasCustomName() || m.isLeashed() || m.isPassenger()) return false;
            if (m instanceof ZombieVillager zv && zv.isConverting()) return false;
            if (m instanceof NeutralMob nm && !nm.isAngry()) return false;
            // Piglin só quando está mirando um jogador.
            if (m instanceof AbstractPiglin && !(m.getTarget() instanceof Player)) return false;

            long ultimo = m.getPersistentData().contains(MARCA_FAGULHA)
                ? m.getPersistentData().getLong(MARCA_FAGULHA) : Long.MIN_VALUE;
            // With no mark, the mob can be hit at once. It can also be hit after 60 ticks have
            // passed. If the stored time is ahead of the current time, the mob is hit immediately
            // instead of waiting.
            return ultimo == Long.MIN_VALUE
                || agora - ultimo >= ObeliscoLogica.INTERVALO_FAGULHA
                || agora < ultimo; // relógio voltou: não tranca pra sempre
        }
        return false;
    }

    /**
     * Aguix: para na borda do domínio os projéteis que devem ser barrados;
     * devolve quantos parou neste tick.
     */
    public int aguasParadas() {
        if (!(level instanceof ServerLevel sl)) return 0;
        int r = raio();
        double cx = worldPosition.getX() + 0.5;
        double cy = worldPosition.getY();
        double cz = worldPosition.getZ() + 0.5;
        int parados = 0;
        // The search box is inflated by 4 blocks so that projectiles still outside, about to cross
        // the border this tick, are found as well.
        for (Projectile p : sl.getEntitiesOfClass(Projectile.class, area().inflate(ObeliscoLogica.MARGEM_PROJETEIS))) {
            if (p.isRemoved() || p.getTags().contains(MARCA_PARADO)) continue;
            Vec3 v = p.getDeltaMovement();
            // Projectiles moving slower than 0.1 blocks per tick (squared length 0.01) are
            // ignored.
            if (v.lengthSqr() < 0.01) continue;
            // Fração do movimento deste tick até entrar no domínio; negativa se não entra.
            double t = ObeliscoLogica.entrada(r, p.getX() - cx, p.getY() - cy, p.getZ() - cz,
                v.x, v.y, v.z);
            if (t < 0) continue;
            // A projectile with no owner is stopped only when t > 0, meaning it crosses the border
            // during this tick. An ownerless projectile that is already inside (t == 0) is left
            // alone.
            if (!deveParar(p, p.getOwner(), t > 0)) continue;
            // Leva o projétil até a borda antes de pará-lo.
            if (t > 0) p.setPos(p.getX() + v.x * t, p.getY() + v.y * t, p.getZ() + v.z * t);
            double x = p.getX(), y = p.getY(), z = p.getZ();
            sl.sendParticles(ParticleTypes.SPLASH, x, y, z, 16, 0.45, 0.05, 0.45, 0.05);
            sl.sendParticles(ParticleTypes.BUBBLE_POP, x, y, z, 6, 0.2, 0.2, 0.2, 0.02);
            ObeliscoEfeitoPacket.enviar(sl, worldPosition, EV_BARREIRA,
                ObeliscoLogica.empacotar(x - cx, y - cy, z - cz));
            // A projectile that falls instead of vanishing gets the MARCA_PARADO tag. Line 500
            // skips tagged projectiles, so each one is barred at most once. hurtMarked makes the
            // new slow downward velocity reach clients.
            if (desfazer(p)) p.discard();
            else {
                // Cai devagar e não é barrado de novo.
                p.setDeltaMovement(0, -0.05, 0);
                p.hurtMarked = true;
                p.addTag(MARCA_PARADO);
            }
            // Post-increment means the sound plays only for the first projectile barred in a tick,
            // however many are stopped.
            if (parados++ == 0) {
                sl.playSound(null, x, y, z, SonsObelisco.BARREIRA.get(), SoundSource.BLOCKS, 0.6f, 1.0f);
            }
        }
        return parados;
    }

    /**
     * Se o projétil deve ser barrado. Sem autor, só o que vem de fora; o
     * foguete de quem plana por perto passa; jogador aliado, golem não hostil
     * e pet de aliado também passam.
     */
    boolean deveParar(Projectile p, @Nullable Entity autor, boolean vemDeFora) {
        if (autor == null) return vemDeFora;
        // A firework within 3 blocks (squared distance 9) of an owner who is gliding passes,
        // regardless of alliance, so the owner's own boost works inside a hostile domain.
        if (p instanceof FireworkRocketEntity && autor instanceof LivingEntity le
            && le.isFallFlying() && p.distanceToSqr(le) < 9.0) return false;
        if (autor instanceof Player pl) return !aliado(pl);
        if (autor instanceof AbstractGolem && !(autor instanceof Enemy)) return false;
        // An owned shooter passes only if its owner is the Núcleo's dono or an allied player who
        // is online. An offline non-dono owner counts as hostile.
        if (autor instanceof OwnableEntity o && o.getOwnerUUID() != null) return !donoAliado(o);
        return true;
    }

    /** Se o projétil barrado some em vez de cair. */
    static boolean desfazer(Projectile p) {
        // Projectiles with no gravity or no physics cannot fall, so they are removed instead of
        // being slowed.
        if (p instanceof AbstractHurtingProjectile || p.isNoGravity() || p.noPhysics || p instanceof ThrownPotion) return true;
        // A trident is kept only if it can be picked up, so a loyal or creative trident is not
        // left lying around.
        if (p instanceof ThrownTrident tt) return tt.pickup != AbstractArrow.Pickup.ALLOWED;
        if (p instanceof AbstractArrow || p instanceof ThrowableProjectile) return p.getGravity() <= 0;
        return true;
    }

    /** Mantém o ticket de irrigação enquanto o Aguix e o efeito estão ligados; recria quando o raio muda. */
    private void atualizarTicket() {
        boolean quer = aguixAtivo && tem(ObeliscoLogica.E_MAQUINAS) && level != null;
        if (!quer) {
            soltarTicket();
            return;
        }
        // The ticket is recreated only when it is missing or the radius has changed. Otherwise the
        // existing area is kept from second to second.
        if (ticketAgua != null && raioDoTicket == raio()) return;
        soltarTicket();
        ticketAgua = FarmlandWaterManager.addAABBTicket(level, area());
        ticketAgua.validate();
        raioDoTicket = raio();
    }

    private void soltarTicket() {
        if (ticketAgua != null) ticketAgua.invalidate();
        ticketAgua = null;
    }

    // ---------------------------------------------------------------------
    // Consulta estática
    // ---------------------------------------------------------------------

    /** Núcleo com o efeito pedido cujo domínio contém o ponto, ou null. {@code fogux}/{@code aguix} exigem a polaridade ativa. */
    @Nullable
    private static ObeliscoNucleoBlockEntity achar(@Nullable Level level, double x, double y, double z, boolean fogux, boolean aguix, int efeito) {
        if (level == null) return null;
        for (ObeliscoNucleoBlockEntity n : indice(level)) {
            if (n.level != level || n.isRemoved()) continue;
            if (fogux && !n.foguxAtivo) continue;
            if (aguix && !n.aguixAtivo) continue;
            if (!n.tem(efeito)) continue;
            // Servidor: domínio pausado ou sem pagamento recente não serve.
            if (!level.isClientSide && (n.pausado || !ObeliscoLogica.pagoRecente(level.getGameTime(), n.ultimoPagamento))) continue;
            if (n.dentro(x, y, z)) return n;
        }
        return null;
    }

    /** Bloco dentro de um domínio com Fogux e o efeito 8. */
    public static boolean acelera(@Nullable Level level, BlockPos pos) {
        return achar(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, true, false, 8) != null;
    }

    /** Ponto dentro de um domínio com Aguix e o efeito 8. */
    public static boolean escamasRapidas(@Nullable Level level, double x, double y, double z) {
        return achar(level, x, y, z, false, true, 8) != null;
    }

    /** Ponto dentro de um domínio completo com o efeito 16. */
    public static boolean domo(@Nullable Level level, double x, double y, double z) {
        return achar(level, x, y, z, true, true, 16) != null;
    }

    /** Domínio completo com o efeito 16 cobrindo a coluna do ponto (quadrado do raio, de meio raio abaixo pra cima). */
    public static boolean protegeDoRaio(@Nullable Level level, double x, double y, double z) {
        if (level == null) return false;
        for (ObeliscoNucleoBlockEntity n : indice(level)) {
            if (n.level != level || n.isRemoved()) continue;
            if (!n.foguxAtivo || !n.aguixAtivo || !n.tem(ObeliscoLogica.E_CLIMA)) continue;
            // This uses the same server-side freshness rule as achar, so the two queries agree on
            // which domains count.
            if (!level.isClientSide && (n.pausado || !ObeliscoLogica.pagoRecente(level.getGameTime(), n.ultimoPagamento))) continue;
            int r = n.raio();
            double dx = x - (n.worldPosition.getX() + 0.5);
            double dz = z - (n.worldPosition.getZ() + 0.5);
            double dy = y - n.worldPosition.getY();
            // This check uses a column test, not dentro. It accepts a horizontal square of
            // half-width r + 0.5 around the block centre and anything from r/2 below the Núcleo
            // upward, with no top limit. For example, with r = 8 it covers |dx|, |dz| <= 8.5 and
            // dy >= -4.
            if (Math.abs(dx) <= r + 0.5 && Math.abs(dz) <= r + 0.5 && dy >= -r / 2.0) return true;
        }
        return false;
    }

    /** O Núcleo ativo cujo domínio contém o ponto, qualquer efeito; {@code null} se nenhum. */
    @Nullable
    public static ObeliscoNucleoBlockEntity dominioEm(Level level, double x, double y, double z) {
        for (ObeliscoNucleoBlockEntity n : indice(level)) {
            if (n.level != level || n.isRemoved() || !n.ativo()) continue;
            if (n.dentro(x, y, z)) return n;
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // Efeitos no cliente
    // ---------------------------------------------------------------------

    /** Evento de bloco de ativação: dispara o pulso no cliente. */
    @Override
    public boolean triggerEvent(int id, int param) {
        if (id != EV_LIGOU) return super.triggerEvent(id, param);
        efeitoNoCliente(id, param);
        return true;
    }

    /** Cliente: marca o pulso ou guarda o efeito visual na fila; a barreira ainda respinga no ponto. */
    public void efeitoNoCliente(int id, int param) {
        if (level == null || !level.isClientSide) return;
        long agora = level.getGameTime();
        if (id == EV_LIGOU) {
            pulsoDesde = agora;
            return;
        }
        if (id == EV_FAGULHA || id == EV_BARREIRA) {
            efeitosVisuais.add(new EfeitoVisual(id, param, agora));
            // The client queue holds at most 48 effects. The oldest one is dropped first.
            if (efeitosVisuais.size() > 48) efeitosVisuais.remove(0);
            if (id == EV_BARREIRA) {
                double[] d = ObeliscoLogica.desempacotar(param);
                double x = worldPosition.getX() + 0.5 + d[0];
                double y = worldPosition.getY() + d[1];
                double z = worldPosition.getZ() + 0.5 + d[2];
                for (int k = 0; k < 16; k++) {
                    // There are 16 steps of pi/8, making one full circle of splash particles at
                    // radius 0.7, with a drip every fourth step.
                    double ang = k * Math.PI / 8;
                    level.addParticle(ParticleTypes.SPLASH,
                        x + Math.cos(ang) * 0.7, y, z + Math.sin(ang) * 0.7, 0, 0.05, 0);
                    if (k % 4 == 0) level.addParticle(ParticleTypes.DRIPPING_WATER,
                        x + Math.cos(ang) * 0.5, y + 0.1, z + Math.sin(ang) * 0.5, 0, 0, 0);
                }
            }
            return;
        }
    }

    /** Sentinela do canto sem pilar servido: recusado se há um Pilar carregado ali, senão ausente. */
    int semPilar(int i) {
        BlockPos p = canto(i);
        // The value is -2 when a Pilar stands in the corner but does not serve this Núcleo, and -1
        // when the corner is empty or unloaded.
        return level != null && level.isLoaded(p)
            && level.getBlockEntity(p) instanceof ObeliscoPilarBlockEntity
                ? PILAR_RECUSADO : SEM_PILAR;
    }

    /** Estado sincronizado pra tela. */
    public final ContainerData dados = new ContainerData() {
        @Override
        public int get(int i) {
            // 6–9 fogux por canto, 10–13 aguix.
            if (i >= D_FOGUX && i < D_FOGUX + 4) {
                ObeliscoPilarBlockEntity p = pilar(i - D_FOGUX);
                return p == null ? semPilar(i - D_FOGUX) : p.fogux;
            }
            if (i >= D_AGUIX && i < D_AGUIX + 4) {
                ObeliscoPilarBlockEntity p = pilar(i - D_AGUIX);
                return p == null ? semPilar(i - D_AGUIX) : p.aguix;
            }
            return switch (i) {
                case D_RAIO -> raio();
                case D_PILARES -> pilares;
                case D_ESTADO -> (foguxAtivo ? 1 : 0) | (aguixAtivo ? 2 : 0);
                case D_EFEITOS -> efeitos;
                case D_HOLOGRAMA -> holograma ? 1 : 0;
                case D_CUSTO -> ObeliscoLogica.custoPorSegundo(raio());
                case D_GRAU -> grau();
                default -> 0;
            };
        }

        @Override
        public void set(int i, int v) {
        }

        @Override
        public int getCount() {
            return D_TOTAL;
        }
    };

    /** Comando de botão vindo da tela (servidor): 0 alterna o holograma, 1–5 liga/desliga um efeito. */
    public boolean botao(int id) {
        if (id == B_HOLOGRAMA) {
            holograma = !holograma;
        } else if (id >= 1 && id <= ObeliscoLogica.N_EFEITOS) {
            // Button id n toggles bit n-1. For example, button 3 flips bit value 4.
            efeitos ^= 1 << (id - 1);
        } else {
            return false;
        }
        setChanged();
        sincronizar();
        return true;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.selrivio.obelisco_nucleo");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new ObeliscoNucleoMenu(id, inv, this, dados);
    }

    void sincronizar() {
        if (level != null && !level.isClientSide) {
            // Flag 3 sends the block update to clients, which pulls getUpdatePacket and
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.saveAdditional(tag, registos);
        tag.put("Coracao", coracao.serializeNBT(registos));
        tag.putBoolean("Holograma", holograma);
        tag.putInt("Efeitos", efeitos);
        DonoMaquina.salvar(tag, dono);
        if (nomeDono != null) tag.putString("DonoNome", nomeDono);
        tag.putInt("Pilares", pilares);
        tag.putBoolean("FoguxAtivo", foguxAtivo);
        tag.putBoolean("AguixAtivo", aguixAtivo);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.loadAdditional(tag, registos);
        if (tag.contains("Coracao")) coracao.deserializeNBT(registos, tag.getCompound("Coracao"));
        // A missing Holograma key defaults to true, and a missing Efeitos key defaults to 30,
        // matching the field defaults.
        holograma = !tag.contains("Holograma") || tag.getBoolean("Holograma");
        efeitos = tag.contains("Efeitos") ? tag.getInt("Efeitos") : 30;
        dono = DonoMaquina.ler(tag);
        nomeDono = tag.contains("DonoNome") ? tag.getString("DonoNome") : null;
        // Pilares and the active flags are loaded so the client shows the last state before the
        // next segundo recomputes it.
        pilares = tag.getInt("Pilares");
        foguxAtivo = tag.getBoolean("FoguxAtivo");
        aguixAtivo = tag.getBoolean("AguixAtivo");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registos) {
        CompoundTag tag = new CompoundTag();
        // The update tag reuses the full save, so the client receives the heart, owner name, mask,
        // and flags.
        saveAdditional(tag, registos);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
