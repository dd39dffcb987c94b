/*
 * Staff whose behavior is set by its element and tier. Right-click starts channeling with a very
 * long use duration. While held, the client draws charging particles and the server plays a ready
 * sound once. On release, the server compares the ticks held with the conjuration length and
 * either fires a quick projectile or conjures a larger effect at the aimed point. Both paths first
 * pay through pagar, which tops up the stack's CARGA_ARCANA from crystal blocks, loose crystals
 * and finally a terminal network, then set a cooldown and damage the stack. A static per-player
 * table throttles network searches that came up empty.
 */
package com.selrivio;

import java.util.List;

import com.selrivio.ArsenalLogica.Elemento;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * O <b>Cajado Astral</b>.
 *
 * <ul>
 *   <li><b>Soltar cedo</b> dispara o projétil do elemento (plasma, jato ou
 *       hélice).</li>
 *   <li><b>Segurar</b> até a carga completa conjura: pilar (Fogux), vórtice
 *       (Aguix) ou colapso (Vaporis).</li>
 *   <li>Sem elemento (aprendiz) o cajado não conjura nada.</li>
 *   <li>A carga gasta vem de blocos de cristal, cristais do inventário ou da
 *       rede de um terminal do jogador.</li>
 * </ul>
 */
public class CajadoAstralItem extends Item implements ArmaAstral {

    private final Elemento elemento;
    private final int nivel;

    public CajadoAstralItem(Elemento elemento, int nivel, Properties propriedades) {
        // The player's base attack damage of 1 is added to this modifier, so subtracting 1 makes
        // the shown total equal DANO_CAJADO[nivel]. nivel must be a valid index into that array
        // and into ENCANTABILIDADE.
        super(propriedades.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(BASE_ATTACK_DAMAGE_ID, ArsenalLogica.DANO_CAJADO[nivel] - 1,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(BASE_ATTACK_SPEED_ID, ArsenalLogica.VELOCIDADE_CAJADO,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build()));
        this.elemento = elemento;
        this.nivel = nivel;
    }

    @Override public Elemento elemento() { return elemento; }
    @Override public int nivel() { return nivel; }

    @Override
    public int getEnchantmentValue() {
        return ArsenalLogica.ENCANTABILIDADE[nivel];
    }

    @Override
    public boolean isValidRepairItem(ItemStack cajado, ItemStack material) {
        return ModArsenal.conserto(elemento, nivel).test(material);
    }

    /**
     * Vaporis passes both checks, so pagar requires and deducts the cost from the fogux and the
     * aguix pool alike.
     */
    private boolean usaFogux() { return elemento == Elemento.FOGUX || elemento == Elemento.VAPORIS; }
    private boolean usaAguix() { return elemento == Elemento.AGUIX || elemento == Elemento.VAPORIS; }

    // -------------------------------------------------------------- canalizar

    @Override
    public int getUseDuration(ItemStack s, LivingEntity quem) {
        // 72000 ticks keeps the use running until the player lets go. The ticks held are derived
        // as this value minus the remaining count.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack s) {
        return UseAnim.NONE;
    }

    /** A duração da conjuração, no seu elemento. */
    public int carga() {
        // The same length serves as the particle range in onUseTick and as the conjure threshold
        // in releaseUsing.
        return ArsenalLogica.cargaConjuracao(elemento);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level mundo, Player p, InteractionHand mao) {
        ItemStack s = p.getItemInHand(mao);
        // Apprentice staffs return pass without starting to channel. The message is sent only from
        // the server side.
        if (elemento == Elemento.NENHUM) {
            if (!mundo.isClientSide) {
                p.displayClientMessage(Component.translatable("selrivio.cajado_astral.aprendiz")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return InteractionResultHolder.pass(s);
        }
        // While the item is on cooldown the use fails before channeling starts, so neither
        // onUseTick nor releaseUsing runs.
        if (p.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(s);
        }
        // Starting the use makes the game call onUseTick every tick and releaseUsing when the
        // button is let go.
        p.startUsingItem(mao);
        return InteractionResultHolder.consume(s);
    }

    @Override
    public void onUseTick(Level mundo, LivingEntity quem, ItemStack s, int restante) {
        // Converts the remaining count into ticks held: 72000 total with 71980 remaining gives
        // usado = 20.
        int usado = getUseDuration(s, quem) - restante;
        int carga = ArsenalLogica.cargaConjuracao(elemento);
        if (mundo.isClientSide) {
            // Particles begin after 4 ticks and stop once the charge is full. The server plays the
            // ready sound exactly once, on the tick where usado equals the charge length.
            if (usado > 4 && usado <= carga) particulasDeCarga(mundo, quem, usado, carga);
        } else if (usado == carga) {
            // som de carga completa
            SonsArsenal.tocar(mundo, quem.getX(), quem.getY() + 1.6, quem.getZ(),
                    SonsArsenal.CAJADO_PRONTO, 0.8F,
                    elemento == Elemento.FOGUX ? 0.9F : elemento == Elemento.AGUIX ? 1.2F : 1.05F);
        }
    }

    /** A ponta do cajado, que sobe conforme o progresso da canalização. */
    static net.minecraft.world.phys.Vec3 ponta(LivingEntity quem, float progresso) {
        // The tip starts 0.9 blocks ahead of the eyes and 0.25 below them. At progress 1 it ends
        // −0.25 + 0.55 = 0.30 above eye height.
        return quem.getEyePosition()
                .add(quem.getLookAngle().scale(0.9))
                .add(0.0, -0.25 + 0.55 * progresso, 0.0);
    }

    private void particulasDeCarga(Level mundo, LivingEntity quem, int usado, int carga) {
        // u is the raw 0..1 fraction that sizes the orbit ring, while the tip height uses the
        // value from progressoCanalizar.
        float u = (float) usado / carga;
        net.minecraft.world.phys.Vec3 p = ponta(quem, ArsenalVisualLogica.progressoCanalizar(usado, carga));
        int[] pal = ArsenalVisualLogica.paleta(elemento);
        // duas faíscas em órbita que convergem para a ponta do cajado
        double r = ArsenalVisualLogica.raioAnelCarga(u);
        for (int i = 0; i < 2; i++) {
            // The angle advances 0.55 radians per tick, and adding i × PI keeps the two sparks
            // half a turn apart.
            double a = usado * 0.55 + i * Math.PI;
            double x = p.x + Math.cos(a) * r;
            double z = p.z + Math.sin(a) * r;
            double y = p.y + (mundo.random.nextDouble() - 0.5) * 0.2;
            // The velocity covers 12% of the offset back toward the tip each step, which pulls the
            // sparks inward.
            net.minecraft.world.phys.Vec3 para = p.subtract(x, y, z).scale(0.12);
            if (elemento == Elemento.VAPORIS) {
                // Vaporis usa uma faísca de cada elemento
                int cor = i == 0 ? Elemento.FOGUX.cor : Elemento.AGUIX.cor;
                mundo.addParticle(ParticulasArsenal.faisca(cor, 0.8F), x, y, z, para.x, para.y, para.z);
            } else {
                mundo.addParticle(ParticulasArsenal.runa(pal[1], 0.8F), x, y, z,
                        para.x, para.y, para.z);
            }
        }
        // Every third tick, one element particle drifts slowly upward from the tip.
        if (usado % 3 == 0) {
            mundo.addParticle(ParticulasArsenal.doElemento(elemento, 0.7F), p.x, p.y, p.z, 0.0, 0.02, 0.0);
        }
        // On the tick the charge completes, twelve sparks burst outward at 30-degree steps (PI/6)
        // with a slight upward lift.
        if (usado == carga) { // carga completa — o clarão da ponta
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6.0;
                mundo.addParticle(ParticulasArsenal.faisca(pal[0], 1.0F), p.x, p.y, p.z,
                        Math.cos(a) * 0.2, 0.05, Math.sin(a) * 0.2);
            }
        }
    }

    @Override
    public void releaseUsing(ItemStack s, Level mundo, LivingEntity quem, int restante) {
        // Only the server resolves a release, and only for a ServerPlayer; any other user gets
        // nothing.
        if (mundo.isClientSide || !(quem instanceof ServerPlayer p)) return;
        int usado = getUseDuration(s, quem) - restante;
        // Holding for at least the conjuration length conjures, and anything shorter fires
        // instead. With a length of 40, releasing at tick 39 fires a projectile.
        if (usado >= ArsenalLogica.cargaConjuracao(elemento)) {
            Vec3 onde = ondeConjurar(p);
            // With no block or target in reach, the release returns before paying, so no charge,
            // cooldown or durability is spent.
            if (onde == null) {
                p.displayClientMessage(Component.translatable("selrivio.cajado_astral.longe")
                        .withStyle(ChatFormatting.GRAY), true);
                return;
            }
            // A failed payment still applies the short no-charge cooldown but costs no durability.
            if (!pagar(p, s, ArsenalLogica.custoConjuracao(elemento))) {
                p.getCooldowns().addCooldown(this, ArsenalLogica.RECARGA_SEM_CARGA);
                return;
            }
            conjurar(p, onde);
            // Cooldowns are tracked per Item, so every stack of this same staff item shares the
            // wait.
            p.getCooldowns().addCooldown(this, ArsenalLogica.recargaConjuracao(elemento, nivel));
            // A conjuration costs 2 durability and a quick shot costs 1.
            s.hurtAndBreak(2, p, LivingEntity.getSlotForHand(p.getUsedItemHand()));
        } else {
            // soltou antes da hora — vira disparo rápido
            if (!pagar(p, s, ArsenalLogica.custoDisparo(elemento))) {
                p.getCooldowns().addCooldown(this, ArsenalLogica.RECARGA_SEM_CARGA);
                return;
            }
            disparar(p);
            p.getCooldowns().addCooldown(this, ArsenalLogica.recargaDisparo(elemento, nivel));
            s.hurtAndBreak(1, p, LivingEntity.getSlotForHand(p.getUsedItemHand()));
        }
    }

    // -------------------------------------------------------------- disparo

    private void disparar(ServerPlayer p) {
        ServerLevel nivelMundo = p.serverLevel();
        // Fogux and Aguix each get their own projectile type, and any other element fires the
        // helix.
        ProjetilArcanoEntity.Tipo tipo = switch (elemento) {
            case FOGUX -> ProjetilArcanoEntity.Tipo.PLASMA;
            case AGUIX -> ProjetilArcanoEntity.Tipo.JATO;
            default -> ProjetilArcanoEntity.Tipo.HELICE;
        };
        nivelMundo.addFreshEntity(ProjetilArcanoEntity.criar(nivelMundo, p, tipo,
                ArsenalLogica.danoDisparo(elemento, nivel), nivel));
        // som próprio por elemento
        SonsArsenal.Som som = switch (elemento) {
            case FOGUX -> SonsArsenal.CAJADO_PLASMA;
            case AGUIX -> SonsArsenal.CAJADO_JATO;
            default -> SonsArsenal.CAJADO_VAPOR;
        };
        SonsArsenal.tocar(nivelMundo, p.getX(), p.getY() + 1.4, p.getZ(), som, 0.6F, 1.0F);
        // Muzzle sparks come from the tip at its lowest point, progress 0.
        Vec3 bico = ponta(p, 0F);
        int[] pal = ArsenalVisualLogica.paleta(elemento);
        nivelMundo.sendParticles(ParticulasArsenal.faisca(pal[0], 0.9F),
                bico.x, bico.y, bico.z, 5, 0.05, 0.05, 0.05, 0.18);
    }

    // -------------------------------------------------------------- conjurar

    /**
     * Onde a magia cai: no bloco/alvo mirado (ou na altura dos olhos para o
     * colapso), a até 24 blocos.
     */
    @Nullable
    Vec3 ondeConjurar(ServerPlayer p) {
        // For Vaporis this returns the eye position unconditionally, so its conjuration never
        // fails for lack of a target.
        if (elemento == Elemento.VAPORIS) return p.getEyePosition(); // colapso é lançado à frente
        BlockHitResult b = ArsenalCombate.blocoMirado(p, ArsenalLogica.ALCANCE_CONJURACAO);
        if (b != null) {
            // Targets the bottom center of the block next to the struck face. Hitting the top face
            // of a block at y 64 gives a spot at y 65.
            return net.minecraft.world.phys.Vec3.atBottomCenterOf(
                    b.getBlockPos().relative(b.getDirection()));
        }
        LivingEntity alvo = ArsenalCombate.alvoMirado(p, ArsenalLogica.ALCANCE_CONJURACAO);
        // Null tells releaseUsing that the spell has nowhere to land.
        return alvo == null ? null : alvo.position();
    }

    private void conjurar(ServerPlayer p, Vec3 onde) {
        ServerLevel mundo = p.serverLevel();
        if (elemento == Elemento.VAPORIS) {
            mundo.addFreshEntity(ProjetilArcanoEntity.criar(mundo, p,
                    ProjetilArcanoEntity.Tipo.COLAPSO, ArsenalLogica.DANO_COLAPSO, nivel));
            SonsArsenal.tocar(mundo, p.getX(), p.getY() + 1.4, p.getZ(),
                    SonsArsenal.COLAPSO_CONJURA, 1.1F, 1.0F);
            Vec3 bico = ponta(p, 1F);
            mundo.sendParticles(ParticulasArsenal.faisca(0xFFFFFF, 1.4F),
                    bico.x, bico.y, bico.z, 16, 0.1, 0.1, 0.1, 0.45);
            mundo.sendParticles(ParticulasArsenal.vapor(0xE8EEF4, 1.6F),
                    bico.x, bico.y, bico.z, 10, 0.3, 0.3, 0.3, 0.05);
            return;
        }
        EfeitoArcanoEntity.Tipo tipo = elemento == Elemento.FOGUX
                ? EfeitoArcanoEntity.Tipo.PILAR : EfeitoArcanoEntity.Tipo.VORTICE;
        mundo.addFreshEntity(EfeitoArcanoEntity.criar(mundo, p, tipo,
                elemento == Elemento.AGUIX ? onde.add(0, 1, 0) : onde, nivel));
        SonsArsenal.tocar(mundo, onde.x, onde.y + 0.5, onde.z,
                elemento == Elemento.FOGUX ? SonsArsenal.PILAR_CIRCULO : SonsArsenal.PRISAO_ABRE,
                1.1F, 1.0F);
    }

    // -------------------------------------------------------------- a carga

    /**
     * Tenta pagar o custo. Se faltar carga, procura cristais para recarregar
     * o cajado antes de desistir.
     */
    private boolean pagar(ServerPlayer p, ItemStack s, int custo) {
        // A stack without the component counts as holding no charge.
        ModArsenal.CargaArcana c = s.getOrDefault(ModArsenal.CARGA_ARCANA.get(),
                ModArsenal.CargaArcana.VAZIA);
        int f = c.fogux(), a = c.aguix();
        // Recharging asks for all the room up to CARGA_MAX_CAJADO, not just the missing cost. With
        // a maximum of 100 and 30 held, it requests up to 70.
        if (usaFogux() && f < custo) {
            f += recarregar(p, true, ArsenalLogica.CARGA_MAX_CAJADO - f);
        }
        if (usaAguix() && a < custo) {
            a += recarregar(p, false, ArsenalLogica.CARGA_MAX_CAJADO - a);
        }
        // Every pool the element uses must cover the cost, or nothing is deducted. Any charge
        // already pulled in by recarregar stays on the stack either way.
        boolean ok = (!usaFogux() || f >= custo) && (!usaAguix() || a >= custo);
        if (ok) {
            if (usaFogux()) f -= custo;
            if (usaAguix()) a -= custo;
        }
        ModArsenal.CargaArcana nova = new ModArsenal.CargaArcana(f, a);
        // The component is rewritten only when the values actually changed.
        if (!nova.equals(c)) s.set(ModArsenal.CARGA_ARCANA.get(), nova);
        if (!ok) {
            p.displayClientMessage(Component.translatable("selrivio.cajado_astral.sem_carga")
                    .withStyle(ChatFormatting.RED), true);
        }
        return ok;
    }

    /** Por jogador e elemento: até quando não procurar cristal na rede. */
    private static final java.util.Map<java.util.UUID, long[]> REDE_SEM_CRISTAL = new java.util.HashMap<>();

    /** Esquece o registro do jogador. */
    static void esquecer(java.util.UUID jogador) { REDE_SEM_CRISTAL.remove(jogador); }

    /** Cada terminal do jogador: no Curios, no inventário e nos dragões. */
    static java.util.List<ItemStack> terminaisDoJogador(ServerPlayer p) {
        // The order feeds recarregar's search: the Curios slot first, then inventory slots in
        // index order, then the terminals from Dragoes. The first network that yields crystals
        // ends the search.
        java.util.List<ItemStack> l = new java.util.ArrayList<>();
        ItemStack doCurios = CuriosCompat.procurarTerminal(p);
        if (!doCurios.isEmpty()) l.add(doCurios);
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.getItem() instanceof TerminalSemFioItem) l.add(s);
        }
        l.addAll(Dragoes.terminais(p));
        return l;
    }

    /**
     * A carga ao chegar no cajado: pega os <b>blocos de cristal</b> do
     * inventário, <b>derrete</b> cristais carregados — e, em último caso,
     * extrai da rede do terminal.
     */
    static int recarregar(ServerPlayer p, boolean fogux, int espaco) {
        // Returns the charge gained for one element. With zero or negative room it returns 0
        // without touching the inventory or the throttle table.
        if (espaco <= 0) return 0;
        int ganho = 0;
        Item cristal = (fogux ? ModCristais.CRISTAL_FOGUX : ModCristais.CRISTAL_AGUIX).get();
        Item bloco = (fogux ? ModCristais.BLOCO_CRISTAL_FOGUX_ITEM : ModCristais.BLOCO_CRISTAL_AGUIX_ITEM).get();
        net.minecraft.world.entity.player.Inventory inv = p.getInventory();
        // 1) blocos de cristal do próprio inventário
        for (int i = 0; i < inv.getContainerSize() && ganho < espaco; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(bloco)) {
                // split(1) removes one block from the slot before its charge is read.
                ItemStack um = s.split(1);
                int carga = ModCristais.cargaDoItem(um);
                int tira = Math.min(carga, espaco - ganho);
                ganho += tira;
                // A fully drained block becomes the matching spent block item, while a partly
                // drained one keeps its leftover charge. A block holding 800 with 300 of room
                // gives 300 and keeps 500.
                ItemStack resto = (carga - tira) <= 0
                        ? new ItemStack(fogux ? ModCristais.BLOCO_CRISTAL_FOGUX_APAGADO_ITEM.get() : ModCristais.BLOCO_CRISTAL_AGUIX_APAGADO_ITEM.get())
                        : um;
                if (carga - tira > 0) resto.set(ModCristais.CARGA_CRISTAL.get(), carga - tira);
                // The leftover block goes back into the inventory, or is dropped at the player if
                // it does not fit.
                if (!inv.add(resto)) p.drop(resto, false);
            }
        }
        // 2) cristais: passa a carga e ele some do inventário (derreteu)
        for (int i = 0; i < inv.getContainerSize() && (espaco - ganho) >= ArsenalLogica.CARGA_POR_CRISTAL; i++) {
            ItemStack s = inv.getItem(i);
            while (s.is(cristal) && !s.isEmpty() && (espaco - ganho) >= ArsenalLogica.CARGA_POR_CRISTAL) {
                s.shrink(1);
                ganho += ArsenalLogica.CARGA_POR_CRISTAL;
            }
        }
        // 3) por último, a rede do terminal do jogador (dá o cristal inteiro)
        long agora = p.level().getGameTime();
        // Each player's entry holds two game-time deadlines, index 0 for fogux and 1 for aguix. A
        // new entry starts at zero, which allows an immediate search.
        long[] semCristal = REDE_SEM_CRISTAL.computeIfAbsent(p.getUUID(), k -> new long[2]);
        int qual = fogux ? 0 : 1;
        // The network is searched only when a whole crystal still fits and that element's deadline
        // has passed.
        if ((espaco - ganho) >= ArsenalLogica.CARGA_POR_CRISTAL && agora >= semCristal[qual]) {
            boolean achou = false;
            for (ItemStack t : terminaisDoJogador(p)) {
                ObservadorAstraBlockEntity obs = TerminalSemFioItem.observadorDe(t, p.getServer());
                if (obs == null) continue;
                // Requests as many whole crystals as fit: 350 of room at 100 per crystal asks for
                // 3.
                int quantos = (espaco - ganho) / ArsenalLogica.CARGA_POR_CRISTAL;
                ItemStack tirado = obs.extrairDaRede(x -> x.is(cristal), quantos);
                ganho += tirado.getCount() * ArsenalLogica.CARGA_POR_CRISTAL;
                // Stops at the first network that returns anything, even if it returned fewer
                // crystals than requested.
                if (!tirado.isEmpty()) { achou = true; break; } // uma rede por vez
            }
            // Success clears the deadline. Finding nothing across all terminals pushes it
            // ESPERA_REDE_SEM_CRISTAL ticks ahead, so later payments skip the search until then.
            semCristal[qual] = achou ? 0 : agora + ArsenalLogica.ESPERA_REDE_SEM_CRISTAL;
        }
        // The recharge sound plays once per call, whatever the sources were, and is pitched lower
        // for fogux.
        if (ganho > 0) {
            SonsArsenal.tocar(p.level(), p.getX(), p.getY() + 1.0, p.getZ(),
                    SonsArsenal.CAJADO_RECARGA, 0.6F, fogux ? 0.85F : 1.25F);
        }
        return ganho;
    }

    // -------------------------------------------------------------- visual

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> dica, TooltipFlag flag) {
        // An apprentice staff shows only its apprentice line, with no charge readout.
        if (elemento == Elemento.NENHUM) {
            dica.add(Component.translatable("selrivio.cajado_astral.aprendiz")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Translation keys are built from elemento.id, so each element needs its own rapido and
        // maior entries.
        dica.add(Component.translatable("selrivio.cajado_astral.rapido." + elemento.id)
                .withStyle(ChatFormatting.GRAY));
        dica.add(Component.translatable("selrivio.cajado_astral.maior." + elemento.id)
                .withStyle(ChatFormatting.DARK_AQUA));
        ModArsenal.CargaArcana c = s.getOrDefault(ModArsenal.CARGA_ARCANA.get(),
                ModArsenal.CargaArcana.VAZIA);
        // Vaporis lists both pools, each measured against the same CARGA_MAX_CAJADO.
        if (usaFogux()) {
            dica.add(Component.translatable("selrivio.cajado_astral.carga_fogux",
                    c.fogux(), ArsenalLogica.CARGA_MAX_CAJADO).withStyle(ChatFormatting.RED));
        }
        if (usaAguix()) {
            dica.add(Component.translatable("selrivio.cajado_astral.carga_aguix",
                    c.aguix(), ArsenalLogica.CARGA_MAX_CAJADO).withStyle(ChatFormatting.AQUA));
        }
        dica.add(Component.translatable("selrivio.cajado_astral.recarga")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack antes, ItemStack depois, boolean trocouSlot) {
        // Returning false when only the stack's components change, such as charge or durability,
        // keeps the hand from replaying the equip animation each time pagar or hurtAndBreak
        // updates the stack.
        return trocouSlot || antes.getItem() != depois.getItem();
    }
}
