package com.selrivio;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** O cristal colocado: guarda a carga, que vai junto como componente quando o
    bloco vira item. Extratores adjacentes consomem a carga; esgotado, o
    cristal vira o bloco apagado do seu tipo. */
public class BlocoCristalBlockEntity extends BlockEntity {

    private int carga;

    /** Amostras circulares (tempo, carga), uma a cada vez que um extrator
        consulta o cristal. O consumo é medido entre a amostra mais antiga ainda
        dentro de 200 ticks e a mais nova. */
    private static final int AMOSTRAS = 24;
    /**
     * Parallel arrays form a ring buffer: proxima is the next slot to write, and nAmostras grows
     * up to AMOSTRAS.
     */
    private final long[] tempos = new long[AMOSTRAS];
    private final int[] cargas = new int[AMOSTRAS];
    private int nAmostras = 0;
    private int proxima = 0;

    public BlocoCristalBlockEntity(BlockPos pos, BlockState state) {
        super(ModCristais.BLOCO_CRISTAL_BE.get(), pos, state);
        // Starts full; applyImplicitComponents or loadAdditional replace this when there is saved
        // data.
        this.carga = ModCristais.cargaMaxima();
    }

    public boolean ehFogux() {
        return getBlockState().getBlock() instanceof BlocoCristalBlock c && c.fogux;
    }

    public int carga() {
        return carga;
    }

    public void definirCarga(int valor) {
        // Clamped to 0..max. Setting 0 puts out the crystal through atualizarEstado.
        this.carga = Math.max(0, Math.min(ModCristais.cargaMaxima(), valor));
        setChanged();
        atualizarEstado();
    }

    /** Sinal do comparador: 0 quando vazio, 1..15 pelo quanto sobrou. */
    public int sinalComparador() {
        if (carga <= 0) return 0;
        // The 64-bit multiplication avoids overflow. Only the exact maximum reaches 15; for
        // example, half charge gives 1 + 7 = 8.
        return 1 + (int) (14L * carga / ModCristais.cargaMaxima());
    }

    /** Um extrator pede até {@code espaco} unidades: cada cristal do mesmo tipo
        encostado nele (em qualquer face menos a de cima) cede até a sua taxa,
        sem passar do espaço restante. Devolve o total cedido. */
    public static int alimentar(Level level, BlockPos extrator, boolean fogux, int espaco) {
        int total = 0;
        long agora = level.getGameTime();
        for (Direction d : Direction.values()) {
            // The extractor does not draw from the crystal above it, so the side and bottom faces
            // are used.
            if (d == Direction.UP) continue;
            if (level.getBlockEntity(extrator.relative(d)) instanceof BlocoCristalBlockEntity be
                    && be.ehFogux() == fogux) {
                // Limited by three values: the type's rate, the space left after the crystals
                // already read, and this crystal's charge. The outer max protects against negative
                // space.
                int dado = Math.max(0, Math.min(Math.min(ModCristais.taxa(fogux), espaco - total), be.carga));
                if (dado > 0) be.gastar(dado);
                // A amostra é registrada mesmo sem consumo, para a leitura
                // perceber quando o cristal deixa de ser usado.
                be.amostra(agora);
                total += dado;
            }
        }
        // Marked dirty only when something was transferred, so a lack of supply causes no useless
        // saves.
        if (total > 0 && level.getBlockEntity(extrator) instanceof BlockEntity e)
            e.setChanged();
        return total;
    }

    /** Para cada cristal carregado do mesmo tipo encostado no extrator, desenha
        um feixe de partículas até ele para os jogadores num raio de 32 blocos
        cujo capacete está num modo que mostra esse tipo. */
    public static void laserVisao(Level level, BlockPos extrator, boolean fogux) {
        if (!(level instanceof ServerLevel sl)) return;
        ParticleOptions t = fogux
                ? ParticleTypes.SMALL_FLAME
                : ParticleTypes.SOUL_FIRE_FLAME;
        for (Direction d : Direction.values()) {
            if (d == Direction.UP) continue;
            BlockPos cristal = extrator.relative(d);
            if (!(level.getBlockEntity(cristal) instanceof BlocoCristalBlockEntity be)) continue;
            // An empty crystal, or one of the other type, gets no beam.
            if (be.ehFogux() != fogux || be.carga <= 0) continue;
            for (ServerPlayer jogador : sl.players()) {
                int modo = VisaoAstral.modoDoCapacete(jogador);
                if (modo < 0) continue;
                // Mode 0 shows both types, 1 only Fogux, 2 only Aguix; a negative mode means no
                // helmet or mode.
                boolean casa = modo == 0 || modo == (fogux ? 1 : 2);
                // The distance is measured to the block's corner, not its center.
                if (!casa || jogador.distanceToSqr(extrator.getX(), extrator.getY(), extrator.getZ()) > 32 * 32) continue;
                VisaoAstral.desenharLaserPara(jogador, cristal, extrator, t);
            }
        }
    }

    private void gastar(int dado) {
        this.carga -= dado;
        setChanged();
        // At zero the crystal is swapped for the spent block immediately; carga is never below
        // zero here because dado is limited by the charge.
        if (carga <= 0) apagar();
        else atualizarEstado();
    }

    /** Só troca o estado do bloco quando o nível da carga muda. */
    private void atualizarEstado() {
        // Only the server changes the block state; the client receives the change through setBlock
        // with flag 3, which updates neighbours and clients.
        if (level == null || level.isClientSide()) return;
        BlockState estado = getBlockState();
        if (!(estado.getBlock() instanceof BlocoCristalBlock)) return;
        if (carga <= 0) { apagar(); return; }
        int nivel = ModCristais.nivel(carga);
        // Avoids calling setBlock on every extraction when the level stays the same.
        if (estado.getValue(BlocoCristalBlock.CARGA) != nivel)
            level.setBlock(worldPosition, estado.setValue(BlocoCristalBlock.CARGA, nivel), 3);
    }

    /** Carga zerada: troca pelo bloco apagado do tipo, com som de fogo se
        apagando e fumaça, e concede o avanço "ate_a_ultima_gota" aos jogadores
        num raio de 16 blocos. */
    private void apagar() {
        if (!(level instanceof ServerLevel sl)) return;
        boolean fogux = ehFogux();
        BlockPos pos = worldPosition;
        Block morto = (fogux ? ModCristais.BLOCO_CRISTAL_FOGUX_APAGADO
                             : ModCristais.BLOCO_CRISTAL_AGUIX_APAGADO).get();
        // Replacing the block removes this block entity, so everything after this line uses the
        // locals sl, pos and fogux.
        sl.setBlock(pos, morto.defaultBlockState(), 3);
        sl.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                0.7F, fogux ? 0.9F : 1.4F);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1.0,
                pos.getZ() + 0.5, 12, 0.3D, 0.2D, 0.3D, 0.01D);
        AdvancementHolder adv = sl.getServer().getAdvancements().get(
                SelriVio.id("ate_a_ultima_gota"));
        // Without the registered advancement, the effects still happen but nothing is awarded.
        if (adv == null) return;
        for (ServerPlayer jogador : sl.players()) {
            if (jogador.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 16 * 16)
                jogador.getAdvancements().award(adv, "apagou");
        }
    }

    /** Registra a carga atual no instante dado. */
    private void amostra(long tempo) {
        tempos[proxima] = tempo;
        cargas[proxima] = carga;
        proxima = (proxima + 1) % AMOSTRAS;
        if (nAmostras < AMOSTRAS) nAmostras++;
    }

    /** Consumo recente em unidades por tick. Zero se a última amostra tem mais
        de 40 ticks ou se não há amostras suficientes. */
    public double consumoPorTick() {
        if (level == null || nAmostras < 2) return 0;
        long agora = level.getGameTime();
        int ultima = (proxima - 1 + AMOSTRAS) % AMOSTRAS;   // a mais nova
        // With no query in the last 40 ticks the crystal counts as unused, even if old samples
        // remain.
        if (agora - tempos[ultima] > 40L) return 0;
        int antiga = -1;                                            // a mais velha ainda na janela
        for (int k = 0; k < nAmostras; k++) {        // caminha para trás a partir da última
            int i = (ultima - k + AMOSTRAS) % AMOSTRAS;
            // Samples are in time order going backward, so the first one outside the window ends
            // the search.
            if (agora - tempos[i] > 200L) break;     // mais de 10s: velha demais
            antiga = i;
        }
        // Two samples at the same tick would divide by zero; it then returns 0.
        if (antiga < 0 || tempos[ultima] == tempos[antiga]) return 0;
        // Example: charge falls from 1000 to 800 between ticks 100 and 200, giving 2 per tick.
        // Gains, such as a manual refill, are clamped to 0.
        return Math.max(0, (double)(cargas[antiga] - cargas[ultima]) / (tempos[ultima] - tempos[antiga]));
    }

    /** Texto com a carga atual, a máxima, a porcentagem e, se houver consumo,
        a estimativa em minutos até esgotar. */
    public Component leitura() {
        int max = ModCristais.cargaMaxima();
        // 64-bit to avoid overflow on large charges.
        int pct = (int) (100L * carga / max);
        double porTick = consumoPorTick();
        Component estimativa;
        if (porTick <= 0) {
            estimativa = Component.translatable("selrivio.cristal.sem_consumo");
        } else {
            // Example: 24000 units at 2 per tick gives 12000 ticks, so 10 minutes. Values under
            // half a minute round to 0 and show the "less than" text.
            long minutos = Math.round(carga / porTick / 1200.0);   // 1200 ticks/min
            estimativa = minutos < 1 ? Component.translatable("selrivio.cristal.estimativa_menos")
                    : Component.translatable("selrivio.cristal.estimativa",
                    ModCristais.numero(minutos));
        }
        Component nome = Component.translatable(ehFogux() ? "item.selrivio.cristal_fogux"
                                                          : "item.selrivio.cristal_aguix");
        return Component.translatable(ehFogux() ? "selrivio.cristal.leitura_fogux"
                                                : "selrivio.cristal.leitura_aguix",
                nome, ModCristais.numero(carga), ModCristais.numero(max), pct, estimativa);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("carga", carga);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without the key, the charge from the constructor or the components is kept.
        if (tag.contains("carga")) this.carga = tag.getInt("carga");
    }

    /** Ao virar item, a carga vai junto como componente; cristal cheio não
        grava nada. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder componentes) {
        super.collectImplicitComponents(componentes);
        // Leaving a full crystal without the component lets its item stack with new full items.
        if (carga < ModCristais.cargaMaxima())
            componentes.set(ModCristais.CARGA_CRISTAL.get(), carga);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput entrada) {
        super.applyImplicitComponents(entrada);
        Integer carga = entrada.get(ModCristais.CARGA_CRISTAL.get());
        // Sem componente o cristal nasce cheio; com componente, no mínimo 1.
        this.carga = carga == null ? ModCristais.cargaMaxima() : Math.max(1, carga);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Charge travels in the component; removing it from the tag keeps it from being duplicated
        // in the item's block data.
        tag.remove("carga");
    }
}
