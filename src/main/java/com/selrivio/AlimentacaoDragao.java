package com.selrivio;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntFunction;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A despensa do dragão alimenta o DONO: periodicamente tenta uma refeição,
 * primeiro das mochilas, depois dos dragões por perto.
 */
@EventBusSubscriber(modid = "selrivio")
public final class AlimentacaoDragao {

    private AlimentacaoDragao() {}

    // Comidas que a despensa nunca serve ao dono.
    public static final TagKey<Item> FORA_DA_DESPENSA =
            TagKey.create(Registries.ITEM, SelriVio.id("fora_da_despensa"));

    // Comidas de emergência: só servidas com a vida abaixo do limiar da classe.
    public static final TagKey<Item> EMERGENCIA =
            TagKey.create(Registries.ITEM, SelriVio.id("despensa_emergencia"));

    // Último recurso: limiar de vida ainda mais baixo que o da EMERGENCIA.
    public static final TagKey<Item> ULTIMO_RECURSO =
            TagKey.create(Registries.ITEM, SelriVio.id("despensa_ultimo_recurso"));

    public static boolean ehComidaDoDono(ItemStack s) {
        FoodProperties f = s.get(DataComponents.FOOD);
        // Food with no nutrition is never served.
        if (f == null || f.nutrition() <= 0) return false;
        if (s.is(Items.CHORUS_FRUIT)) return false;
        if (s.is(FORA_DA_DESPENSA)) return false;
        // Comida com efeito nocivo fica de fora.
        for (var ef : f.effects())
            if (ef.effect().getEffect().value().getCategory() == MobEffectCategory.HARMFUL) return false;
        // O Ensopado Suspeito carrega os efeitos num componente próprio.
        SuspiciousStewEffects ensopado =
                s.get(DataComponents.SUSPICIOUS_STEW_EFFECTS);
        if (ensopado != null) {
            for (var e : ensopado.effects())
                if (e.effect().value().getCategory() == MobEffectCategory.HARMFUL) return false;
        }

        return true;
    }

    /**
     * A classe de emergência do item. Precedência: ÚLTIMO RECURSO, depois
     * EMERGÊNCIA, depois a presença de qualquer efeito no componente.
     */
    public static int classe(ItemStack s) {
        // A tag overrides the effects: an item tagged as last resort is class 3 even when it has
        // effects.
        if (s.is(ULTIMO_RECURSO)) return AlimentacaoLogica.ULTIMO_RECURSO;
        if (s.is(EMERGENCIA)) return AlimentacaoLogica.EMERGENCIA;
        FoodProperties f = s.get(DataComponents.FOOD);
        if (f != null && !f.effects().isEmpty()) return AlimentacaoLogica.COM_EFEITO;
        SuspiciousStewEffects ensopado =
                s.get(DataComponents.SUSPICIOUS_STEW_EFFECTS);
        if (ensopado != null && !ensopado.effects().isEmpty()) return AlimentacaoLogica.COM_EFEITO;
        return AlimentacaoLogica.COMUM;
    }

    /**
     * O cardápio de uma despensa, lido por SLOT: nutrição, saturação e classe
     * de emergência lado a lado. A decisão mora no {@link AlimentacaoLogica}.
     */
    public record Cardapio(int[] nutricao, float[] saturacao, int[] classe) {}

    public static Cardapio cardapio(IntFunction<ItemStack> slot, int n) {
        int[] nutricao = new int[n];
        int[] classe = new int[n];
        float[] saturacao = new float[n];
        for (int i = 0; i < n; i++) {
            ItemStack s = slot.apply(i);
            // ehComidaDoDono, não o FOOD cru: as tags e os efeitos nocivos contam.
            FoodProperties f = s.isEmpty() || !ehComidaDoDono(s) ? null : s.get(DataComponents.FOOD);
            nutricao[i] = f == null ? 0 : f.nutrition();
            saturacao[i] = f == null ? 0F : f.saturation();
            classe[i] = f == null ? AlimentacaoLogica.COMUM : classe(s);
        }

        return new Cardapio(nutricao, saturacao, classe);
    }

    /**
     * A cada {@link AlimentacaoLogica#INTERVALO} ticks, escalonado pelo id do
     * jogador.
     */
    @SubscribeEvent
    public static void aCadaTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // The player id offsets the phase, so players don't all eat on the same tick; example:
        // INTERVALO 20, id 7, it fires when tickCount % 20 == 13.
        if ((p.tickCount + p.getId()) % AlimentacaoLogica.INTERVALO != 0) return;
        alimentarDono(p);
    }

    /** Tenta UMA refeição do dono, nas despensas das mochilas e dos dragões
     *  por perto. */
    public static boolean alimentarDono(ServerPlayer p) {
        if (p.isCreative() || p.isSpectator() || !p.isAlive()) return false;
        if (!AlimentacaoLogica.querComer(p.getFoodData().getFoodLevel(),
                p.getHealth(), p.getMaxHealth())) return false;

        // Mochilas primeiro; a forma 2 não serve.
        for (Dragoes.Mochila m : Dragoes.mochilas(p)) {
            DadosDragao d = MochilaDragaoItem.dados(m.stack(), p.server);
            // A backpack in form 2 is never used.
            if (d == null || d.forma == DadosDragao.FORMA_DRAGAO || !d.temAlimentacao()) continue;
            if (alimentar(p, d)) return true;
        }

        // Depois os dragões do mundo que estejam na mesma dimensão e ao alcance.
        for (DadosDragao d : Dragoes.dragoesNoMundo(p)) {
            if (!d.temAlimentacao()) continue;
            DragaoCompanheiroEntity ent = Dragoes.entidade(p.server, d);
            // Only dragons in the same level as the player and within ALCANCE_DRAGAO blocks serve
            // food.
            boolean perto = ent != null && ent.level() == p.level() && ent.distanceTo(p) <= AlimentacaoLogica.ALCANCE_DRAGAO;
            if (!perto) continue;
            if (alimentar(p, d)) return true;
        }

        return false;
    }

    /** Tick da última refeição de cada dono. Weak, porque o dono sai do
     *  servidor. */
    private static final Map<ServerPlayer, Long> ULTIMA =
            new WeakHashMap<>();

    /** Uma refeição AGORA, com recuo de {@link AlimentacaoLogica#RECARGA}
     *  ticks entre mordidas. */
    public static boolean alimentar(ServerPlayer p, DadosDragao d) {
        if (!d.temAlimentacao()) return false;
        long agora = p.level().getGameTime();
        // Delta negativo (tempo do mundo recuou) não trava o recuo.
        Long ult = ULTIMA.get(p);
        // Blocks a meal when fewer than RECARGA ticks have passed since the last one; example:
        // last meal at 100, blocked until tick 139.
        if (ult != null && agora - ult >= 0 && agora - ult < AlimentacaoLogica.RECARGA) return false;

        Cardapio c = cardapio(d.despensa::getStackInSlot, d.despensa.getSlots());
        int i = AlimentacaoLogica.refeicao(p.getFoodData().getFoodLevel(), c.nutricao(), c.saturacao(), c.classe(),
                p.getHealth(), p.getMaxHealth(), p.hasEffect(MobEffects.REGENERATION));
        if (i < 0) return false;

        // Tira um item da despensa e o consome como o jogador consumiria.
        ItemStack um = d.despensa.extractItem(i, 1, false);
        if (um.isEmpty()) return false;

        // The copy is made before finishUsingItem, which can shrink or change the stack that was
        // taken.
        ItemStack copia = um.copy();
        FoodProperties f = um.get(DataComponents.FOOD);
        ItemStack resto = um.finishUsingItem(p.level(), p);
        // Dispara o evento de fim de uso, como num uso normal.
        resto = EventHooks.onItemUseFinish(p, copia, 0, resto);
        // The leftover from the use wins; without one, the usingConvertsTo container from the food
        // is used.
        ItemStack recipiente = !resto.isEmpty() ? resto
                : (f == null ? ItemStack.EMPTY
                : f.usingConvertsTo().map(ItemStack::copy).orElse(ItemStack.EMPTY));
        // O recipiente volta à despensa; o que não couber vai ao inventário ou ao chão.
        if (!recipiente.isEmpty()) {
            ItemStack sobra = d.inserir(recipiente, false);
            if (!sobra.isEmpty() && !p.getInventory().add(sobra)) p.drop(sobra, false);
        }

        servido(p, copia);
        // The cooldown only starts once a meal has really been served.
        ULTIMA.put(p, agora);
        d.marcar();
        return true;
    }

    /**
     * Partículas da comida diante da boca do dono e o som da despensa.
     */
    private static void servido(ServerPlayer p, ItemStack comida) {
        if (!(p.level() instanceof ServerLevel nivel)) return;
        Vec3 boca = p.getEyePosition()
                .add(p.getLookAngle().scale(0.35)).subtract(0, 0.2, 0);
        nivel.sendParticles(new ItemParticleOption(
                        ParticleTypes.ITEM, comida.copyWithCount(1)),
                boca.x, boca.y, boca.z, 7, 0.08, 0.06, 0.08, 0.04);
        nivel.playSound(null, p.getX(), p.getY() + 1.0, p.getZ(),
                SonsMochila.DESPENSA_SERVE.get(),
                SoundSource.PLAYERS, 0.45F, 1.0F);

    }
}
