package com.selrivio;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Espada astral: golpe comum de espada e, com cofres vinculados, três usos:
 *   • uso curto — PORTAL: abre espadas espirituais a partir das espadas do cofre espiritual, cada uma
 *     gastando durabilidade da espada doadora (que some do cofre quando quebra);
 *   • SHIFT + uso segurado — ESTILHAÇO ESPIRITUAL: dispara a espada mais forte do cofre num tiro
 *     único; a doadora é consumida;
 *   • cofre das almas: as ferramentas desse cofre reparam esta espada gastando a própria durabilidade.
 *  Efeitos (som, partículas, dano) rodam no servidor. */
public class EspadaAstralItem extends SwordItem implements ArmaAstral {

    private final ArsenalLogica.Elemento elemento;
    private final int nivel;
    /** Ticket que segura o chunk do cofre carregado por um tempo depois de uma ação. */
    private static final TicketType<ChunkPos> TICKET_COFRE = TicketType.create("selrivio_cofre_arsenal",
            Comparator.comparingLong(ChunkPos::toLong), ArsenalLogica.TICKET_COFRE_TICKS);

    public EspadaAstralItem(ArsenalLogica.Elemento elemento, int nivel, ModArsenal.TierArsenal tier,
                            Item.Properties props) {
        // dano de ataque tirado da tabela do nível
        super(tier, props.attributes(createAttributes(tier,
                (int) ArsenalLogica.DANO_ESPADA[nivel] - 1, ArsenalLogica.VELOCIDADE_ESPADA)));
        this.elemento = elemento;
        this.nivel = nivel;
    }

    @Override
    public ArsenalLogica.Elemento elemento() {
        return elemento;
    }

    @Override
    public int nivel() {
        return nivel;
    }

    /** Estado do vínculo: além do cofre, diz o porquê de não haver um — longe (chunk descarregado),
     *  quebrado (sem cofre do tipo certo) ou de outro dono. */
    public enum Estado { OK, LONGE, QUEBRADO, DE_OUTRO }

    /** Ligação resolvida: o cofre (se houver) + o estado, pro tooltip e pras mensagens ao jogador. */
    public record Ligacao(@Nullable CofreArmasBlockEntity cofre, Estado estado) {
        static final Ligacao SEM = new Ligacao(null, Estado.QUEBRADO);
    }

    /** Resolve o vínculo da espada até o cofre do tipo certo (almas = ferramentas, espiritual = espadas).
     *  Com `carregar`, carrega o chunk do cofre e o segura com um ticket; sem ele, chunk descarregado
     *  dá LONGE. O cofre só vale se for do mesmo dono de `alvo`. */
    public static Ligacao ligacao(@Nullable MinecraftServer server,
                                  @Nullable GlobalPos gp, boolean alma, @Nullable UUID alvo, boolean carregar) {
        if (server == null || gp == null) return Ligacao.SEM;
        var level = server.getLevel(gp.dimension());
        if (level == null) return Ligacao.SEM;
        var pos = gp.pos();
        if (!level.isLoaded(pos)) {                // só carrega o chunk do cofre quando pedido
            if (!carregar) return new Ligacao(null, Estado.LONGE);
            // Chunk coordinates are block coordinates shifted right by 4 (16 blocks per chunk);
            // -17 >> 4 gives -2, so negative positions land in the right chunk too.
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        }
        if (carregar) {                             // mantém o chunk do cofre carregado por um tempo
            ChunkPos cp = new ChunkPos(pos);
            // The ticket is added even when the chunk was already loaded, so every action with
            // `carregar` renews the hold on the chunk; the comparator keys tickets by the packed
            // chunk position.
            level.getChunkSource().addRegionTicket(TICKET_COFRE, cp, 0, cp);
        }
        if (level.getBlockEntity(pos) instanceof CofreArmasBlockEntity c
                && c.tipo() == (alma ? CofreArmasBlockEntity.Tipo.FERRAMENTAS
                : CofreArmasBlockEntity.Tipo.ESPADAS)) {
            // A vault of the right type but another owner reports DE_OUTRO without the vault, so
            // callers can never act on someone else's inventory.
            if (!DonoMaquina.mesmoDono(c.dono, alvo)) return new Ligacao(null, Estado.DE_OUTRO);
            return new Ligacao(c, Estado.OK);
        }
        // Also reached when the block entity exists but is of the other vault type, which the
        // tooltip shows as "broken".
        return Ligacao.SEM;              // quebrado, ou trocaram o bloco
    }

    /** Atalho do [ligacao]: o cofre ou nada. */
    @Nullable
    public static CofreArmasBlockEntity cofre(@Nullable MinecraftServer server,
                                              ItemStack espada, boolean alma, @Nullable UUID alvo,
                                              boolean carregar) {
        return ligacao(server, ArsenalUtil.vinculo(espada, alma), alma, alvo, carregar).cofre();
    }

    /** Estado do vínculo como cache do tooltip: >=0 = contagem real, -2 = cofre quebrado,
     *  -3 = cofre de outro. Estado LONGE mantém a última contagem conhecida. */
    private static int contagem(Ligacao l, int antes) {
        return switch (l.estado()) {
            // Only OK carries a non-null vault, so calling `cofre()` here cannot hit null.
            case OK -> l.cofre().quantidade();
            case LONGE -> antes;
            case QUEBRADO -> ArsenalLogica.CONTAGEM_VINCULO_QUEBRADO;
            case DE_OUTRO -> ArsenalLogica.CONTAGEM_DE_OUTRO;
        };
    }

    /** Recalcula as contagens de cada cofre e a previsão de dano do estilhaço no componente
     *  `contagem_cofres`, só escrevendo se mudou. Esse cache serve o tooltip — o cliente nunca
     *  consulta o cofre. Nunca carrega chunks; `alvo` é conferido contra o dono do cofre. */
    public static void atualizarContagem(ItemStack s, @Nullable MinecraftServer srv) {
        atualizarContagem(s, srv, null);
    }

    /** Ver [#atualizarContagem(ItemStack, MinecraftServer)]. */
    public static void atualizarContagem(ItemStack s, @Nullable MinecraftServer srv,
                                         @Nullable UUID alvo) {
        if (ArsenalUtil.vinculo(s, true) == null && ArsenalUtil.vinculo(s, false) == null) {
            if (s.has(ModArsenal.CONTAGEM_COFRES.get()))
                s.remove(ModArsenal.CONTAGEM_COFRES.get());
            return;     // sem vínculos não há o que contar
        }
        Ligacao almas = ligacao(srv, ArsenalUtil.vinculo(s, true), true, alvo, false);
        Ligacao esp = ligacao(srv, ArsenalUtil.vinculo(s, false), false, alvo, false);
        // valores anteriores — LONGE mantém a última contagem real, não vira -1
        var antes = s.get(ModArsenal.CONTAGEM_COFRES.get());
        // Each previous value falls back to -1 when the component is absent, so a LONGE state on a
        // stack that never had a cache still reads as unknown (-1), not as zero.
        int a0 = antes != null ? antes.ferramentas() : ArsenalLogica.CONTAGEM_DESCONHECIDA;
        int e0 = antes != null ? antes.espadas() : ArsenalLogica.CONTAGEM_DESCONHECIDA;
        int x0 = antes != null ? antes.estilhaco() : -1;
        // previsão do estilhaço, arredondada; LONGE mantém a anterior
        int estilhaco = esp.estado() == Estado.OK && s.getItem() instanceof EspadaAstralItem item
                ? Math.round(previsaoEstilhaco(esp.cofre(), item))
                : esp.estado() == Estado.LONGE ? x0 : -1;
        var agora = new ModArsenal.ContagemCofres(
                ArsenalUtil.vinculo(s, true) == null ? ArsenalLogica.CONTAGEM_DESCONHECIDA : contagem(almas, a0),
                ArsenalUtil.vinculo(s, false) == null ? ArsenalLogica.CONTAGEM_DESCONHECIDA : contagem(esp, e0), estilhaco);
        // The record's equals compares all three fields; writing only on change avoids marking the
        // stack dirty every two seconds, which would resend the item and could reset its hand
        // animation.
        if (!agora.equals(antes)) s.set(ModArsenal.CONTAGEM_COFRES.get(), agora);
    }

    @Override
    public void inventoryTick(ItemStack s, Level mundo, Entity dono, int slot, boolean naMao) {
        if (mundo.isClientSide) return;                  // só no servidor
        if (!(dono instanceof ServerPlayer p)) return;   // só com jogador
        long t = mundo.getGameTime();
        // reparo pelo cofre das almas, uma vez por segundo enquanto estiver danificada
        if (t % ArsenalLogica.INTERVALO_REPARO == 0 && s.isDamaged()) {
            var cont = s.get(ModArsenal.CONTAGEM_COFRES.get());
            int ferramentas = cont == null ? ArsenalLogica.CONTAGEM_DESCONHECIDA : cont.ferramentas();
            repararPeloCofre(s, p, ArsenalLogica.carregarParaReparo(s.getDamageValue(), t, ferramentas));
        }
        // atualiza o cache do tooltip a cada 2 segundos
        if (t % 40 == 7) atualizarContagem(s, p.getServer(), p.getUUID());
    }

    /** Repara a espada gastando a durabilidade de uma ferramenta do cofre das almas. */
    static void repararPeloCofre(ItemStack s, ServerPlayer p) {
        repararPeloCofre(s, p, false);
    }

    /** @param carregar carrega o chunk do cofre (e o segura com ticket) se estiver descarregado */
    static void repararPeloCofre(ItemStack s, ServerPlayer p, boolean carregar) {
        var c = cofre(p.getServer(), s, true, p.getUUID(), carregar);
        if (c == null) return;
        int slot = c.maisBarataComDurabilidade();
        if (slot < 0) return;
        // Works on a copy and writes it back with setStackInSlot, so the vault's inventory is
        // changed through its own setter rather than by mutating the stored stack.
        var doador = c.inventario.getStackInSlot(slot).copy();
        // The result is read as [durability the donor spends, damage repaired on this sword];
        // nothing happens when no damage would be repaired.
        int[] troca = ArsenalLogica.trocaDeDurabilidade(s.getDamageValue(),
                ArsenalUtil.restante(doador), ArsenalLogica.REPARO_COFRE_MAX, 1.0);   // 1:1
        if (troca[1] <= 0) return;
        boolean acabou = ArsenalUtil.gastar(doador, troca[0]);  // a doadora gasta a própria durabilidade
        c.inventario.setStackInSlot(slot, acabou ? ItemStack.EMPTY : doador);
        // Clamped at 0 so a repair larger than the current damage never leaves a negative damage
        // value.
        s.setDamageValue(Math.max(0, s.getDamageValue() - troca[1]));
        if (acabou) c.getLevel().playSound(null, c.getBlockPos(), net.minecraft.sounds.SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 0.8f);
        c.sinalizarUso(false);
        sinalReparo(p);
    }

    /** Sinal do reparo: brasa azul e chama de alma na mão, com som baixo. */
    static void sinalReparo(ServerPlayer p) {
        Vec3 mao = maoPrincipal(p);              // partícula na mão
        p.serverLevel().sendParticles(ParticulasArsenal.brasa(0x7FE8FF, 0.8f), mao.x, mao.y, mao.z, 4, 0.12, 0.2, 0.12, 0.01);
        p.serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                mao.x, mao.y, mao.z, 2, 0.1, 0.15, 0.1, 0.01);
        if (ArsenalVisualLogica.somDoReparo(p.level().getGameTime()))
            SonsArsenal.tocarSo(p, SonsArsenal.REPARO_ALMAS, 0.35f, 1f);
    }

    /** Posição aproximada da mão principal, pelo giro do corpo e o braço dominante. */
    static Vec3 maoPrincipal(Player p) {
        double yaw = Math.toRadians(p.yBodyRot);
        Vec3 frente = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 direita = new Vec3(-frente.z, 0, frente.x);
        double lado = p.getMainArm() == net.minecraft.world.entity.HumanoidArm.RIGHT ? 1 : -1;
        return p.position().add(direita.scale(0.38 * lado))
                .add(frente.scale(0.30))
                .add(0, p.getBbHeight() * 0.48, 0);
    }

    /** Só reanima a mão ao trocar de slot ou de item; mudanças nos componentes (reparo, contagem)
     *  não interrompem a carga. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack antes, ItemStack depois, boolean trocouSlot) {
        // Returning false when only components changed keeps a charging use from being interrupted
        // by a repair or count update.
        return trocouSlot || antes.getItem() != depois.getItem();
    }

    /** Uso longo: o tempo segurado serve de medidor da carga do estilhaço. */
    @Override
    public int getUseDuration(ItemStack s, LivingEntity quem) {
        // 72000 ticks is far longer than any charge, so the use only ends when the player releases
        // it.
        return 72000;
    }

    /** Agachado, o clique num cofre usa o bloco em vez da espada. */
    @Override
    public boolean doesSneakBypassUse(ItemStack s, net.minecraft.world.level.LevelReader nivel,
                                      net.minecraft.core.BlockPos pos, Player p) {
        return nivel.getBlockState(pos).getBlock() instanceof CofreArmasBlock;
    }

    /** Pose de lança durante a carga. */
    @Override
    public net.minecraft.world.item.UseAnim getUseAnimation(ItemStack s) {
        return net.minecraft.world.item.UseAnim.SPEAR;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level mundo, Player p, InteractionHand mao) {
        ItemStack s = p.getItemInHand(mao);
        if (p.getCooldowns().isOnCooldown(this))
            return InteractionResultHolder.fail(s);
        // SHIFT com cofre espiritual vinculado carrega o estilhaço; o cofre é conferido ao soltar
        if (p.isShiftKeyDown() && ArsenalUtil.vinculo(s, false) != null && nivel > 0) {
            p.startUsingItem(mao);
            return InteractionResultHolder.consume(s);
        }
        // Reached also when shift is held but there is no spirit link or the level is 0, so such
        // swords fall through to the normal short use.
        if (elemento == ArsenalLogica.Elemento.NENHUM)  // sem elemento não há habilidade ativa
            return InteractionResultHolder.pass(s);
        if (!mundo.isClientSide && p instanceof ServerPlayer sp) {
            EventosArsenal.habilidadeDaEspada(sp, s, this);
            projetar(sp, s, this);
            // The cooldown is set on the server after the ability runs, even if projetar opened no
            // portal.
            p.getCooldowns().addCooldown(this, ArsenalLogica.recargaEspada(elemento, nivel));
        }
        return InteractionResultHolder.sidedSuccess(s, mundo.isClientSide);
    }

    /** Carga do estilhaço: no cliente, runas convergindo e faíscas ao completar; no servidor, um som
     *  avisa que está carregado (30 ticks). */
    @Override
    public void onUseTick(Level mundo, LivingEntity quem, ItemStack s, int restante) {
        // Elapsed ticks of charge: the use counter counts down from getUseDuration.
        int usado = getUseDuration(s, quem) - restante;
        if (mundo.isClientSide) {
            // runas orbitando até 30 ticks, depois um anel de faíscas
            Vec3 m = quem.getEyePosition().add(0, 1.2, 0).add(quem.getLookAngle().scale(-0.6));
            int[] pal = ArsenalVisualLogica.paleta(elemento);
            if (usado < ArsenalLogica.CARGA_ESTILHACO) {
                // The orbit radius shrinks linearly from 1.9 at tick 0 to 0.3 at tick 30 while the
                // angle advances 0.7 rad per tick; the two runes sit half a turn apart.
                double r = 1.6 * (1 - usado / 30.0) + 0.3, a = usado * 0.7;
                for (int i = 0; i < 2; i++) {
                    double b = a + i * Math.PI;
                    double x = m.x + Math.cos(b) * r, z = m.z + Math.sin(b) * r;
                    mundo.addParticle(ParticulasArsenal.runa(pal[1], 1.1f), x, m.y, z,
                            (m.x - x) * 0.1, 0, (m.z - z) * 0.1);
                }
            } else if (usado == ArsenalLogica.CARGA_ESTILHACO) {
                for (int i = 0; i < 16; i++) {
                    // 16 sparks spaced π/8 apart cover the full circle.
                    double b = i * Math.PI / 8;
                    mundo.addParticle(ParticulasArsenal.faisca(pal[0], 1.3f), m.x, m.y, m.z,
                            Math.cos(b) * 0.3, 0.05, Math.sin(b) * 0.3);
                }
            }
            return;
        }
        if (usado == ArsenalLogica.CARGA_ESTILHACO)   // carregado
            SonsArsenal.tocar(mundo, quem.getX(), quem.getY() + 1.6, quem.getZ(),
                    SonsArsenal.ESTILHACO_CARREGADO, 0.8f, 1f);
    }

    @Override
    public void releaseUsing(ItemStack s, Level mundo, LivingEntity quem, int restante) {
        int usado = getUseDuration(s, quem) - restante;
        // Releases before 30 ticks of charge fire nothing and set no cooldown.
        if (mundo.isClientSide || !(quem instanceof ServerPlayer p) || usado < ArsenalLogica.CARGA_ESTILHACO) return;
        if (estilhacoEspiritual(p, s, this))
            p.getCooldowns().addCooldown(this, ArsenalLogica.recargaEspada(elemento, nivel) * 2);
    }

    /** Cofre espiritual pra uma ação (portal ou estilhaço), carregando o chunk se preciso. Sem cofre
     *  válido, avisa o motivo (sem cofre ou cofre de outro dono) e atualiza o cache do tooltip. */
    @Nullable
    private static CofreArmasBlockEntity cofreParaAcao(ServerPlayer p, ItemStack espada) {
        var l = ligacao(p.getServer(), ArsenalUtil.vinculo(espada, false), false, p.getUUID(), true);
        if (l.estado() == Estado.OK) return l.cofre();
        p.displayClientMessage(Component.translatable(l.estado() == Estado.DE_OUTRO
                ? "selrivio.espada_astral.cofre_de_outro"
                : "selrivio.espada_astral.sem_cofre").withStyle(ChatFormatting.GRAY), true);
        // Refreshes the tooltip cache right away so the state that caused the message is visible
        // without waiting for the next update.
        atualizarContagem(espada, p.getServer(), p.getUUID());
        return null;
    }

    /** O PORTAL (uso curto): abre até N espadas espirituais atrás do jogador, uma por espada do cofre,
     *  das mais valiosas primeiro. Cada uma gasta durabilidade da doadora; a que quebra sai do cofre.
     *  Só abre com um alvo na mira. */
    public static void projetar(ServerPlayer p, ItemStack espada, EspadaAstralItem item) {
        int n = ArsenalLogica.portais(item.nivel);
        if (n <= 0 || ArsenalUtil.vinculo(espada, false) == null) return;
        // Checked before resolving the vault so that an aim with no target neither loads the
        // vault's chunk nor spends durability.
        if (!ArsenalCombate.haAlvoNaMira(p, ArsenalLogica.ALCANCE_PROJECAO, ArsenalLogica.CONE_PROJECAO)) return;
        var c = cofreParaAcao(p, espada);
        if (c == null) return;
        var espacos = c.espacosPorValor();     // índices dos espaços, do mais valioso
        if (espacos.isEmpty()) {
            p.displayClientMessage(Component.translatable("selrivio.espada_astral.cofre_vazio")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        var level = p.serverLevel();
        int abertos = 0;
        // até N portais; com poucas espadas no cofre, elas se repetem
        for (int i = 0; i < n && !espacos.isEmpty(); i++) {
            // With fewer usable slots than portals, indices wrap around: 3 slots and 5 portals use
            // slots 0,1,2,0,1 in value order.
            int slot = espacos.get(i % espacos.size());
            ItemStack doadora = c.inventario.getStackInSlot(slot).copy();
            // Skipped iterations still count towards N, so an empty slot means one fewer portal.
            if (doadora.isEmpty()) continue;
            // Copied before spending so the entity shows the sword as it was before this portal's
            // cost.
            ItemStack visual = doadora.copy();   // a entidade mostra o item real
            // Damage is computed from the donor before its durability is spent.
            float dano = ArsenalLogica.danoEspiritual(ArsenalUtil.ataque(doadora), item.elemento, item.nivel);
            int custo = ArsenalLogica.custoPortal(doadora.getMaxDamage());
            boolean acabou = ArsenalUtil.gastar(doadora, custo);
            c.inventario.setStackInSlot(slot, acabou ? ItemStack.EMPTY : doadora);
            // Cast to Integer so the list removes the value `slot`, not the element at index
            // `slot`; a broken donor is not reused for the remaining portals.
            if (acabou) espacos.remove((Integer) slot);
            Vec3 onde = posicaoDoPortal(p, i, n);
            var e = EspadaEspiritualEntity.criar(level, p, onde, item.elemento, dano, ArsenalLogica.ESPERA_PORTAL + i * ArsenalLogica.ESPACO_ENTRE_PORTAIS, false, visual);
            level.addFreshEntity(e);
            // o anel do portal fica atrás da espada, virado pra onde ela olha
            ArsenalCombate.anelDePortal(level, onde.subtract(e.frente().scale(0.5)), e.frente(),
                    0.8, item.elemento);
            abertos++;
        }
        if (abertos > 0) {   // o tom sobe com o número de portais abertos
            SonsArsenal.tocar(level, p.getX(), p.getY() + 1.6, p.getZ(),
                    SonsArsenal.PORTAL_ABRE, 1f, 0.75f + 0.08f * abertos);
            c.sinalizarUso(true);
            atualizarContagem(espada, p.getServer(), p.getUUID());
        }
    }

    /** Onde o i-ésimo portal abre, em coordenadas locais ao jogador. */
    static Vec3 posicaoDoPortal(Player p, int i, int n) {
        // locais: [lateral, altura relativa, recuo]
        double[] r = ArsenalLogica.posicaoPortal(i, n);
        // frente horizontal: olhar pra cima não levanta os portais
        double yaw = Math.toRadians(p.getYRot());
        // Built from the head yaw alone with y = 0, so the portals stay level regardless of pitch.
        Vec3 frente = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        // Perpendicular to the forward vector in the horizontal plane.
        Vec3 direita = new Vec3(-frente.z, 0, frente.x);
        return p.position().add(direita.scale(r[0]))
                .add(0, p.getBbHeight() * 0.85 + r[1] - 0.6, 0)
                .add(frente.scale(-r[2]));
    }

    /** Dano do estilhaço disparado com esta doadora. */
    static float danoEstilhaco(ItemStack doadora, EspadaAstralItem item) {
        return ArsenalLogica.danoEstilhaco(ArsenalUtil.ataque(doadora),
                ArsenalUtil.somaEncantamentos(doadora),
                ArsenalUtil.restante(doadora), item.elemento, item.nivel);
    }

    /** Dano previsto com a doadora mais forte do cofre; 0 se não houver nenhuma. */
    static float previsaoEstilhaco(CofreArmasBlockEntity c, EspadaAstralItem item) {
        int slot = c.espacoMaisForte(s -> danoEstilhaco(s, item));
        // The chosen slot is re-read to compute the damage; a negative slot means no usable sword.
        return slot < 0 ? 0 : danoEstilhaco(c.inventario.getStackInSlot(slot), item);
    }

    /** O ESTILHAÇO ESPIRITUAL (shift segurado): a espada mais forte do cofre vira um tiro único e
     *  grande; a doadora sai do cofre. Retorna true se o tiro partiu. */
    public static boolean estilhacoEspiritual(ServerPlayer p, ItemStack espada, EspadaAstralItem item) {
        var c = cofreParaAcao(p, espada);
        if (c == null) return false;
        int slot = c.espacoMaisForte(s -> danoEstilhaco(s, item));
        if (slot < 0) {
            p.displayClientMessage(Component.translatable("selrivio.espada_astral.cofre_vazio")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        ItemStack doadora = c.inventario.getStackInSlot(slot);
        // a entidade mostra o item real
        float dano = danoEstilhaco(doadora, item);
        ItemStack visual = doadora.copy();
        // a doadora é consumida inteira
        c.inventario.setStackInSlot(slot, ItemStack.EMPTY);
        c.sinalizarUso(true);
        var level = p.serverLevel();
        // Same spot above and behind the head that the client charge effect uses, so the shot
        // leaves where the runes converged.
        Vec3 onde = p.getEyePosition().add(0, 1.2, 0).add(p.getLookAngle().scale(-0.6));
        var e = EspadaEspiritualEntity.criar(level, p, onde, item.elemento, dano, 6, true, visual);
        level.addFreshEntity(e);
        ArsenalCombate.anelDePortal(level, onde.subtract(e.frente().scale(1.4)), e.frente(), 1.8, item.elemento);
        int[] pal = ArsenalVisualLogica.paleta(item.elemento);
        level.sendParticles(ParticulasArsenal.runa(pal[1], 1.6f), onde.x, onde.y, onde.z, 20, 0.8, 0.8, 0.8, 0.02);
        SonsArsenal.tocar(level, p.getX(), p.getY() + 1.6, p.getZ(),
                SonsArsenal.PORTAL_ABRE, 1.3f, 0.55f);
        atualizarContagem(espada, p.getServer(), p.getUUID());
        return true;
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> dica, TooltipFlag flag) {
        if (elemento != ArsenalLogica.Elemento.NENHUM) {
            dica.add(Component.translatable("selrivio.espada_astral.passiva." + elemento.id)
                    .withStyle(ChatFormatting.GRAY));
            dica.add(Component.translatable("selrivio.espada_astral.ativa." + elemento.id)
                    .withStyle(ChatFormatting.DARK_AQUA));
            dica.add(Component.translatable("selrivio.espada_astral.portais", ArsenalLogica.portais(nivel))
                    .withStyle(ChatFormatting.DARK_PURPLE));
        } else {
            dica.add(Component.translatable("selrivio.espada_astral.aprendiz").withStyle(ChatFormatting.GRAY));
        }
        // dois vínculos: almas (as ferramentas desse cofre reparam esta) e espiritual (as espadas do
        // portal e do estilhaço). Cada linha mostra o estado quando não há contagem.
        var cont = s.get(ModArsenal.CONTAGEM_COFRES.get());
        var dono = ArsenalUtil.donoDoVinculo(s);  // só mostra a contagem pra quem é dono do vínculo
        // With no recorded owner every viewer sees the counts; otherwise only the local player
        // matching that owner does.
        boolean meu = dono == null || dono.equals(ArsenalUtil.jogadorLocal());
        var almas = ArsenalUtil.vinculo(s, true);
        var esp = ArsenalUtil.vinculo(s, false);
        linhaVinculo(dica, almas, "almas", cont == null ? ArsenalLogica.CONTAGEM_DESCONHECIDA : cont.ferramentas(), ChatFormatting.GOLD, meu);
        linhaVinculo(dica, esp, "espiritual", cont == null ? ArsenalLogica.CONTAGEM_DESCONHECIDA : cont.espadas(), ChatFormatting.AQUA, meu);
        // previsão do estilhaço, sem abrir o cofre
        if (esp != null && meu && cont != null && cont.estilhaco() > 0 && nivel > 0)
            dica.add(Component.translatable("selrivio.espada_astral.estilhaco_previsto",
                    cont.estilhaco()).withStyle(ChatFormatting.DARK_PURPLE));
        dica.add(Component.translatable(almas == null && esp == null ? "selrivio.espada_astral.como_vincular"
                : "selrivio.espada_astral.como_desligar").withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Linha do tooltip de um vínculo, conforme o estado: nenhum, quebrado, de outro dono ou a
     *  posição do cofre com a contagem ("?" se desconhecida). */
    private static void linhaVinculo(List<Component> dica, @Nullable GlobalPos gp, String qual,
                                     int n, ChatFormatting cor, boolean meu) {
        String chave = "selrivio.espada_astral.vinculo_" + qual;
        if (gp == null) {
            dica.add(Component.translatable(chave + ".nenhum").withStyle(ChatFormatting.DARK_GRAY));
        } else if (meu && n != ArsenalLogica.CONTAGEM_DE_OUTRO) {
            if (n == ArsenalLogica.CONTAGEM_VINCULO_QUEBRADO)
                dica.add(Component.translatable(chave + ".quebrado").withStyle(ChatFormatting.RED));
            else {
                var p = gp.pos();
                dica.add(Component.translatable(chave, p.getX(), p.getY(), p.getZ(),
                        n < 0 ? Component.literal("?") : Component.literal(String.valueOf(n))).withStyle(cor));
            }
        } else {
            dica.add(Component.translatable(chave + ".outro").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
