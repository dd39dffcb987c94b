package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Integração opcional com o Curios API.
 *
 * O mod funciona sem o Curios. A regra é não espalhar as classes do Curios: tudo passa
 * por esta classe, e o resto do código só pergunta se o Curios está carregado.
 *
 * A verificação de existência é centralizada, e as chamadas estão dentro de try/catch(Throwable).
 */
public final class CuriosCompat {

    public static final String CURIOS = "curios";

    public static final String SLOT_TERMINAL = "terminal";
    public static final String SLOT_COSTAS = "back";

    private CuriosCompat() {}

    /** O Curios está instalado e carregado? */
    public static boolean carregado() {
        // Every public method checks this before touching Interno, so the Curios classes are only
        // loaded when the mod is present.
        return ModList.get().isLoaded(CURIOS);
    }

    /** O terminal sem fios que o jogador traz num slot do Curios. ItemStack.EMPTY se não traz. */
    public static ItemStack procurarTerminal(Player player) {
        if (!carregado()) return ItemStack.EMPTY;
        try {
            return Interno.procurarTerminal(player);
        } catch (Throwable t) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Item vestido num slot do Curios.
     * <p>
     * {@code visivel} diz se o slot está ou não visível.
     */
    public record Vestido(String slot, int indice, ItemStack stack, boolean visivel) {}

    /**
     * Procura um item em todos os slots do Curios.
     *
     * @param filtro só se devolve o que passar aqui
     */
    public static List<Vestido> procurar(LivingEntity entidade, Predicate<ItemStack> filtro) {
        if (!carregado()) return List.of();
        try {
            return Interno.procurar(entidade, filtro);
        } catch (Throwable t) {
            return List.of();
        }
    }

    /** Coloca ou tira algo de um slot do Curios concreto (através do slot e índice do {@link Vestido}). */
    public static void colocar(LivingEntity entidade, String slot, int indice, ItemStack stack) {
        if (!carregado()) return;
        try {
            Interno.colocar(entidade, slot, indice, stack);
        } catch (Throwable t) {
            // falha do Curios: não se coloca nada
        }
    }

    /**
     * Coloca um item no primeiro slot livre do Curios, pela ordem dos slots indicados.
     *
     * @return a chave do slot usada ("curios:&lt;slot&gt;:&lt;indice&gt;") ou null se não coube.
     */
    @Nullable
    public static String vestirNoPrimeiroLivre(LivingEntity entidade, ItemStack stack, String... slots) {
        if (!carregado()) return null;
        try {
            return Interno.vestirNoPrimeiroLivre(entidade, stack, slots);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Único sítio onde as classes do Curios aparecem. Os métodos aqui PRECISAM de ter o Curios
     * carregado; a regra é chamar apenas através da classe externa, que já verifica a existência.
     */
    private static final class Interno {

        static ItemStack procurarTerminal(Player player) {
            // Only the first matching curio is returned; a second terminal in another slot is
            // ignored.
            return CuriosApi.getCuriosInventory(player)
                    .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof TerminalSemFioItem))
                    .map(SlotResult::stack)
                    .orElse(ItemStack.EMPTY);
        }

        static List<Vestido> procurar(LivingEntity entidade, Predicate<ItemStack> filtro) {
            List<Vestido> l = new ArrayList<>();
            CuriosApi.getCuriosInventory(entidade).ifPresent(inv -> {
                for (SlotResult r : inv.findCurios(filtro)) {
                    SlotContext c = r.slotContext();
                    // The identifier, index and visibility come from the SlotContext of each
                    // match, and the list keeps the order Curios returns.
                    l.add(new Vestido(c.identifier(), c.index(), r.stack(), c.visible()));
                }
            });
            return l;
        }

        static void colocar(LivingEntity entidade, String slot, int indice, ItemStack stack) {
            CuriosApi.getCuriosInventory(entidade).ifPresent(inv -> inv.setEquippedCurio(slot, indice, stack));
        }

        @Nullable
        static String vestirNoPrimeiroLivre(LivingEntity entidade, ItemStack stack, String... slots) {
            ICuriosItemHandler inv = CuriosApi.getCuriosInventory(entidade).orElse(null);
            if (inv == null) return null;
            for (String slot : slots) {
                // A slot identifier the entity does not have is skipped rather than failing the
                // whole search.
                ICurioStacksHandler h = inv.getStacksHandler(slot).orElse(null);
                if (h == null) continue;
                for (int i = 0; i < h.getSlots(); i++) {
                    // Only empty slots are considered, so an occupied slot is never overwritten
                    // here.
                    if (h.getStacks().getStackInSlot(i).isEmpty()) {
                        // verifica se o item é válido neste slot
                        var ctx = new SlotContext(slot, entidade, i, false, true);
                        if (CuriosApi.isStackValid(ctx, stack)) {
                            // The given stack instance is placed as is, not a copy, so the caller
                            // should not keep changing it afterwards.
                            h.getStacks().setStackInSlot(i, stack);
                            return "curios:" + slot + ":" + i;
                        }
                    }
                }
            }
            return null;
        }
    }
}
