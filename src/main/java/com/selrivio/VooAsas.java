package com.selrivio;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.ArmorHurtEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Voo dado pelas asas. {@link ModAsas} diz se as asas estão em você;
 * este pedaço vigia, a cada 5 ticks, se isso autoriza a voar — e se não autoriza,
 * corta o voo depois de um ciclo de espera, amparando a queda de quem estava voando.
 * Se a armadura com as asas fundidas quebrar, as asas voltam como item.
 */
@EventBusSubscriber(modid = "selrivio")
public final class VooAsas {

    /** Marcas nos dados persistentes: voo dado pelas asas, corte pendente e queda amparada. */
    static final String MARCA = "selrivio_voo_asas";
    static final String PENDENTE = "selrivio_voo_asas_pendente";
    static final String CAINDO = "selrivio_voo_asas_caindo";

    private VooAsas() {}

    /** Verifica o voo a cada 5 ticks. */
    @SubscribeEvent
    public static void aCadaTick(PlayerTickEvent.Post e) {
        // Runs on the server only, every 5 ticks of the player's own tick count.
        if (e.getEntity() instanceof ServerPlayer p && p.tickCount % 5 == 0) {
            atualizar(p);
        }
    }

    /** Devolve true quando mexeu no voo ou amparou uma queda. */
    public static boolean atualizar(ServerPlayer p) {
        CompoundTag dados = p.getPersistentData();
        boolean demos = dados.getBoolean(MARCA);
        // Creative and spectator players already fly by game mode, so their flight is left alone.
        boolean criativo = p.isCreative() || p.isSpectator(); // não toca no que é dele
        Abilities ab = p.getAbilities();

        if (ModAsas.temAsas(p) && p.isAlive() && !criativo) {
            dados.remove(CAINDO); // tem asas: não precisa mais amparar a queda
            if (dados.getBoolean(PENDENTE)) {
                // Asas de volta antes do corte: cancela o corte pendente e religa o voo.
                dados.remove(PENDENTE);
                // The client is only updated when the ability really changed.
                if (!ab.mayfly) {
                    ab.mayfly = true;
                    p.onUpdateAbilities();
                }
                return true;
            }
            // If flight already came from another source, MARCA is not set, so these wings will
            // never cut it later.
            if (ab.mayfly) {
                return false; // já pode voar: nada a fazer
            }
            // liga o voo e marca que foi dado pelas asas
            ab.mayfly = true;
            dados.putBoolean(MARCA, true);
            p.onUpdateAbilities();
            return true;
        }

        if (!demos) {
            // O voo não foi dado pelas asas: só mantém a queda amparada, se houver.
            return quedaLenta(p, dados);
        }
        if (criativo) {
            // Criativo ou espectador: o voo é do modo de jogo; só limpa as marcas.
            dados.remove(MARCA);
            dados.remove(PENDENTE);
            return true;
        }
        // The first cycle without wings only clears mayfly on the server. The following cycle, 5
        // ticks later, finishes the cut, so wings that come back in time undo it without ever
        // stopping the player's flight.
        if (!dados.getBoolean(PENDENTE)) {
            // Acabou de perder as asas: marca o corte pendente e tira o mayfly;
            // o cliente só é avisado no próximo ciclo.
            dados.putBoolean(PENDENTE, true);
            ab.mayfly = false;
            return true;
        }
        // Corte confirmado: limpa as marcas. Se outra coisa devolveu o mayfly, não mexe;
        // senão para o voo e, se estava voando no ar, ampara a queda.
        dados.remove(PENDENTE);
        dados.remove(MARCA);
        // mayfly came back during the wait, so flying is left untouched, while the marks were
        // already cleared above.
        if (ab.mayfly) {
            return true;
        }
        boolean voava = ab.flying;
        ab.flying = false;
        p.onUpdateAbilities();
        // Slow fall only protects a player who was flying and is in the air.
        if (voava && !p.onGround()) {
            dados.putBoolean(CAINDO, true);
            quedaLenta(p, dados); // já aplica neste ciclo
        }
        return true;
    }

    /** Mantém a queda lenta enquanto a marca de queda amparada valer. */
    private static boolean quedaLenta(ServerPlayer p, CompoundTag dados) {
        if (!dados.getBoolean(CAINDO)) {
            return false;
        }
        if (!VooAsasLogica.manterQuedaLenta(
                p.onGround(), p.isInWater(), p.getAbilities().mayfly, p.isAlive())) {
            // Não precisa mais amparar
            dados.remove(CAINDO);
            return false;
        }
        // 2 segundos, renovados a cada ciclo
        p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false, true));
        return true;
    }

    /**
     * Roda por último (LOWEST). Com as asas fundidas no peitoral, o dano da armadura é
     * aplicado aqui; se o peitoral quebrar, as asas voltam como item.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void armaduraFerida(ArmorHurtEvent e) {
        ItemStack peito = e.getArmorItemStack(EquipmentSlot.CHEST);
        LivingEntity dono = e.getEntity();
        // The damage is cut to a whole number. A value below 1 becomes 0 and the normal armour
        // damage goes through.
        int dano = (int) e.getNewDamage(EquipmentSlot.CHEST).floatValue();
        if (dano > 0 && ModAsas.fundidas(peito) && dono.level() instanceof ServerLevel nivel) {
            // The chest damage is set to zero in the event and applied here instead, so the break
            // callback can hand the wings back.
            e.setNewDamage(EquipmentSlot.CHEST, 0.0F);
            peito.hurtAndBreak(dano, nivel, dono, item -> {
                dono.onEquippedItemBroken(item, EquipmentSlot.CHEST);
                devolverAsas(dono);
            });
        }
    }

    /** Devolve as asas-item: no inventário se couber, senão no chão. */
    public static void devolverAsas(LivingEntity dono) {
        ItemStack asas = new ItemStack(ModAsas.ASAS_DRACONICAS.get());
        if (dono instanceof Player p) {
            if (!p.getInventory().add(asas)) {
                // Whatever the inventory does not take is dropped at the player's feet.
                p.drop(asas, false); // inventário cheio: cai aos pés
            }
            p.displayClientMessage(Component.translatable("selrivio.asas.soltaram")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        } else {
            dono.level().addFreshEntity(new ItemEntity(
                    dono.level(), dono.getX(), dono.getY() + 1.0, dono.getZ(), asas));
        }
        dono.level().playSound(null, dono.getX(), dono.getY(), dono.getZ(),
                SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS, 0.8F, 1.2F);
    }
}
