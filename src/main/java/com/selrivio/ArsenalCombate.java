package com.selrivio;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Ferramentas de combate do Arsenal, comuns aos canhões, armas, projéteis e efeitos.
 *
 * <p>Reúne quem é alvo legítimo, o golpe que preserva a invulnerabilidade entre os golpes,
 * o dano nos dois sabores (físico e mágico), aviso de projétil inimigo, busca do ponto
 * mirado, partículas tingidas e o anel neon ao redor de um portal.
 */
public final class ArsenalCombate {

  private ArsenalCombate() {
  }

  // ----------------------------------------------------------------------
  // Quem pode ser ferido
  // ----------------------------------------------------------------------

  /**
   * Filtro base de alvos válidos: qualquer LivingEntity vivo que não seja o dono, fora de
   * risco de fogo amigo (jogadores), bestas domadas e montarias.
   */
  public static boolean alvoDireto(@Nullable Entity dono, Entity e) {
    if (!(e instanceof LivingEntity vivo) || !vivo.isAlive() || e == dono) {
      return false;
    }
    if (e instanceof Player || e instanceof ArmorStand || e.isSpectator()) {
      return false;
    }
    // A tamed creature is protected unless its owner is a Mob; wild ones (no owner UUID) pass this
    // check.
    if (e instanceof OwnableEntity o && o.getOwnerUUID() != null) {
      if (!(o.getOwner() instanceof Mob)) {
        return false;
      }
    }
    // Skips the owner's mount, its riders and anything sharing the same vehicle.
    if (dono != null
        && (e == dono.getVehicle() || e.hasPassenger(dono) || dono.isPassengerOfSameVehicle(e))) {
      return false;
    }
    return !pacifico(dono, e);
  }

  /**
   * Criaturas naturalmente pacíficas, como aldeões e golens, que não devem ser atacadas.
   */
  static boolean pacifico(@Nullable Entity dono, Entity e) {
    // Enemy is checked first, so a hostile that also implements Npc or is a golem is never treated
    // as peaceful.
    if (e instanceof Enemy) {
      return false;
    }
    if (e instanceof Npc) {
      return true;
    }
    if (e instanceof AbstractGolem g) {
      // A golem is only attackable when it is already targeting the owner; with no owner it is
      // always spared.
      return dono == null || g.getTarget() != dono;
    }
    return false;
  }

  /**
   * Alvos de dano em área. Mobs neutros entram somente quando ameaçam o dono diretamente.
   */
  public static boolean alvoDeArea(@Nullable Entity dono, Entity e) {
    if (!alvoDireto(dono, e)) {
      return false;
    }
    if (e instanceof Enemy) {
      return true;
    }
    // Neutral mobs count only while their current target is the owner; without an owner none
    // qualify.
    return e instanceof Mob m && dono != null && m.getTarget() == dono;
  }

  /**
   * Todos os alvos de área dentro do raio informado, sem limite de quantidade.
   */
  public static List<LivingEntity> alvosNaArea(ServerLevel nivel, @Nullable Entity dono,
                                               Vec3 centro, double raio) {
    List<LivingEntity> lista = new ArrayList<>();
    for (LivingEntity v : nivel.getEntitiesOfClass(LivingEntity.class,
        new AABB(centro, centro).inflate(raio + 8.0))) {
      // Busca larga; o teste exato usa a caixa de colisão.
      if (alvoDeArea(dono, v) && distanciaQuadrada(v, centro) <= raio * raio) {
        lista.add(v);
      }
    }
    return lista;
  }

  /**
   * Distância elevada ao quadrado do ponto até a caixa de colisão da entidade: a entidade
   * entra na área quando qualquer parte da caixa a alcança, não só o centro.
   */
  public static double distanciaQuadrada(Entity v, Vec3 p) {
    AABB c = v.getBoundingBox();
    return ArsenalLogica.distanciaQuadradaCaixa(
        c.minX, c.minY, c.minZ, c.maxX, c.maxY, c.maxZ, p.x, p.y, p.z);
  }

  // ----------------------------------------------------------------------
  // Golpes que preservam a invulnerabilidade entre acertos
  // ----------------------------------------------------------------------

  @Nullable
  private static final Field ULTIMO_GOLPE = campoUltimoGolpe();

  /**
   * Resolved once at class load; when the field name is not found, null is kept and the golpe
   * methods fall back to preserving only invulnerableTime.
   */
  @Nullable
  private static Field campoUltimoGolpe() {
    try {
      Field f = LivingEntity.class.getDeclaredField("lastHurt");
      f.setAccessible(true);
      return f;
    } catch (Exception e) {
      SelriVio.LOGGER.warn(
          "[Arsenal] sem acesso a LivingEntity.lastHurt: os golpes do Arsenal"
              + " só preservam o tempo de invulnerabilidade", e);
      return null;
    }
  }

  static float ultimoGolpe(LivingEntity v) {
    try {
      // Without the field, 0 is read and later written back, so the last-hit amount is not
      // preserved in that case.
      return ULTIMO_GOLPE != null ? ULTIMO_GOLPE.getFloat(v) : 0.0F;
    } catch (IllegalAccessException e) {
      return 0.0F;
    }
  }

  static void gravarUltimoGolpe(LivingEntity v, float valor) {
    try {
      if (ULTIMO_GOLPE != null) {
        ULTIMO_GOLPE.setFloat(v, valor);
      }
    } catch (IllegalAccessException ignorado) {
      // Sem o campo não há o que fazer além de manter o vanilla.
    }
  }

  /**
   * Aplica dano zerando a janela de invulnerabilidade só durante o golpe, para que dentro
   * da rajada, laser ou onda todo tick cause dano. O tempo restante e o último golpe são
   * devolvidos ao alvo depois do golpe.
   *
   * @param semEmpurrao devolve a velocidade original depois do golpe, anulando o empurrão
   */
  public static boolean golpe(LivingEntity alvo, DamageSource fonte, float dano,
      boolean semEmpurrao) {
    if (dano <= 0.0F || !alvo.isAlive()) {
      return false;
    }
    int tempo = alvo.invulnerableTime;
    // The stored last-hit amount is captured too: vanilla compares new damage against it while
    // invulnerable, so leaving the Arsenal value behind would change how the next outside hit is
    // reduced.
    float maior = ultimoGolpe(alvo);
    Vec3 vel = alvo.getDeltaMovement();
    // Zeroed only for the duration of hurt(); the finally block restores it, so later vanilla hits
    // still see the original window.
    alvo.invulnerableTime = 0;
    try {
      return alvo.hurt(fonte, dano);
    } finally {
      alvo.invulnerableTime = tempo;
      gravarUltimoGolpe(alvo, maior);
      // The velocity taken before the hit is put back, cancelling whatever knockback hurt()
      // applied.
      if (semEmpurrao) {
        alvo.setDeltaMovement(vel);
      }
    }
  }

  public static DamageSource fonteFisica(Entity projetil, @Nullable Entity dono) {
    return projetil.damageSources().mobProjectile(projetil,
        dono instanceof LivingEntity l ? l : null);
  }

  public static DamageSource fonteMagica(Entity origem, @Nullable Entity dono) {
    return origem.damageSources().indirectMagic(origem, dono);
  }

  /**
   * Fere dividindo pelo elemento: Vaporis acerta metade física e metade mágica (ignora a
   * armadura pelo tipo de dano), os demais usam apenas a física.
   */
  public static boolean ferir(LivingEntity alvo, Entity origem, @Nullable Entity dono,
      float dano, ArsenalLogica.Elemento e) {
    if (dano <= 0.0F) {
      return false;
    }
    if (e == ArsenalLogica.Elemento.VAPORIS) {
      // Example: dano 7 gives 3.5 magic and 3.5 physical; the physical part is computed by
      // subtraction so the two always add up to dano.
      float magico = dano * 0.5F;
      boolean a = golpe(alvo, fonteFisica(origem, dono), dano - magico, false);
      // Only the second hit suppresses knockback, so the target is pushed at most once, by the
      // physical part.
      boolean b = golpe(alvo, fonteMagica(origem, dono), magico, true);
      return a || b;
    }
    return golpe(alvo, fonteFisica(origem, dono), dano, false);
  }

  // ----------------------------------------------------------------------
  // Projéteis e mira
  // ----------------------------------------------------------------------

  /**
   * Projétil que merece interceptação: flecha, bola de fogo, projétil arremessado ou
   * qualquer outro projétil de mobs (exceto os do próprio Arsenal, os do dono, os de
   * jogador, anzóis e fogos de artifício).
   */
  public static boolean projetilInimigo(Projectile p, @Nullable Entity dono) {
    if (p.isRemoved()) {
      return false;
    }
    Entity autor = p.getOwner();
    // Also returns false when both the projectile's owner and dono are null, so ownerless
    // projectiles are ignored when there is no owner.
    if (autor == dono || autor instanceof Player) {
      return false;
    }
    if (p instanceof EspadaEspiritualEntity || p instanceof ProjetilArcanoEntity
        || p instanceof EfeitoArcanoEntity) {
      return false;
    }
    return !(p instanceof FishingHook) && !(p instanceof FireworkRocketEntity);
  }

  /**
   * Neutraliza o projétil conforme o caso: flecha que pode ser recolhida para no lugar,
   * o resto some.
   */
  public static void neutralizar(Projectile p) {
    // A pickup-allowed arrow is only stopped, so players can still collect it; every other
    // projectile is removed.
    if (p instanceof AbstractArrow f && f.pickup == AbstractArrow.Pickup.ALLOWED) {
      f.setDeltaMovement(Vec3.ZERO);
      // hurtMarked forces the new velocity to be sent to clients.
      f.hurtMarked = true;
    } else {
      p.discard();
    }
  }

  /**
   * O jogador está olhando na direção de um alvo direto, dentro do alcance?
   *
   * @param cone cosseno mínimo entre o olhar e a direção do alvo
   */
  public static boolean haAlvoNaMira(Player p, double alcance, double cone) {
    Vec3 olho = p.getEyePosition();
    Vec3 olhar = p.getLookAngle();
    // Broad box around the look segment, inflated by 30% of the range; the cone and distance test
    // below do the exact filtering.
    AABB area = new AABB(olho, olho.add(olhar.scale(alcance))).inflate(alcance * 0.3);
    for (LivingEntity v : p.level().getEntitiesOfClass(LivingEntity.class, area,
        x -> alvoDireto(p, x))) {
      Vec3 para = v.getBoundingBox().getCenter().subtract(olho);
      double d = para.length();
      // Entities closer than 0.001 are skipped to avoid dividing by a near-zero length when
      // normalising.
      if (d > alcance || d < 0.001 || para.scale(1.0 / d).dot(olhar) < cone) {
        continue;
      }
      if (p.hasLineOfSight(v)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Empurra a entidade para longe do ponto na horizontal, pela força indicada, com o
   * impulso vertical {@code cima}.
   */
  public static void empurrar(LivingEntity alvo, Vec3 de, double forca, double cima) {
    Vec3 d = alvo.position().subtract(de);
    d = new Vec3(d.x, 0, d.z);
    // When the target stands almost on the point, a fixed +Z direction is used so normalize does
    // not work on a zero vector.
    if (d.lengthSqr() < 1.0e-4) {
      d = new Vec3(0, 0, 1);
    }
    d = d.normalize().scale(forca);
    alvo.push(d.x, cima, d.z);
    alvo.hurtMarked = true;
  }

  /**
   * Ponto para onde o jogador está mirando: o que bater primeiro entre o bloco e entidade;
   * o fim do alcance quando não acerta nada.
   */
  public static Vec3 pontoMirado(Player p, double alcance) {
    Vec3 olho = p.getEyePosition();
    Vec3 fim = olho.add(p.getLookAngle().scale(alcance));
    BlockHitResult bloco = p.level().clip(new ClipContext(olho, fim,
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
    // The entity search is cut at the block hit, so entities behind a wall are not picked.
    if (bloco.getType() != HitResult.Type.MISS) {
      fim = bloco.getLocation();
    }
    EntityHitResult ent = ProjectileUtil.getEntityHitResult(p.level(), p, olho, fim,
        new AABB(olho, fim).inflate(1.0), e -> alvoDireto(p, e), 0.3f);
    // An entity hit returns its box centre rather than the exact hit point.
    return ent != null ? ent.getEntity().getBoundingBox().getCenter() : fim;
  }

  /**
   * O ponto mirado esconde um LivingEntity? Mesma busca da {@link #pontoMirado}.
   */
  @Nullable
  public static LivingEntity alvoMirado(Player p, double alcance) {
    Vec3 olho = p.getEyePosition();
    Vec3 fim = olho.add(p.getLookAngle().scale(alcance));
    BlockHitResult bloco = p.level().clip(new ClipContext(olho, fim,
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
    if (bloco.getType() != HitResult.Type.MISS) {
      fim = bloco.getLocation();
    }
    EntityHitResult ent = ProjectileUtil.getEntityHitResult(p.level(), p, olho, fim,
        new AABB(olho, fim).inflate(1.0), e -> alvoDireto(p, e), 0.3f);
    return ent != null && ent.getEntity() instanceof LivingEntity v ? v : null;
  }


  /**
   * O bloco na mira do jogador, até o alcance; nulo quando não acerta nenhum.
   */
  @Nullable
  public static BlockHitResult blocoMirado(Player p, double alcance) {
    Vec3 olho = p.getEyePosition();
    BlockHitResult b = p.level().clip(new ClipContext(olho,
        olho.add(p.getLookAngle().scale(alcance)), ClipContext.Block.COLLIDER,
        ClipContext.Fluid.NONE, p));
    return b.getType() == HitResult.Type.MISS ? null : b;
  }

  // ----------------------------------------------------------------------
  // Partículas tingidas
  // ----------------------------------------------------------------------

  public static DustParticleOptions po(int rgb, float tamanho) {
    // Example: 0xFF8000 gives (1.0, about 0.502, 0.0); the top byte of rgb is ignored.
    return new DustParticleOptions(new Vector3f(((rgb >> 16) & 0xFF) / 255f,
        ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), tamanho);
  }

  /**
   * Anel neon ao redor do portal: faíscas radiais partindo de 16 pontos do perímetro,
   * seguidas de runas no centro.
   */
  public static void anelDePortal(ServerLevel nivel, Vec3 centro, Vec3 normal, double r,
                                  ArsenalLogica.Elemento e) {
    // A near-zero normal falls back to +Z so the basis below stays defined.
    Vec3 n = normal.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : normal.normalize();
    // The helper axis must not be nearly parallel to n, or the cross product would collapse; X is
    // used when n is close to vertical.
    Vec3 a = Math.abs(n.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
    Vec3 u = n.cross(a).normalize();
    Vec3 v = n.cross(u).normalize();
    int[] pal = ArsenalVisualLogica.paleta(e);
    int segmentos = 16;
    for (int k = 0; k < segmentos; k++) {
      double ang = (k * Math.PI * 2.0) / segmentos;
      Vec3 d = u.scale(Math.cos(ang)).add(v.scale(Math.sin(ang)));
      Vec3 q = centro.add(d.scale(r * 0.35));
      // Count 0 makes the dx, dy, dz values a direction with 0.16·r as speed, so each spark flies
      // outward from the ring instead of scattering randomly.
      nivel.sendParticles(ParticulasArsenal.faisca(pal[0], (float) Math.max(0.8, r)),
          q.x, q.y, q.z, 0, d.x, d.y, d.z, 0.16 * r);
    }
    // Particle size never drops below 0.9, even for small portals.
    nivel.sendParticles(ParticulasArsenal.runa(pal[1], (float) Math.max(0.9, r * 0.9)),
        centro.x, centro.y, centro.z, 6, r * 0.4, r * 0.4, r * 0.4, 0.01);
  }
}
