package com.selrivio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Registered only on the client distribution, so every handler here may touch
 * Minecraft.getInstance() without reaching the dedicated server.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class EventosRoupaoCliente {

    private EventosRoupaoCliente() {}

    @SubscribeEvent
    public static void aoIniciar(FMLClientSetupEvent e) {
        // Garante que o conjunto lê o jogador do CLIENTE, não da dimensão do servidor.
        EventosRoupao.jogadorLocal = () -> Minecraft.getInstance().player;
    }

    // ================= Investida de Maré (Aguix, nv. 5) =================

    private static boolean puloAntes = false;
    /**
     * Long.MIN_VALUE marks "never used", so the first dash is never blocked by the cooldown.
     */
    private static long ultimaInvestida = Long.MIN_VALUE;

    @SubscribeEvent
    public static void aCadaTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Resetting the edge flag while disconnected keeps a jump held during loading from
        // counting as a new press.
        if (p == null || mc.getConnection() == null) { puloAntes = false; return; }

        // Any open screen counts as not jumping, so typing in chat or a menu never fires the dash.
        boolean pulo = mc.screen == null && mc.options.keyJump.isDown();
        if (pulo && !puloAntes && p.isInWater() && p.isSprinting() && !p.isPassenger()
                && EventosRoupao.nivel(p, ModMago.Energia.AGUIX) >= 5) {
            // Cooldown (4s) consultado LOCALMENTE — evita spam de rede.
            long agora = p.level().getGameTime();
            // agora < ultimaInvestida covers game time going backwards after a world change; 80
            // ticks is 4 s at 20 ticks per second.
            if (ultimaInvestida == Long.MIN_VALUE || agora < ultimaInvestida
                    || agora - ultimaInvestida >= 80) {
                ultimaInvestida = agora;
                // Only the request is sent; the packet carries no data, so the server has to check
                // level and cooldown again on its own.
                ModMessages.sendToServer(new InvestidaMarePacket());
            }
        }
        // Stored every tick so that only the press edge (false to true) triggers, not holding the
        // key.
        puloAntes = pulo;
    }

    // ================= Eventos por jogador (cliente) =================

    @SubscribeEvent
    public static void aoTickJogador(PlayerTickEvent.Post e) {
        Player p = e.getEntity();
        // PlayerTickEvent also fires on the logical server; this keeps the visual and local logic
        // off it.
        if (!p.level().isClientSide) return;

        // Reference equality: only the client's own player gets the lava boost, while remote
        // players only get the aura.
        if (p == Minecraft.getInstance().player) {
            EventosRoupao.impulsoNaLava(p); // só o local
        }
        aura(p);                            // todos os jogadores por perto
    }

    // ================= Névoa Negra (Fogux, nv. 3) =================

    public static final float NEVOA_LAVA = 16f;

    @SubscribeEvent
    public static void nevoa(ViewportEvent.RenderFog e) {
        if (e.getType() != FogType.LAVA) return;
        Player p = Minecraft.getInstance().player;
        // Visão mais clara dentro da lava.
        if (p != null && !p.isSpectator()
                && EventosRoupao.nivel(p, ModMago.Energia.FOGUX) >= 3) {
            e.setNearPlaneDistance(0f);
            e.setFarPlaneDistance(NEVOA_LAVA);
            // Cancelling is required for the new near and far distances to replace the vanilla
            // lava fog.
            e.setCanceled(true);
        }
    }

    // ================= Aura do Mago (visual, todos os jogadores) =================

    /** Chance por tick de soltar partícula — sobe levemente conforme o nível do conjunto. */
    public static float chanceAura(int nivel) { return 0.08f + 0.045f * nivel; }

    /**
     * Called once per tick for each visible player. Example: at level 5 the chance is 0.08 + 0.225
     * = 0.305 per tick.
     */
    static void aura(Player p) {
        if (p.isInvisible() || p.isSpectator()) return; // invisível: sem aura
        EventosRoupao.Conjunto c = EventosRoupao.conjunto(p);
        if (c == null) return;
        RandomSource r = p.getRandom();
        if (r.nextFloat() > chanceAura(c.nivel())) return;
        Level lv = p.level();

        // Um anel ligeiramente afastado do centro do corpo (não fica colado no peito).
        double ang = r.nextDouble() * Math.PI * 2;
        // The radius is 0.46 to 0.62 blocks, so particles form a ring just outside the player's
        // hitbox.
        double raio = 0.46 + r.nextDouble() * 0.16;
        double x = p.getX() + Math.cos(ang) * raio;
        double z = p.getZ() + Math.sin(ang) * raio;
        // One shared roll d picks the particle type, so the branch thresholds below overlap on
        // purpose.
        float d = r.nextFloat();

        if (c.energia() == ModMago.Energia.AGUIX) {
            // In water, 40% of rolls give vanilla bubbles. Dry, d < 0.55 gives drops. Every other
            // roll falls through to the slow bubbles.
            if (p.isInWater() && d < 0.40f) {
                // Bolhas subindo debaixo d'água.
                lv.addParticle(ParticleTypes.BUBBLE, x, p.getY() + 0.2 + r.nextDouble() * 1.2, z,
                      0, 0.04 + r.nextDouble() * 0.03, 0);
            } else if (d < 0.55f && !p.isInWater()) {
                // Gotas caindo em volta do corpo.
                double y = r.nextInt(3) == 0 ? p.getY() + 0.8 + r.nextDouble() * 0.2
                                             : p.getY() + 0.3 + r.nextDouble() * 0.25;
                lv.addParticle(ModParticulas.AURA_GOTA.get(), x, y, z, 0, -0.01, 0);
            } else {
                // Bolhas espalhadas pelo corpo, subindo suaves.
                lv.addParticle(ModParticulas.AURA_BOLHA.get(), x,
                      p.getY() + 0.2 + r.nextDouble() * 1.1, z,
                      (r.nextDouble() - 0.5) * 0.01, 0.012 + r.nextDouble() * 0.01, (r.nextDouble() - 0.5) * 0.01);
            }
        } else { // FOGUX — brasinhas na parte de baixo do corpo
            double y = p.getY() + 0.1 + r.nextDouble() * 0.45;
            // Only at level 5 or higher do 20% of Fogux rolls become a small flame instead of an
            // ember.
            if (c.nivel() >= 5 && d < 0.20f) {
                lv.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0, 0.012 + r.nextDouble() * 0.01, 0);
            } else {
                lv.addParticle(ModParticulas.AURA_BRASA.get(), x, y, z,
                      (r.nextDouble() - 0.5) * 0.01, 0.018 + r.nextDouble() * 0.015, (r.nextDouble() - 0.5) * 0.01);
            }
        }
    }
}
