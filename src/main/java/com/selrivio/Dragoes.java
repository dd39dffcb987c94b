package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * O vínculo com os dragões: lê em que lugar do corpo do jogador a mochila do seu dragão
 * está, invoca o companheiro e o recolhe de volta. A custódia da mochila é trocada ao
 * invocar e ao recolher.
 */
public final class Dragoes {

    private Dragoes() {}

    /** Onde uma mochila está: {@code lugar} é a chave para devolvê-la depois
     * ({@code curios:<slot>:<indice>}, {@code peito}, {@code inv:<i>} ou {@code mao2}). */
    public record Mochila(ItemStack stack, String lugar, boolean vestida, boolean visivel) {}

    /** Toda mochila de dragão do jogador, na ordem: Curios, peito, inventário e mão secundária. */
    public static List<Mochila> mochilas(Player p) {
        List<Mochila> l = new ArrayList<>();
        // Only stacks that carry a dragon id count. Empty dragon backpacks are ignored in every
        // place.
        for (CuriosCompat.Vestido v : CuriosCompat.procurar(p, s -> s.getItem() instanceof MochilaDragaoItem)) {
            if (MochilaDragaoItem.id(v.stack()) != null) l.add(new Mochila(v.stack(),
                    "curios:" + v.slot() + ":" + v.indice(), true, v.visivel()));
        }
        ItemStack peito = p.getItemBySlot(EquipmentSlot.CHEST);
        if (peito.getItem() instanceof MochilaDragaoItem && MochilaDragaoItem.id(peito) != null)
            l.add(new Mochila(peito, "peito", true, true));
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack s = inv.items.get(i);
            if (s.getItem() instanceof MochilaDragaoItem && MochilaDragaoItem.id(s) != null)
                l.add(new Mochila(s, "inv:" + i, false, false));
        }
        ItemStack mao2 = p.getOffhandItem();
        if (mao2.getItem() instanceof MochilaDragaoItem && MochilaDragaoItem.id(mao2) != null)
            l.add(new Mochila(mao2, "mao2", false, false));
        return l;
    }

    /** Mochila "favorita": a primeira encontrada por {@link #mochilas}. */
    @Nullable
    public static Mochila mochilaAtiva(Player p) {
        List<Mochila> l = mochilas(p);
        // The first one in mochilas order wins, so a worn Curios backpack beats the chest, the
        // inventory and the off-hand.
        return l.isEmpty() ? null : l.get(0);
    }

    /** A primeira mochila vestida e visível. */
    @Nullable
    public static Mochila mochilaVestida(Player p) {
        for (Mochila m : mochilas(p)) if (m.vestida() && m.visivel()) return m;
        return null;
    }

    @Nullable
    public static Mochila mochilaDe(Player p, UUID id) {
        for (Mochila m : mochilas(p)) if (id.equals(MochilaDragaoItem.id(m.stack()))) return m;
        return null;
    }

    @Nullable
    public static DadosDragao dados(MinecraftServer s, @Nullable UUID id) {
        return id == null ? null : DragoesSalvos.de(s).obter(id);
    }

    /** A entidade companheira daquele dragão, se ele está no mundo. */
    @Nullable
    public static DragaoCompanheiroEntity entidade(MinecraftServer s, DadosDragao d) {
        // Only form 2 with a stored UUID is searched for, and it is searched in every level of the
        // server.
        if (d.forma != DadosDragao.FORMA_DRAGAO || d.entidade == null) return null;
        for (ServerLevel l : s.getAllLevels()) {
            if (l.getEntity(d.entidade) instanceof DragaoCompanheiroEntity e && e.isAlive()) return e;
        }
        return null;
    }

    public static final double ALCANCE_DRAGAO = 48.0;
    public static final int TICKS_JATO_OMBRO = 6;

    /** Os dragões do jogador que estão soltos no mundo, em forma de dragão. */
    public static List<DadosDragao> dragoesNoMundo(ServerPlayer p) {
        List<DadosDragao> l = new ArrayList<>();
        for (DadosDragao d : DragoesSalvos.de(p.server).doDono(p.getUUID())) {
            if (d.forma == DadosDragao.FORMA_DRAGAO) l.add(d);
        }
        return l;
    }

    /** O dragão favorito do jogador: o da mochila ativa, ou, se não houver nenhuma, o do
     * mundo mais perto. */
    @Nullable
    public static DadosDragao dragaoAtivo(ServerPlayer p) {
        Mochila m = mochilaAtiva(p);
        // A backpack always wins over dragons in the world, even one far from the player. garantir
        // is given the server and the owner's UUID for that stack.
        if (m != null) return MochilaDragaoItem.garantir(m.stack(), p.server, p.getUUID());
        List<DadosDragao> mundo = dragoesNoMundo(p);
        DadosDragao melhor = null;
        double dist = Double.MAX_VALUE;
        for (DadosDragao d : mundo) {
            DragaoCompanheiroEntity e = entidade(p.server, d);
            // A dragon in another level, or with no live entity, gets a distance of MAX_VALUE / 2.
            // It is kept only when nothing nearer exists, and a dragon that is actually close
            // always wins.
            double dd = e != null && e.level() == p.level() ? e.distanceToSqr(p) : Double.MAX_VALUE / 2;
            // Ties keep the first one found, so the order from doDono decides between equals.
            if (melhor == null || dd < dist) { melhor = d; dist = dd; }
        }
        return melhor;
    }

    /** Os terminais guardados pelos dragões do jogador: os das mochilas e os dos dragões
     * no mundo, no mesmo nível, a até 48 blocos. */
    public static List<ItemStack> terminais(ServerPlayer p) {
        List<ItemStack> l = new ArrayList<>();
        for (Mochila m : mochilas(p)) {
            DadosDragao d = MochilaDragaoItem.dados(m.stack(), p.server);
            if (d != null && !d.terminalGuardado().isEmpty()) l.add(d.terminalGuardado());
        }
        for (DadosDragao d : dragoesNoMundo(p)) {
            if (d.terminalGuardado().isEmpty()) continue;
            DragaoCompanheiroEntity e = entidade(p.server, d);
            // 48 * 48 is ALCANCE_DRAGAO squared, the same 48-block range as in the docs.
            if (e != null && e.level() == p.level() && e.distanceToSqr(p) <= ALCANCE_DRAGAO * ALCANCE_DRAGAO) {
                l.add(d.terminalGuardado());
            }
        }
        return l;
    }

    /** Uma mochila nova exibindo o estado do dragão. */
    public static ItemStack novaMochila(DadosDragao d) {
        ItemStack s = new ItemStack(ModItems.MOCHILA_DRAGAO.get());
        MochilaDragaoItem.atualizarVisual(s, d);
        return s;
    }

    /** Tira a mochila de onde está e devolve o lugar — a chamada {@link #devolver} a
     * recoloca lá se algo der errado antes do dragão se formar. */
    @Nullable
    public static String removerMochila(ServerPlayer p, UUID id) {
        Mochila m = mochilaDe(p, id);
        if (m == null) return null;
        tirarDe(p, m.lugar());
        return m.lugar();
    }

    private static void tirarDe(ServerPlayer p, String lugar) {
        if (lugar.startsWith("curios:")) {
            // The key is "curios:<slot>:<indice>", so partes[1] is the slot name and partes[2] the
            // index. A slot name containing ':' would shift the parts.
            String[] partes = lugar.split(":");
            CuriosCompat.colocar(p, partes[1], Integer.parseInt(partes[2]), ItemStack.EMPTY);
        } else if (lugar.equals("peito")) {
            p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        } else if (lugar.equals("mao2")) {
            p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        } else if (lugar.startsWith("inv:")) {
            // The index after "inv:" is the one recorded by mochilas. The main inventory may have
            // changed since, so it must still be in range.
            p.getInventory().items.set(Integer.parseInt(lugar.substring(4)), ItemStack.EMPTY);
        }
        // This sends the emptied slot to the client straight away.
        p.inventoryMenu.broadcastChanges();
    }

    /** A quem algo possa ser devolvido: vivo, no mundo e conectado. */
    public static boolean podeReceber(@Nullable ServerPlayer p) {
        return p != null && p.isAlive() && !p.isRemoved() && !p.hasDisconnected();
    }

    /** Larga uma mochila no chão da posição informada, sem prazo para sumir, pronta para
     * ser apanhada e nunca abaixo do fundo do mundo. */
    public static void largar(Level nivel, double x, double y, double z, ItemStack mochila) {
        // The drop height is clamped to two blocks above the minimum build height, so a backpack
        // from the void is not lost.
        ItemEntity item = new ItemEntity(nivel, x, Math.max(y, nivel.getMinBuildHeight() + 2.0), z, mochila);
        // With no despawn timer and no pickup delay, a dropped dragon backpack stays until someone
        // picks it up.
        item.setUnlimitedLifetime();
        item.setNoPickUpDelay();
        nivel.addFreshEntity(item);
    }

    /** Devolve a mochila ao lugar de origem; se ele estiver ocupado, tenta outro slot do
     * Curios, o peitoral, o inventário e, por fim, o chão aos pés do dono. */
    public static void devolver(ServerPlayer p, ItemStack mochila, String lugar) {
        // An owner who is dead, removed or disconnected gets the backpack dropped where they
        // stand. Nothing is put into their inventory.
        if (!podeReceber(p)) {
            largar(p.level(), p.getX(), p.getY(), p.getZ(), mochila);
            return;
        }
        if (lugar.startsWith("curios:")) {
            String[] partes = lugar.split(":");
            // The original Curios slot counts as free only when nothing at all is worn at that
            // slot name and index.
            boolean livre = CuriosCompat.procurar(p, s -> true).stream()
                    .noneMatch(v -> v.slot().equals(partes[1]) && v.indice() == Integer.parseInt(partes[2]));
            // vestirNoPrimeiroLivre is handed the slot name, not the index. The backpack may land
            // at another index of the same slot type.
            if (livre && CuriosCompat.vestirNoPrimeiroLivre(p, mochila, partes[1]) != null) return;
        }
        if (lugar.equals("peito") && p.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
            p.setItemSlot(EquipmentSlot.CHEST, mochila);
            return;
        }
        // O lugar original pode estar ocupado: outro slot Curios, o peitoral vazio ou o
        // inventário vêm antes do chão, que é só o último recurso.
        if (lugar.isEmpty() || lugar.startsWith("curios:") || lugar.equals("peito")) {
            if (CuriosCompat.vestirNoPrimeiroLivre(p, mochila, "back", "terminal") != null) return;
            if (p.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
                p.setItemSlot(EquipmentSlot.CHEST, mochila);
                return;
            }
        }
        // The inventory is tried only when there is a free slot. Anything add does not take falls
        // through to the ground.
        if (p.getInventory().getFreeSlot() >= 0 && p.getInventory().add(mochila)) return;
        largar(p.level(), p.getX(), p.getY(), p.getZ(), mochila);
    }

    // --- transição de forma -------------------------------------------------

    /** O tick atual do servidor (0 sem servidor). */
    private static long agora() {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        // Without a running server the tick is 0. Any transicaoAte in the future then still counts
        // as in transition.
        return s == null ? 0L : s.getTickCount();
    }

    public static boolean emTransicao(DadosDragao d) { return d.transicaoAte > agora(); }

    public static void marcarTransicao(DadosDragao d, int ticks) {
        d.transicaoAte = agora() + ticks;
    }

    /** Encerra já uma transição ainda em curso. */
    public static void fimTransicao(DadosDragao d) {
        // Only moves the end back when it is still ahead. A finished transition keeps its old
        // value.
        if (d.transicaoAte > agora()) d.transicaoAte = agora();
    }

    /** Se a partida do companheiro pode ser animada: mesmo nível, até 16 blocos do dono,
     * dono sem montaria, sem voo de élitros e fora do modo espectador, dragão vivo e não
     * fantasma. */
    public static boolean podeTerCena(ServerPlayer p, DragaoCompanheiroEntity e) {
        return e.level() == p.level()
                && e.distanceToSqr(p) <= 16.0 * 16.0
                && !p.isPassenger() && !p.isFallFlying() && !p.isSpectator()
                && !e.fantasma() && e.isAlive();
    }

    // --- invocar --------------------------------------------------------------

    /** Invoca o companheiro, escolhendo a origem visual pela forma e pelo lugar da mochila. */
    public static boolean invocar(ServerPlayer p, DadosDragao d, @Nullable Vec3 onde) {
        return invocar(p, d, onde, 0);
    }

    /**
     * Invoca o companheiro com a origem visual dada (1 costas, 2 ombro, 3 mão); com 0 a
     * origem é escolhida aqui.
     */
    public static boolean invocar(ServerPlayer p, DadosDragao d, @Nullable Vec3 onde,
            int origemVisual) {
        // A dragon still in a form transition cannot be invoked again; this keeps a second call
        // from starting a second transition.
        if (emTransicao(d)) return false;
        if (!d.acordado()) { avisarExausto(p, d); return false; }
        // Se ainda há uma entidade viva deste dragão, não se invoca outra.
        if (d.forma == DadosDragao.FORMA_DRAGAO && entidade(p.server, d) != null) return false;
        int formaAntes = d.forma;
        // The backpack is taken from the player before the entity is created. If creation fails
        // below, a fresh backpack is rebuilt from the data and returned to the same place, so the
        // dragon is never lost.
        String lugar = removerMochila(p, d.id);
        // Without a backpack the call only goes on when the data says the dragon is already in
        // dragon form (2). That case is reached when the old entity is gone but the data was never
        // reset.
        if (lugar == null && d.forma != DadosDragao.FORMA_DRAGAO) return false;
        d.dono = p.getUUID();
        ServerLevel nivel = p.serverLevel();
        DragaoCompanheiroEntity e = ModEntities.DRAGAO_COMPANHEIRO.get().create(nivel);
        if (e == null) {
            if (lugar != null) devolver(p, novaMochila(d), lugar);
            return false;
        }
        // Sem origem dada: do ombro se estava no ombro, das costas se a mochila estava
        // vestida, senão lançado da mão.
        if (origemVisual == 0) {
            // Only the chest and Curios places count as worn. Inventory and off-hand backpacks
            // launch from the hand.
            boolean vestida = lugar != null
                    && (lugar.equals("peito") || lugar.startsWith("curios:"));
            // The saved form is read from formaAntes because d.forma is overwritten with 2 further
            // down.
            origemVisual = formaAntes == DadosDragao.FORMA_OMBRO ? 2
                    : vestida ? 1 : 3;
        }
        Vec3 pos = onde != null ? onde : posicaoAoLado(p);
        float yaw = yawParaDono(pos, p);
        e.moveTo(pos.x, pos.y, pos.z, yaw, 0);
        e.setYBodyRot(yaw);
        e.setYHeadRot(yaw);
        e.tame(p);
        e.ligarA(d);
        e.iniciarSurgir((byte) origemVisual, p);
        // The previous place is kept when no backpack was removed, so recolherDados can still send
        // the backpack back where it came from.
        d.lugar = lugar != null ? lugar : d.lugar;
        d.forma = DadosDragao.FORMA_DRAGAO;
        d.entidade = e.getUUID();
        d.marcar();
        // The transition length depends on the visual origin, so it must be marked after
        // origemVisual is settled.
        marcarTransicao(d, TransicaoDragao.duracao((byte) origemVisual));

        // The entity joins the level only after position, rotation, owner, data link and
        // appearance animation are all set. It never shows up half-configured.
        nivel.addFreshEntity(e);
        // Cada origem tem o seu som: saindo da mochila nas costas, levantando do ombro ou
        // lançado da mão.
        switch (origemVisual) {
            case 2 -> SonsDragao.tocar(nivel,
                    TransicaoDragao.ombro(p, 1.0F), SonsDragao.BATER_ASAS, 0.5F, 1.7F);
            case 1 -> {
                Vec3 c = TransicaoDragao.costas(p, 1.0F);
                SonsDragao.tocar(nivel, c, SonsDragao.BOLSA_SAI, 0.5F, 1.3F);
                SonsDragao.tocar(nivel, c, SonsDragao.BATER_ASAS, 0.4F, 1.8F);
            }
            default -> {
                SonsDragao.tocar(nivel, TransicaoDragao.mao(p, 1.0F),
                        SonsDragao.LANCAR, 0.5F, 0.8F);
                p.swing(InteractionHand.MAIN_HAND, true);
            }
        }
        return true;
    }

    /** O yaw com que o companheiro nasce, virado para o ponto logo à frente do dono. */
    public static float yawParaDono(Vec3 pos, Player p) {
        Vec3 frente = Vec3.directionFromRotation(0f, p.getYRot()).scale(0.8D);
        Vec3 alvo = p.position().add(frente.x, 0.0D, frente.z);
        double dx = alvo.x - pos.x;
        double dz = alvo.z - pos.z;
        // Rente demais ao ponto à frente, ou longe do dono, mira o próprio dono.
        if ((dx * dx) + (dz * dz) < 0.25D || pos.distanceToSqr(p.position()) > 6.25D) {
            dx = p.getX() - pos.x;
            dz = p.getZ() - pos.z;
        }
        // This turns atan2 into Minecraft yaw, where 0 faces +Z. For dx = 0, dz = 1, atan2 gives
        // 90 degrees, minus 90 gives yaw 0.
        return (float) (Mth.atan2(dz, dx) * (180.0F / (float) Math.PI)) - 90f;
    }

    private static Vec3 posicaoAoLado(ServerPlayer p) {
        // This is a point 1.6 blocks to the side of the player's facing, using horizontal rotation
        // only.
        Vec3 lado = Vec3.directionFromRotation(0f, p.getYRot() - 90f).scale(1.6);
        BlockPos b = BlockPos.containing(
                p.getX() + lado.x, p.getY(), p.getZ() + lado.z);
        // Se o bloco ao lado do jogador tem colisão, o dragão nasce na posição dele.
        if (!p.level().getBlockState(b).getCollisionShape(p.level(), b).isEmpty()) return p.position();
        // It stands at the bottom centre of that block, at the player's own block height.
        return Vec3.atBottomCenterOf(b);
    }

    // --- recolher -------------------------------------------------------------

    /** Recolhe a entidade para mochila ou ombro. Com cena, o companheiro anima a partida;
     * senão some na hora, com partículas e som. */
    public static void recolher(ServerPlayer p, DadosDragao d, int forma) {
        DragaoCompanheiroEntity e = entidade(p.server, d);
        // Whether the scene can play is decided before recolherDados changes the data.
        boolean cena = e != null && podeTerCena(p, e);
        // The data is saved and the backpack returned even when the entity no longer exists.
        recolherDados(p, d, forma, e);
        if (e == null) return;
        if (cena) {
            // The departure scene reserves 42 ticks of transition, during which form changes are
            // refused.
            marcarTransicao(d, 42);
            e.iniciarPartida(p, d.forma);
            SonsDragao.tocar(e.level(), e.position(), SonsDragao.CHILREIO);
        } else {
            if (e.level() instanceof ServerLevel l) {
                l.sendParticles(ParticleTypes.PORTAL, e.getX(), e.getY() + 0.4, e.getZ(), 30,
                        0.3, 0.3, 0.3, 0.3);
                l.playSound(null, e.getX(), e.getY(), e.getZ(),
                        SoundEvents.ENDER_DRAGON_FLAP, SoundSource.NEUTRAL, 0.5F, 1.9F);
            }
            e.discard();
        }
    }

    /** Grava o estado do dragão recolhido e devolve a mochila ao dono, ou a larga onde a
     * entidade estava. Sem dono nem entidade, não faz nada e retorna false. */
    public static boolean recolherDados(@Nullable ServerPlayer p, DadosDragao d, int forma,
                                        @Nullable DragaoCompanheiroEntity e) {
        // With neither player nor entity there is nowhere to return or drop the backpack, so the
        // data is left as it was.
        if (p == null && e == null) return false;
        if (e != null) d.vida = e.getHealth();
        // Shoulder form (1) is kept only for an awake dragon. Every other request, and any tired
        // dragon, becomes backpack (0).
        d.forma = forma == DadosDragao.FORMA_OMBRO && d.acordado()
                ? DadosDragao.FORMA_OMBRO : DadosDragao.FORMA_MOCHILA;
        d.entidade = null;
        d.marcar();
        ItemStack mochila = novaMochila(d);
        // Mantém o nome que o jogador deu ao dragão ao recolhê-lo.
        if (e != null && e.hasCustomName()) mochila.set(DataComponents.CUSTOM_NAME, e.getCustomName());
        // The owner gets it back at the place saved at invocation. Without an owner it drops where
        // the entity stood.
        if (p != null) devolver(p, mochila, d.lugar);
        else largar(e.level(), e.getX(), e.getY(), e.getZ(), mochila);
        return true;
    }

    /** Troca a forma por escolha do jogador. Entrar na forma de dragão invoca; sair dela
     * recolhe; entre mochila e ombro só o estado e o visual mudam. */
    public static void mudarForma(ServerPlayer p, DadosDragao d, int forma) {
        // This covers both the same form and any call during a transition, including key repeats.
        if (forma == d.forma || emTransicao(d)) return;
        if (forma == DadosDragao.FORMA_DRAGAO) { invocar(p, d, null); return; }
        if (d.forma == DadosDragao.FORMA_DRAGAO) { recolher(p, d, forma); return; }

        // A tired dragon cannot climb to the shoulder, but it can always drop back into the
        // backpack.
        if (forma == DadosDragao.FORMA_OMBRO && !d.acordado()) {
            avisarExausto(p, d);
            return;
        }
        d.forma = forma;
        d.marcar();
        Mochila m = mochilaDe(p, d.id);
        if (m != null) MochilaDragaoItem.atualizarVisual(m.stack(), d);
        boolean sobe = forma == DadosDragao.FORMA_OMBRO;
        // Rising to the shoulder takes 14 ticks and going back into the backpack takes 10.
        marcarTransicao(d, sobe ? 14 : 10);
        Vec3 c = TransicaoDragao.costas(p, 1.0F);
        SonsDragao.tocar(p.level(), c, SonsDragao.COURO, sobe ? 0.4F : 0.5F, sobe ? 1.4F : 1.2F,
                SoundSource.PLAYERS);
        SonsDragao.tocar(p.level(), c, SonsDragao.ASINHAS, 0.3F, 1.4F, SoundSource.PLAYERS);
    }

    /** Tecla de forma: mochila → ombro → dragão → mochila. Exausto, o dragão não sai da
     * mochila. */
    public static void ciclarForma(ServerPlayer p) {
        DadosDragao d = dragaoAtivo(p);
        if (d == null) { p.displayClientMessage(Component.translatable("selrivio.dragao.sem_dragao").withStyle(ChatFormatting.GRAY), true); return; }
        if (emTransicao(d)) return;

        // The cycle is backpack, shoulder, dragon, backpack. A tired dragon in the backpack maps
        // to itself, which the check below turns into a warning.
        int nova = switch (d.forma) {
            case DadosDragao.FORMA_MOCHILA -> d.acordado() ? DadosDragao.FORMA_OMBRO : DadosDragao.FORMA_MOCHILA;
            case DadosDragao.FORMA_OMBRO -> DadosDragao.FORMA_DRAGAO;
            default -> DadosDragao.FORMA_MOCHILA;
        };
        if (nova == d.forma) {
            avisarExausto(p, d);
            return;
        }
        mudarForma(p, d, nova);
        p.displayClientMessage(Component.translatable(
                "selrivio.dragao.forma." + nomeForma(d.forma)).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    public static String nomeForma(int forma) {
        return switch (forma) {
            case DadosDragao.FORMA_OMBRO -> "ombro";
            case DadosDragao.FORMA_DRAGAO -> "dragao";
            default -> "mochila";
        };
    }

    // --- desmaio ---------------------------------------------------------------

    /** Desmaia o dragão, com efeitos no mundo. */
    public static void desmaiar(DragaoCompanheiroEntity e, DadosDragao d) {
        desmaiar(e, d, true);
    }

    /** Marca o dragão como exausto, em mochila, e a devolve ao dono; se ele não puder
     * recebê-la, a mochila fica no chão onde o dragão caiu. Com {@code efeitos} desligado
     * não há partículas nem som. */
    public static void desmaiar(DragaoCompanheiroEntity e, DadosDragao d, boolean efeitos) {
        MinecraftServer s = e.getServer();
        if (s == null) return;
        // Health 0 and exausto together stop the dragon from coming out again until it recovers.
        d.vida = 0;
        d.exausto = true;
        d.forma = DadosDragao.FORMA_MOCHILA;
        d.entidade = null;
        d.marcar();
        ItemStack mochila = novaMochila(d);
        if (e.hasCustomName()) mochila.set(DataComponents.CUSTOM_NAME, e.getCustomName());

        if (efeitos && e.level() instanceof ServerLevel l) {
            l.sendParticles(ParticleTypes.ENCHANTED_HIT, e.getX(), e.getY() + 0.4, e.getZ(),
                    5, 0.15, 0.1, 0.15, 0.05);
            l.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY() + 0.3, e.getZ(),
                    2, 0.1, 0.05, 0.1, 0.005);
            l.playSound(null, e.getX(), e.getY(), e.getZ(),
                    SoundEvents.ENDER_DRAGON_HURT, SoundSource.NEUTRAL, 0.6F, 1.7F);
        }
        // The owner is looked up among online players only. An offline owner gets neither the
        // backpack nor the message.
        ServerPlayer dono = d.dono == null ? null : s.getPlayerList().getPlayer(d.dono);
        if (podeReceber(dono)) {
            devolver(dono, mochila, d.lugar);
            dono.sendSystemMessage(Component.translatable("selrivio.dragao.desmaiou")
                    .withStyle(ChatFormatting.RED)
                    .append(" ").append(linkGuia("dragao/alimentar")));
        } else {
            largar(e.level(), e.getX(), e.getY(), e.getZ(), mochila);
            if (dono != null) {
                dono.sendSystemMessage(Component.translatable("selrivio.dragao.desmaiou_longe",
                        (int) e.getX(), (int) e.getY(), (int) e.getZ()).withStyle(ChatFormatting.RED));
            }
        }
    }

    // --- recuperar mochilas perdidas -------------------------------------------

    /** Devolve ao dono, em mochila, todo dragão seu que não está nem numa mochila com ele
     * nem vivo no mundo. Retorna quantos voltaram. */
    public static int recuperar(ServerPlayer p) {
        int n = 0;
        for (DadosDragao d : DragoesSalvos.de(p.server).doDono(p.getUUID())) {
            // A dragon whose backpack the player is carrying is skipped.
            if (mochilaDe(p, d.id) != null) continue;
            // A dragon with a live entity in any level is skipped. Every other stored dragon of
            // this owner is rebuilt as a backpack.
            if (d.forma == DadosDragao.FORMA_DRAGAO && entidade(p.server, d) != null) continue;
            d.forma = DadosDragao.FORMA_MOCHILA;
            d.entidade = null;
            d.marcar();
            devolver(p, novaMochila(d), "");
            n++;
        }
        return n;
    }

    public static void avisarExausto(ServerPlayer p, DadosDragao d) {
        p.displayClientMessage(Component.translatable(
                "selrivio.dragao.esta_exausto", Math.round(d.vida), Math.round(d.vidaMax() / 2F))
                .withStyle(ChatFormatting.RED), true);
    }

    public static Component linkGuia(String entrada) {
        return Component.translatable("selrivio.atanor.usar.guia")
                .withStyle(st -> st.withColor(ChatFormatting.AQUA).withUnderlined(true)
                        .withClickEvent(new ClickEvent(
                                ClickEvent.Action.RUN_COMMAND,
                                "/selrivio guia " + entrada))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("selrivio.dragao.guia_dica"))));
    }

    // --- coleta -------------------------------------------------------------------

    /** Coleta os itens do chão na área; retorna quantas pilhas entraram. */
    public static int coletar(ServerLevel nivel, DadosDragao d, AABB area, @Nullable Player paraXp) {
        return coletarComPrimeiro(nivel, d, area, paraXp, null).pilhas();
    }

    /** Resultado de uma coleta: quantas pilhas entraram, onde estava o primeiro item
     * coletado e uma cópia unitária dele. */
    public record Coleta(int pilhas, @Nullable Vec3 primeiro, ItemStack item) {
        public Coleta(int pilhas, @Nullable Vec3 primeiro) { this(pilhas, primeiro, ItemStack.EMPTY); }

        @Nullable
        public Vec3 primeiro() {
            return primeiro;
        }
    }
    public static Coleta coletarComPrimeiro(ServerLevel nivel, DadosDragao d, AABB area, @Nullable Player paraXp) {
        return coletarComPrimeiro(nivel, d, area, paraXp, null);
    }

    /**
     * Coleta os itens do chão na área que passam no filtro, gastando 2 de aguix por pilha.
     * Com {@code paraXp} e armadura que cata experiência, puxa também os orbes da área.
     */
    public static Coleta coletarComPrimeiro(ServerLevel nivel, DadosDragao d, AABB area, @Nullable Player paraXp,
                                            @Nullable LivingEntity coletor) {
        // Each stack costs 2 aguix, so less than 2 stops collection before anything is searched.
        if (!d.temColeta() || !d.coletaLigada || d.aguix < 2) return new Coleta(0, null);
        int pilhas = 0;
        Vec3 primeiro = null;
        ItemStack item = ItemStack.EMPTY;
        // Algum item passou no filtro mas não coube por inteiro.
        boolean recusou = false;
        List<ItemEntity> noChao = d.coletaAceitaAlgo()
                ? nivel.getEntitiesOfClass(ItemEntity.class, area,
                it -> it.isAlive() && !it.hasPickUpDelay()) : List.of();
        // Sem espaço para nada, só confere se há itens esperando, para avisar.
        if (!d.coletaAceitaAlgo()) conferirColetaCheia(nivel, d, area);
        for (ItemEntity e : noChao) {
            ItemStack s = e.getItem();
            // Dragon backpacks are never collected, which keeps a dragon from swallowing another
            // one's backpack.
            if (s.isEmpty() || s.getItem() instanceof MochilaDragaoItem || !d.passaFiltro(s)) continue;
            // A stack that passes the filter but does not fit at all marks the collection as full
            // without touching the item.
            if (!d.coletaPodeAceitar(s)) { recusou = true; continue; }
            ItemStack resto = d.inserirColetado(s, false);
            int entrou = s.getCount() - resto.getCount();
            if (!resto.isEmpty()) recusou = true;
            if (entrou <= 0) continue;
            // Only the first stack that really went in sets the position and the one-item copy.
            if (primeiro == null) { primeiro = e.position(); item = s.copyWithCount(1); }
            // Um coletor que não é o dragão companheiro faz a animação de pegar; sem
            // coletor, partículas marcam a coleta.
            if (!(coletor instanceof DragaoCompanheiroEntity)) {
                if (coletor != null) {
                    coletor.take(e, entrou);
                } else {
                    nivel.sendParticles(ParticleTypes.REVERSE_PORTAL, e.getX(), e.getY() + 0.2, e.getZ(),
                            6, 0.1, 0.1, 0.1, 0.02);
                }
            }
            // A partly taken stack keeps its remainder on the ground.
            if (resto.isEmpty()) e.discard(); else e.setItem(resto);
            d.aguix -= 2;
            d.marcar();
            pilhas++;
            // Example: with 7 aguix, three stacks are taken and 1 aguix is left.
            if (d.aguix < 2) break;
        }
        // The full-collection warning goes out only when something was refused and the collection
        // reports itself full.
        if (recusou && d.coletaCheia()) avisarColetaCheia(nivel, d);
        // Armadura que cata experiência puxa os orbes da área até o jogador.
        ArmaduraDragaoItem.Tipo a = d.tipoArmadura();
        if (paraXp != null && a != null && a.cataExperiencia())
            for (ExperienceOrb o : nivel.getEntitiesOfClass(ExperienceOrb.class, area, Entity::isAlive))
                o.setPos(paraXp.getX(), paraXp.getY() + 0.5, paraXp.getZ());
        // The pickup sound plays only when there is no collector.
        if (pilhas > 0 && coletor == null) nivel.playSound(null, area.getCenter().x, area.getCenter().y, area.getCenter().z,
                        SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, 0.25F, 1.4F);
        return new Coleta(pilhas, primeiro, item);
    }

    /** Avisa o dono, se estiver online e o intervalo de aviso tiver passado, que a coleta
     * está cheia — lembrando de depositar quando há terminal guardado sem depósito ligado. */
    public static void avisarColetaCheia(ServerLevel nivel, DadosDragao d) {
        long agora = nivel.getGameTime();
        // The warning time is stored only when the warning is sent. Calls inside the interval
        // change nothing.
        if (!MochilaLogica.deveAvisar(agora, d.avisoColetaCheia)) return;
        d.avisoColetaCheia = agora;
        ServerPlayer dono = d.dono == null ? null : nivel.getServer().getPlayerList().getPlayer(d.dono);
        // An offline owner is not warned, but the timestamp is already updated.
        if (dono == null) return;
        boolean lembrarDepositar = !d.terminalGuardado().isEmpty() && !d.depositar;
        dono.displayClientMessage(Component.translatable(lembrarDepositar
                ? "selrivio.dragao.coleta_cheia.depositar"
                : "selrivio.dragao.coleta_cheia").withStyle(ChatFormatting.GOLD), true);
        dono.playNotifySound(SonsMochila.COLETA_CHEIA.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
    }

    /**
     * Com a coleta sem espaço, confere de tempos em tempos se há itens na área que seriam
     * coletados e, havendo, avisa que a coleta está cheia.
     */
    public static void conferirColetaCheia(ServerLevel nivel, DadosDragao d, AABB area) {
        long agora = nivel.getGameTime();
        // Both the warning interval and the checking interval must have passed before the level is
        // searched for items.
        if (!MochilaLogica.deveAvisar(agora, d.avisoColetaCheia)
                || !MochilaLogica.deveConferir(agora, d.conferiuCheia)) return;
        d.conferiuCheia = agora;
        boolean esperando = !nivel.getEntitiesOfClass(ItemEntity.class, area,
                it -> it.isAlive() && !it.hasPickUpDelay()
                        && !(it.getItem().getItem() instanceof MochilaDragaoItem)
                        && d.passaFiltro(it.getItem())).isEmpty();
        if (esperando) avisarColetaCheia(nivel, d);
    }

    /** Com o depósito ligado e sinal do terminal guardado, move os itens coletados para a
     * rede do observador. Retorna quantos itens foram movidos. */
    public static int depositarNaRede(MinecraftServer s, DadosDragao d, Entity onde) {
        if (!d.depositar) return 0;
        ItemStack term = d.terminalGuardado();
        ObservadorAstraBlockEntity obs = TerminalSemFioItem.observadorDe(term, s);
        if (obs == null) return 0;
        TerminalSemFioItem.Sinal sinal = TerminalSemFioItem.sinal(obs.nivelSemFio(), onde.level().dimension(),
                onde.position(), obs.getLevel().dimension(), obs.getBlockPos());
        if (sinal != TerminalSemFioItem.Sinal.OK) return 0;
        int movidos = 0;
        for (int i = 0; i < d.slotsAtivos(); i++) {
            ItemStack st = d.coletados.getStackInSlot(i);
            if (st.isEmpty()) continue;
            // A copy goes to the network, and the slot is replaced by whatever was not accepted.
            ItemStack resto = obs.inserirNaRede(st.copy(), false);
            if (resto.getCount() != st.getCount()) {
                movidos += st.getCount() - resto.getCount();
                d.coletados.setStackInSlot(i, resto);
            }
        }
        // Viewers are synced only when something moved.
        if (movidos > 0) obs.sincronizarTodos();
        return movidos;
    }

    // --- fogo -----------------------------------------------------------------------

    public static boolean soprarFogo(ServerLevel nivel, DadosDragao d, Vec3 boca, LivingEntity alvo, LivingEntity autor) {
        return soprarFogo(nivel, d, boca, alvo, autor, null, null);
    }

    /** Sopra fogo no alvo gastando 80 de fogux: chamas pelo caminho (curvo, com
     * {@code controle}), 5 de dano e 4 segundos em chamas. Com {@code evitar}, só o
     * primeiro trecho do jato é desenhado. */
    public static boolean soprarFogo(ServerLevel nivel, DadosDragao d, Vec3 boca, LivingEntity alvo, LivingEntity autor,
                                     @Nullable Vec3 controle, @Nullable AABB evitar) {
        // Fire costs 80 fogux. With less, or a dead target, nothing happens and nothing is spent.
        if (d.fogux < 80 || !alvo.isAlive()) return false;
        d.fogux -= 80;
        d.marcar();
        Vec3 fim = alvo.position().add(0.0, alvo.getBbHeight() * 0.5, 0.0);
        if (evitar != null) {
            // With evitar set, only segment 0 is drawn here. The other segments are drawn by
            // further calls to chamasDoJato, while damage and sound are applied right away.
            chamasDoJato(nivel, boca, controle, fim, evitar, 0);
            nivel.sendParticles(ParticleTypes.LAVA, fim.x, fim.y, fim.z, 2, 0.15, 0.2, 0.15, 0.1);
            nivel.playSound(null, boca.x, boca.y, boca.z, SoundEvents.BLAZE_SHOOT, SoundSource.NEUTRAL, 0.7F, 1.5F);
            alvo.hurt(autor instanceof Player jogador ? nivel.damageSources().playerAttack(jogador)
                    : nivel.damageSources().mobAttack(autor), 5.0F);
            alvo.igniteForSeconds(4.0F);
            return true;
        }
        Vec3 dir = fim.subtract(boca);
        // The number of steps is three per block, clamped between 5 and 18. A distance of 4 gives
        // 12 steps, 1 gives 5, and 10 gives 18.
        int passos = (int) Mth.clamp(dir.length() * 3.0, 5.0, 18.0);
        for (int i = 0; i <= passos; i++) {
            double u = (double) i / passos;
            Vec3 p = pontoDoSopro(boca, controle, fim, u);
            double abre = 0.03 + 0.2 * u;
            // Inside the evitar box, widened by the spread, no particles are drawn at all.
            if (evitar == null || !evitar.inflate(abre * 1.5 + 0.1).contains(p)) {
                if (u >= 0.5) {
                    nivel.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 1, abre, abre, abre, 0.01);
                } else if (u > 0.35 || i % 2 == 0) {
                    nivel.sendParticles(ParticleTypes.SMALL_FLAME, p.x, p.y, p.z, 1, abre, abre, abre, 0.01);
                }
                // Perto da boca, chamas que seguem a direção do jato.
                if (u <= 0.35) {
                    Vec3 tan = pontoDoSopro(boca, controle, fim, Math.min(1.0, u + 0.05)).subtract(p).normalize();
                    // With a count of 0, the vector is sent as the particle's direction and speed
                    // instead of a random spread.
                    nivel.sendParticles(ParticleTypes.SMALL_FLAME, p.x, p.y, p.z, 0, tan.x, tan.y, tan.z, 0.05);
                }
            }
        }
        nivel.sendParticles(ParticleTypes.LAVA, fim.x, fim.y, fim.z, 4, 0.2, 0.2, 0.2, 0.1);
        nivel.playSound(null, boca.x, boca.y, boca.z, SoundEvents.BLAZE_SHOOT, SoundSource.NEUTRAL, 0.7F, 1.5F);
        DamageSource fonte = autor instanceof Player jogador ? nivel.damageSources().playerAttack(jogador)
                : nivel.damageSources().mobAttack(autor);
        alvo.hurt(fonte, 5.0F);
        alvo.igniteForSeconds(4.0F);
        return true;
    }

    /** Desenha o trecho {@code k} do jato de fogo (cada trecho avança um quarto do
     * caminho), sem chamas dentro de {@code evitar} exceto bem junto da boca. */
    public static void chamasDoJato(ServerLevel nivel, Vec3 boca, @Nullable Vec3 controle, Vec3 fim, AABB evitar, int k) {
        // Segment k runs from (k-2)/4 to (k+1)/4 of the path, clamped to 0 and 1. k = 0 covers 0
        // to 0.25, k = 3 covers 0.25 to 1, and from k = 6 nothing is left to draw.
        double frente = Math.min(1.0, (k + 1) * 0.25);
        double cauda = Math.max(0.0, (k - 2) * 0.25);
        if (frente <= cauda) return;
        AABB perto = evitar.inflate(0.25);
        RandomSource rnd = nivel.getRandom();
        int n = 5;
        for (int i = 0; i < n; i++) {
            // Five flames are drawn, each at a random point inside its own fifth of the segment.
            double u = cauda + (frente - cauda) * (i + rnd.nextDouble()) / n;
            Vec3 p = pontoDoSopro(boca, controle, fim, u);
            // Below u 0.12 the flames are still drawn inside the avoid box, so the jet shows
            // leaving the mouth.
            boolean fiapo = u < 0.12;
            if (!fiapo && perto.contains(p)) continue;
            Vec3 tan = pontoDoSopro(boca, controle, fim, Math.min(1.0, u + 0.04)).subtract(p);
            // A tangent of almost zero length would not normalize, so the straight mouth-to-end
            // direction is used.
            if (tan.lengthSqr() < 1e-08) tan = fim.subtract(boca);
            tan = tan.normalize();
            double abre = 0.02 + 0.1 * u;
            double x = p.x + (rnd.nextDouble() - 0.5) * abre;
            double y = p.y + (rnd.nextDouble() - 0.5) * abre;
            double z = p.z + (rnd.nextDouble() - 0.5) * abre;
            if (u >= 0.85) {
                nivel.sendParticles(ParticleTypes.FLAME, x, y, z, 0, tan.x, tan.y, tan.z, 0.03);
            } else {
                nivel.sendParticles(ParticleTypes.SMALL_FLAME, x, y, z, 0, tan.x, tan.y, tan.z,
                        fiapo ? 0.06 : 0.045);
            }
        }
    }

    /** Ponto {@code u} (0 a 1) do sopro: reta da boca ao fim, ou curva de Bézier quadrática
     * passando perto de {@code controle}. */
    public static Vec3 pontoDoSopro(Vec3 boca, @Nullable Vec3 controle, Vec3 fim, double u) {
        if (controle == null) return boca.add(fim.subtract(boca).scale(u));
        // For u = 0.5 the point is 0.25·boca + 0.5·controle + 0.25·fim. The curve only passes near
        // controle, not through it.
        return boca.scale((1.0 - u) * (1.0 - u)).add(controle.scale(2.0 * u * (1.0 - u))).add(fim.scale(u * u));
    }
}
