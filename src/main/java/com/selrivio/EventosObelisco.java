package com.selrivio;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "selrivio")
public final class EventosObelisco {
    private EventosObelisco() {}

    /** Hostis que nascem naturalmente dentro do domo do obelisco são cancelados. */
    @SubscribeEvent
    public static void aoNascer(FinalizeSpawnEvent e) {
        // Only natural spawns and spawns during chunk generation are blocked; spawners, eggs and
        // commands are let through.
        if (e.getSpawnType() != MobSpawnType.NATURAL
                && e.getSpawnType() != MobSpawnType.CHUNK_GENERATION) return;
        if (!(e.getEntity() instanceof Enemy)) return;
        if (ObeliscoNucleoBlockEntity.domo(e.getLevel().getLevel(),
                e.getX(), e.getY(), e.getZ())) {
            e.setSpawnCancelled(true);
        }
    }

    /** Raio natural (sem causador) e o cavalo-esqueleto armadilha da
     *  tempestade entram direto no mundo, sem FinalizeSpawn; na área
     *  protegida pelo obelisco são barrados aqui. */
    @SubscribeEvent
    public static void aoEntrar(EntityJoinLevelEvent e) {
        // Entities loaded from disk are not new arrivals and are never removed here.
        if (e.getLevel().isClientSide() || e.loadedFromDisk()) return;
        Entity ent = e.getEntity();
        boolean daTempestade = ent instanceof LightningBolt raio
                ? raio.getCause() == null
                : ent instanceof SkeletonHorse cavalo && cavalo.isTrap();
        if (daTempestade && ObeliscoNucleoBlockEntity.protegeDoRaio(e.getLevel(),
                ent.getX(), ent.getY(), ent.getZ())) {
            e.setCanceled(true);
        }
    }

    /** Servidor parado: esvazia o cache do servidor. */
    @SubscribeEvent
    public static void aoParar(ServerStoppedEvent e) {
        // The server cache is static, so without this it would carry over into the next world
        // opened in the same process.
        ObeliscoNucleoBlockEntity.SERVIDOR.clear();
    }
}
