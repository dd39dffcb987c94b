package com.selrivio;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/** Quatro peças do mesmo conjunto vestem o roupão do Mago, que dá os bônus do nível MENOR do conjunto. */
@EventBusSubscriber(modid = "selrivio")
public final class EventosRoupao {
  private EventosRoupao() {}

  /** Duração, em tiques, dos efeitos postos pelo roupão. */
  public static final int DURACAO = 220;

  public static final double MINERACAO_SUBMERSA = 4.0;
  public static final double NADO_ANTIGO = 0.35;
  public static final double NADO_ASCENDIDO = 0.70;

  public static final float MOLHADO = 0.8f;
  public static final float PROJETIL_SUBMERSO = 0.5f;
  public static final float CRIATURAS_DE_FOGO = 0.7f;
  public static final float BRASA_SEGUNDOS = 5.0f;

  public static final double LAVA_RAPIDA = 1.6;
  public static final int RAIO_MAGMA = 2;
  public static final float FORCA_INVESTIDA = 3.0f;
  public static final int RECARGA_INVESTIDA = 80;
  public static final int GIRO_INVESTIDA = 20;
  private static final String CHAVE_INVESTIDA = "selrivio:investida_mare";

  public static final ResourceLocation ID_MINERACAO = SelriVio.id("roupao_mineracao_submersa");

  public static final ResourceLocation ID_NADO = SelriVio.id("roupao_nado");

  private static final EquipmentSlot[] SLOTS = {
    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
  };

  public record Conjunto(ModMago.Energia energia, int nivel) {}

  public static Supplier<Player> jogadorLocal = () -> null;

  /**
   * O conjunto vestido, ou nulo: quatro peças da mesma energia, cada uma no seu lugar. O nível é o
   * menor entre as peças.
   */
  @Nullable
  public static Conjunto conjunto(LivingEntity ent) {
    // The energy is taken from the first piece and every later piece must match it. Any slot that
    // is empty, holds another item or holds a piece meant for another slot gives null.
    ModMago.Energia energia = null;
    int menor = Integer.MAX_VALUE;
    for (var slot : SLOTS) {
      var s = ent.getItemBySlot(slot);
      if (!(s.getItem() instanceof PecaMagoItem pm)
          || pm.energia() == null
          || pm.getEquipmentSlot() != slot) return null;
      if (energia == null) energia = pm.energia();
      else if (energia != pm.energia()) return null;
      // A set of levels 5, 5, 3 and 5 counts as level 3.
      menor = Math.min(menor, pm.nivel());
    }
    return new Conjunto(energia, menor);
  }

  /** Nível do conjunto vestido quando é da energia pedida; 0 caso contrário ou sem entidade. */
  public static int nivel(@Nullable LivingEntity ent, ModMago.Energia energia) {
    if (ent == null) return 0;
    var c = conjunto(ent);
    return c != null && c.energia() == energia ? c.nivel() : 0;
  }

  /**
   * Quantas peças de uma energia o jogador veste no lugar certo e o menor nível delas (0 sem
   * peças), sem exigir as quatro.
   */
  public static int[] vestidas(LivingEntity ent, ModMago.Energia energia) {
    int n = 0;
    int menor = Integer.MAX_VALUE;
    for (var slot : SLOTS) {
      var s = ent.getItemBySlot(slot);
      if (s.getItem() instanceof PecaMagoItem pm && pm.energia() == energia && pm.getEquipmentSlot() == slot) {
        n++;
        menor = Math.min(menor, pm.nivel());
      }
    }
    // With no matching piece the loop leaves menor at Integer.MAX_VALUE, so it is reported as 0.
    return new int[] {n, n == 0 ? 0 : menor};
  }

  /** Custo de cada cura; o conjunto Aguix de nível 4 ou mais paga a metade. */
  public static int custoCura(@Nullable Player dono) {
    return nivel(dono, ModMago.Energia.AGUIX) >= 4
        ? 10
        : 20;
  }

  /** Custo de cada jato; o conjunto Fogux de nível 4 ou mais paga a metade. */
  public static int custoJato(@Nullable Player dono) {
    return nivel(dono, ModMago.Energia.FOGUX) >= 4
        ? 2
        : 4;
  }

  // ---------------------------------------------------------------- todo tic

  @SubscribeEvent
  public static void aoTickJogador(PlayerTickEvent.Post e) {
    var p = e.getEntity();
    // Bonuses are applied only on the server, and spectators get none.
    if (p.level().isClientSide || p.isSpectator()) return;
    var c = conjunto(p);
    if (c != null && c.energia() == ModMago.Energia.AGUIX && p.getTicksFrozen() > 0)
      p.setTicksFrozen(0);
    meiaChama(p, c != null && c.energia() == ModMago.Energia.FOGUX);
    // The check does not run during the 10-tick refresh, so lava under the player turns to magma
    // every tick.
    if (c != null && c.energia() == ModMago.Energia.FOGUX && c.nivel() >= 5) andarSobreLava(p);

    // Trocar a peça repõe os efeitos na hora, sem esperar o intervalo.
    if (p.tickCount % 10 == 0 || TROCOU.remove(p)) verificar(p);
    // Healing runs every tick call, but curar itself only acts on multiples of 20 ticks.
    curar(p);
  }

  /** Quem trocou uma peça desde a última passada; os efeitos são refeitos sem esperar o intervalo. */
  private static final Set<Player> TROCOU =
      Collections.newSetFromMap(new WeakHashMap<>());

  @SubscribeEvent
  public static void aoTrocarPeca(LivingEquipmentChangeEvent e) {
    // Only armour slots matter, because the set is made only from HEAD, CHEST, LEGS and FEET.
    if (e.getEntity() instanceof Player p
        && !p.level().isClientSide
        && e.getSlot().isArmor()) TROCOU.add(p);
  }

  /** Mineração submersa, nado e efeitos; um modificador que não muda não chega a tocar o atributo. */
  public static void verificar(Player p) {
    var c = conjunto(p);
    int ag = c != null && c.energia() == ModMago.Energia.AGUIX ? c.nivel() : 0;
    int fo = c != null && c.energia() == ModMago.Energia.FOGUX ? c.nivel() : 0;

    // This runs on every check while a set is worn, not only when the set changes.
    if (c != null && p instanceof ServerPlayer sp) Conquistas.conjunto(sp, c.nivel());

    mineracaoSubmersa(p, ag >= 1);
    modificador(
        p, NeoForgeMod.SWIM_SPEED, ID_NADO, ag >= 3 ? NADO_ASCENDIDO : ag >= 2 ? NADO_ANTIGO : 0.0);
    efeito(p, MobEffects.WATER_BREATHING, ag >= 1);
    efeito(p, MobEffects.NIGHT_VISION, ag >= 2 && p.isEyeInFluid(FluidTags.WATER));
    efeito(p, MobEffects.FIRE_RESISTANCE, fo >= 2);

    efeito(
        p, MobEffects.DAMAGE_BOOST, fo >= 4 && (p.isOnFire() || p.isInLava() || p.level().dimension() == Level.NETHER));
    // O nível 5 de Fogux tira o Wither.
    if (fo >= 5 && p.hasEffect(MobEffects.WITHER)) p.removeEffect(MobEffects.WITHER);
  }

  /** Intervalos, em tiques, da cura de Aguix no nível 5 e abaixo dele. */
  private static final int CURA_AGUIX_LEVE = 40;
  private static final int CURA_AGUIX_FORTE = 80;

  public static void curar(Player p) {
    // The 20-tick gate combines with the 40 or 80 below. For example, at level 5 Aguix heals 2
    // every 40 ticks, and at levels 3 and 4 it heals 2 every 80 ticks.
    if (p.tickCount % 20 != 0 || p.isDeadOrDying()) return;
    var c = conjunto(p);
    if (c == null) return;
    if (c.energia() == ModMago.Energia.AGUIX
        && c.nivel() >= 3
        && p.isInWaterRainOrBubble()
        && p.tickCount % (c.nivel() >= 5 ? CURA_AGUIX_LEVE : CURA_AGUIX_FORTE) == 0) {
      p.heal(2f);
    }
    if (c.energia() == ModMago.Energia.FOGUX
        && c.nivel() >= 5
        && (p.isOnFire() || p.isInLava())) {
      // Fogux level 5 heals 1 every 20 ticks while burning or in lava.
      p.heal(1f);
    }
  }

  // ---------------------------------------------------------------- atributos e efeitos

  static void modificador(Player p, Holder<Attribute> atributo, ResourceLocation id, double valor) {
    modificador(p, atributo, id, valor, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
  }

  static void modificador(
      Player p,
      Holder<Attribute> atributo,
      ResourceLocation id,
      double valor,
      AttributeModifier.Operation op) {
    var inst = p.getAttribute(atributo);
    if (inst == null) return;
    var atual = inst.getModifier(id);
    // A value of 0 means "no bonus", so the modifier is removed instead of being kept at 0.
    if (valor == 0) {
      if (atual != null) inst.removeModifier(id);
      return;
    }
    // The modifier is rewritten only when the amount differs by more than 1e-9 or the operation
    // changed. Without this the attribute would be marked dirty every 10 ticks for no change.
    if (atual == null || Math.abs(atual.amount() - valor) > 1e-9 || atual.operation() != op)
      inst.addOrUpdateTransientModifier(new AttributeModifier(id, valor, op));
  }

  /**
   * Com o conjunto, completa a velocidade de mineração submersa até 1, descontando o próprio
   * modificador do cálculo; se ela já chega a 1, nenhum modificador é posto.
   */
  static void mineracaoSubmersa(Player p, boolean quer) {
    var inst = p.getAttribute(Attributes.SUBMERGED_MINING_SPEED);
    if (inst == null) return;
    var atual = inst.getModifier(ID_MINERACAO);
    double nosso = atual == null ? 0.0 : atual.amount();
    // Our own multiplier is undone before measuring. Example: base 0.2 with our
    // ADD_MULTIPLIED_TOTAL of 4 gives 1.0, and 1.0 / (1 + 4) = 0.2 again.
    double semRoupao = inst.getValue() / (1.0 + nosso);
    // The missing factor makes the total 1. For example, 0.2 gives 1 / 0.2 - 1 = 4, and 0.2 × (1 +
    // 4) = 1. A value of 0 or below 0 cannot be scaled, so it gets no modifier.
    double falta = quer && semRoupao > 0 && semRoupao < 1 - 1e-6 ? (1.0 / semRoupao - 1.0) : 0.0;
    modificador(
        p,
        Attributes.SUBMERGED_MINING_SPEED,
        ID_MINERACAO,
        falta,
        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
  }

  /** Se o efeito tem a forma dos que o roupão põe: ambiente, oculto, finito e com até DURACAO tiques. */
  public static boolean doRoupao(@Nullable MobEffectInstance ef) {
    // This shape lets a refresh replace its own effect. A visible, infinite or longer effect from
    // another source fails the test and is left alone.
    return ef != null
        && ef.isAmbient()
        && !ef.isVisible()
        && !ef.isInfiniteDuration()
        && ef.getDuration() <= DURACAO;
  }

  /** Efeitos que o roupão pôs em cada jogador; só esses são retirados quando o bônus acaba. */
  private static final Map<Player, Set<Holder<MobEffect>>> POSTOS = new WeakHashMap<>();

  static void efeito(Player p, Holder<MobEffect> efeito, boolean quer) {
    var atual = p.getEffect(efeito);
    if (quer) {
      if (atual == null || doRoupao(atual)) {
        // DURACAO (220) is well over the 10-tick refresh, so the effect never runs out while the
        // bonus holds.
        p.addEffect(new MobEffectInstance(efeito, DURACAO, 0, true, false, true));
        // The effect is recorded only when it was actually placed here.
        POSTOS.computeIfAbsent(p, k -> new HashSet<>()).add(efeito);
      }
      return;
    }
    var postos = POSTOS.get(p);
    // Removal needs both conditions: the effect was placed here, and the current instance still
    // has the robe's shape. An effect that a potion replaced in the meantime survives.
    if (postos != null && postos.remove(efeito) && doRoupao(atual)) p.removeEffect(efeito);
  }

  // ---------------------------------------------------------------- magma e clima

  /** Tiques de fogo restantes vistos na última passada, por jogador. */
  private static final java.util.Map<Player, Integer> CHAMAS =
      new java.util.WeakHashMap<>();

  /**
   * Com Fogux, o fogo novo que aumenta os tiques de queima é cortado pela metade, nunca abaixo do
   * que restava do fogo anterior.
   */
  static void meiaChama(Player p, boolean fogux) {
    if (!fogux) {
      CHAMAS.remove(p);
      return;
    }
    int agora = p.getRemainingFireTicks();
    Integer antes = CHAMAS.get(p);
    // Fire normally drops by one tick per pass. On the first pass there is nothing to compare, so
    // the current value is only recorded.
    int esperado = antes == null ? Math.max(0, agora) : Math.max(0, antes - 1);
    if (antes != null && agora > esperado) {
      // Example: 10 ticks were left and a new fire sets 160. The expected value is 9, so the
      // result is max(9, 80) = 80. With 100 left and 160 set, it is max(99, 80) = 99.
      agora = Math.max(esperado, agora / 2);
      p.setRemainingFireTicks(agora);
    }
    CHAMAS.put(p, agora);
  }

  public static int andarSobreLava(Player p) {
    if (!(p.level() instanceof ServerLevel nivel)
        || p.isShiftKeyDown()
        || !p.onGround()
        || p.isSpectator()) return 0;
    var magma = ModMago.MAGMA_LUMI.get().defaultBlockState();
    var centro = p.blockPosition().below();
    var pos = new BlockPos.MutableBlockPos();
    int mudou = 0;
    for (int dx = -RAIO_MAGMA; dx <= RAIO_MAGMA; dx++) {
      for (int dz = -RAIO_MAGMA; dz <= RAIO_MAGMA; dz++) {
        // Only columns inside the circle of radius 2 count: 13 of the 25 in the square.
        if (dx * dx + dz * dz > RAIO_MAGMA * RAIO_MAGMA) continue;
        pos.set(centro.getX() + dx, centro.getY(), centro.getZ() + dz);
        var aqui = nivel.getBlockState(pos);
        // Só fontes de lava viram magma.
        if (!aqui.is(Blocks.LAVA)
            || aqui.getValue(LiquidBlock.LEVEL) != 0) continue;
        // The block is placed only with air above it and no entity inside its space, so nobody
        // gets trapped in the new block.
        if (nivel.getBlockState(pos.above()).isAir()
            && nivel.isUnobstructed(magma, pos, CollisionContext.empty())) {
          nivel.setBlockAndUpdate(pos, magma);
          nivel.gameEvent(
              GameEvent.BLOCK_PLACE,
              pos,
              GameEvent.Context.of(p));
          mudou++;
        }
      }
    }
    return mudou;
  }

  /** Nível 3 de Fogux: na lava, o movimento horizontal é multiplicado por LAVA_RAPIDA. */
  public static boolean impulsoNaLava(Player p) {
    if (nivel(p, ModMago.Energia.FOGUX) < 3
        || !p.isInLava()
        || p.isSpectator()
        || p.getAbilities().flying) return false;
    var v = p.getDeltaMovement();
    p.setDeltaMovement(v.x * LAVA_RAPIDA, v.y, v.z * LAVA_RAPIDA);
    return true;
  }

  /**
   * A investida do nível 5 de Aguix: correndo na água, o jogador é lançado na direção do olhar e
   * começa um giro, com recarga de RECARGA_INVESTIDA tiques.
   */
  public static boolean investida(Player p) {
    if (nivel(p, ModMago.Energia.AGUIX) < 5 || !p.isInWater() || !p.isSprinting() || p.isPassenger() || p.isSpectator()) return false;
    long agora = p.level().getGameTime();
    var dados = p.getPersistentData();
    if (dados.contains(CHAVE_INVESTIDA)) {
      long ultima = dados.getLong(CHAVE_INVESTIDA);
      // Um instante gravado no futuro (relógio do jogo voltou) não bloqueia.
      if (agora >= ultima && agora - ultima < RECARGA_INVESTIDA) return false;
    }
    // The time is stored in the player's persistent data, so the recharge survives leaving and
    // rejoining.
    dados.putLong(CHAVE_INVESTIDA, agora);

    float yaw = p.getYRot() * Mth.DEG_TO_RAD;
    float pitch = p.getXRot() * Mth.DEG_TO_RAD;
    // Unit look vector from yaw and pitch. Dividing by n below keeps the push at FORCA_INVESTIDA
    // even if rounding moves its length away from 1.
    float x = -Mth.sin(yaw) * Mth.cos(pitch), y = -Mth.sin(pitch), z = Mth.cos(yaw) * Mth.cos(pitch);
    float n = Mth.sqrt(x * x + y * y + z * z);
    p.push(x * FORCA_INVESTIDA / n, y * FORCA_INVESTIDA / n, z * FORCA_INVESTIDA / n);
    // This forces the new velocity to be sent to the client; otherwise the server-side push would
    // not move the player on screen.
    p.hurtMarked = true;
    p.startAutoSpinAttack(GIRO_INVESTIDA, 0.0f, ItemStack.EMPTY);
    p.level()
        .playSound(
            null,
            p.getX(),
            p.getY(),
            p.getZ(),
            SoundEvents.TRIDENT_RIPTIDE_3.value(),
            SoundSource.PLAYERS,
            1f,
            1f);
    return true;
  }

  /** Se o jogador está no giro da investida, e não num giro de tridente com Impulso. */
  public static boolean noGiroDaInvestida(Player p) {
    if (!p.isAutoSpinAttack()) return false;
    var dados = p.getPersistentData();
    if (!dados.contains(CHAVE_INVESTIDA)) return false;
    long passou = p.level().getGameTime() - dados.getLong(CHAVE_INVESTIDA);
    // Only the GIRO_INVESTIDA ticks after the last dash count. A spin later than that, or a
    // trident with Riptide in either hand, is not this dash.
    if (passou < 0 || passou > GIRO_INVESTIDA) return false;
    return EnchantmentHelper.getTridentSpinAttackStrength(p.getMainHandItem(), p) <= 0
        && EnchantmentHelper.getTridentSpinAttackStrength(p.getOffhandItem(), p) <= 0;
  }

  /** Durante o giro da investida o jogador não ataca. */
  @SubscribeEvent
  public static void aoAtacar(AttackEntityEvent e) {
    if (!e.getEntity().level().isClientSide && noGiroDaInvestida(e.getEntity()))
      e.setCanceled(true);
  }

  /** Tiques que faltam para investir de novo; 0 se já pode (ou se nunca investiu). */
  public static int recargaInvestida(Player p) {
    var dados = p.getPersistentData();
    if (!dados.contains(CHAVE_INVESTIDA)) return 0;
    long passou = p.level().getGameTime() - dados.getLong(CHAVE_INVESTIDA);
    // Example: 30 ticks after a dash with a recharge of 80, there are 50 ticks left.
    return passou < 0 || passou >= RECARGA_INVESTIDA ? 0 : (int) (RECARGA_INVESTIDA - passou);
  }

  // ---------------------------------------------------------------- afinidade e efeitos

  @SubscribeEvent
  public static void aoReceberDano(LivingIncomingDamageEvent e) {
    if (!(e.getEntity() instanceof Player)) return;
    float novo = danoAjustado(e.getEntity(), e.getSource(), e.getAmount());
    // Damage cut to 0 is cancelled outright rather than set to 0.
    if (novo <= 0) e.setCanceled(true);
    else if (novo != e.getAmount()) e.setAmount(novo);
  }

  public static float danoAjustado(LivingEntity alvo, DamageSource fonte, float dano) {
    if (!(alvo instanceof Player p)) return dano;
    var c = conjunto(p);
    if (c == null) return dano;
    if (c.energia() == ModMago.Energia.AGUIX) {
      // Aguix ignores freezing at any level.
      if (fonte.is(DamageTypes.FREEZE)) return 0;
      if (c.nivel() >= 4) {
        // The wet cut and the underwater projectile cut stack. For example, a projectile hitting a
        // submerged player takes 0.8 × 0.5 = 0.4 of the damage.
        if (p.isInWaterRainOrBubble()) dano *= MOLHADO;
        if (p.isEyeInFluid(FluidTags.WATER) && fonte.is(DamageTypeTags.IS_PROJECTILE))
          dano *= PROJETIL_SUBMERSO;
      }
    } else {

      if (fonte.is(DamageTypes.HOT_FLOOR)
          || fonte.is(DamageTypes.CAMPFIRE)
          || fonte.is(DamageTypes.IN_FIRE)) return 0;
      if (c.nivel() >= 5 && fonte.is(DamageTypes.WITHER)) return 0;
      // deFogo checks both the cause and the direct entity, so a fireball counts even when no
      // creature is behind it.
      if (c.nivel() >= 4 && deFogo(fonte)) dano *= CRIATURAS_DE_FOGO;
    }
    return dano;
  }

  static boolean deFogo(DamageSource fonte) {
    var causa = fonte.getEntity();
    var direta = fonte.getDirectEntity();
    return causa instanceof Blaze
        || causa instanceof Ghast
        || causa instanceof MagmaCube
        || direta instanceof Blaze
        || direta instanceof Ghast
        || direta instanceof MagmaCube
        || direta instanceof Fireball
        || fonte.is(DamageTypes.FIREBALL)
        || fonte.is(DamageTypes.UNATTRIBUTED_FIREBALL);
  }

  @SubscribeEvent
  public static void depoisDoDano(LivingDamageEvent.Post e) {
    escamasEmBrasa(e.getEntity(), e.getSource());
  }

  /** Nível 4 de Fogux: quem golpeia o jogador corpo a corpo pega fogo por BRASA_SEGUNDOS. */
  public static boolean escamasEmBrasa(LivingEntity alvo, DamageSource fonte) {
    if (!(alvo instanceof Player p) || p.level().isClientSide) return false;
    if (nivel(p, ModMago.Energia.FOGUX) < 4) return false;
    // Só golpes corpo a corpo de criaturas e jogadores.
    if (!fonte.is(DamageTypes.MOB_ATTACK)
        && !fonte.is(DamageTypes.MOB_ATTACK_NO_AGGRO)
        && !fonte.is(DamageTypes.PLAYER_ATTACK)
        && !fonte.is(DamageTypes.STING)) return false;
    // O atacante tem de ser quem deu o golpe diretamente.
    if (!(fonte.getDirectEntity() instanceof LivingEntity atacante)
        || atacante != fonte.getEntity()
        || atacante == p
        || atacante.fireImmune()) return false;
    // Because the check happens after the damage, the damage has already been taken when the
    // attacker is set alight.
    atacante.igniteForSeconds(BRASA_SEGUNDOS);
    return true;
  }

  /** Recusa os efeitos de que o conjunto protege. */
  @SubscribeEvent
  public static void aoReceberEfeito(MobEffectEvent.Applicable e) {
    if (e.getEntity() instanceof Player p
        && efeitoRecusado(p, e.getEffectInstance(), e.getEffectSource()))
      e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
  }

  public static boolean efeitoRecusado(Player p, MobEffectInstance ef, @Nullable Entity fonte) {
    var c = conjunto(p);
    if (c == null) return false;
    if (c.energia() == ModMago.Energia.AGUIX)
      return c.nivel() >= 3 && ef.is(MobEffects.DIG_SLOWDOWN) && fonte instanceof Guardian;
    return c.nivel() >= 5 && ef.is(MobEffects.WITHER);
  }

  /** Nível 5 de Aguix: debaixo da água o jogador respira, e o ar nem cai nem recarrega. */
  @SubscribeEvent
  public static void aoRespirar(LivingBreatheEvent e) {
    // Air that can already be breathed needs no change.
    if (e.canBreathe()) return;
    if (!(e.getEntity() instanceof Player p) || !p.isEyeInFluid(FluidTags.WATER)) return;
    if (nivel(p, ModMago.Energia.AGUIX) < 5) return;
    e.setCanBreathe(true);
    // Breathing is allowed without refilling, so the air bar stays where it was under water.
    e.setRefillAirAmount(0);
  }
}
