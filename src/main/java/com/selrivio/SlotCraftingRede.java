/*
 * Acts as the crafting-grid result slot of a network terminal menu and, after each take, can
 * refill the grid ingredients that were used up from a network inventory. onTake snapshots the
 * grid and lets the vanilla result slot consume ingredients. Then, on the server, and only when an
 * upgrade slot holds an item whose string form mentions autocraft or crafting, it puts back one
 * item per slot that lost items. That item comes from direct extraction or a single-ingredient
 * recipe, and from DescompressaoRede if both fail. A static list of single-ingredient crafting
 * recipes is shared by all instances, and unless the menu is mass crafting, the result is
 * recomputed and the network rescanned and synced.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class SlotCraftingRede extends ResultSlot {

    private final CraftingContainer craftSlots;
    private final ObservadorAstraBlockEntity blockEntity;
    private final TerminalVisaoMenu menu;

    // Receitas de um único ingrediente, usadas para descomprimir itens da rede
    private static List<CraftingRecipe> cacheDescompressao = null;
    private static RecipeManager cacheGerenciador = null;

    public SlotCraftingRede(Player player, CraftingContainer craftSlots, Container resultSlots, int slot, int x, int y,
                            ObservadorAstraBlockEntity blockEntity, TerminalVisaoMenu menu) {
        super(player, craftSlots, resultSlots, slot, x, y);
        this.craftSlots = craftSlots;
        this.blockEntity = blockEntity;
        this.menu = menu;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        // Copies are needed because super.onTake shrinks the grid stacks in place, and the
        // snapshot is what lets each slot's loss be measured afterward.
        NonNullList<ItemStack> itensAnteriores = NonNullList.withSize(craftSlots.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            itensAnteriores.set(i, craftSlots.getItem(i).copy());
        }

        super.onTake(player, stack);

        boolean temAutocraft = false;
        for (int i = 0; i < blockEntity.inventarioMelhorias.getSlots(); i++) {
            // The upgrade check matches on the item's lower-cased string form, so any item whose
            // string contains either substring enables refilling.
            String nome = blockEntity.inventarioMelhorias.getStackInSlot(i).getItem().toString().toLowerCase();
            if (nome.contains("autocraft") || nome.contains("crafting")) {
                temAutocraft = true;
                break;
            }
        }

        if (temAutocraft && !player.level().isClientSide) {
            InventarioRede rede = blockEntity.getInventarioDaRede();
            if (rede != null) {
                for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                    ItemStack itemAntes = itensAnteriores.get(i);
                    ItemStack itemAgora = craftSlots.getItem(i);

                    // A slot counts as consumed when it held items before and is now empty or
                    // smaller; 3 planks before and 2 after triggers one refill attempt, while an
                    // untouched or already empty slot is skipped.
                    if (!itemAntes.isEmpty() && (itemAgora.isEmpty() || itemAgora.getCount() < itemAntes.getCount())) {
                        // Direct extraction and the recipe lookup run first, and the
                        // DescompressaoRede helper is reached only when they report failure.
                        boolean sucesso =
                                tentarExtrairOuDescomprimir(rede, itemAntes, player, 0)
                                        || repoePorDescompressao(rede, itemAntes, player);
                        if (sucesso) {
                            // Exactly one item is put back per slot: an emptied slot gets a
                            // one-count copy of the old stack, and a shrunk slot grows by one.
                            if (itemAgora.isEmpty()) {
                                ItemStack reposto = itemAntes.copy();
                                reposto.setCount(1);
                                craftSlots.setItem(i, reposto);
                            } else {
                                itemAgora.grow(1);
                            }
                        }
                    }
                }
            }
        }

        if (!menu.isMassCrafting) {
            // Recomputes the result from the refilled grid, so the next result reflects the
            // restored ingredients.
            menu.slotsChanged(craftSlots);
            if (!player.level().isClientSide) {
                blockEntity.escanearRede();
                blockEntity.sincronizarTodos();
            }
        }
    }

    /**
     * Works only for a ServerPlayer and reports failure for any other player without touching the
     * network; success means tirarUm returned a non-empty stack.
     */
    private static boolean repoePorDescompressao(InventarioRede rede, ItemStack itemDesejado, Player player) {
        if (player instanceof ServerPlayer sp) {
            ItemStack um = DescompressaoRede.tirarUm(sp, rede, itemDesejado);
            return !um.isEmpty();
        }
        return false;
    }

    private boolean tentarExtrairOuDescomprimir(InventarioRede rede, ItemStack itemDesejado, Player player, int profundidade) {
        // The depth limit allows one recipe step: the top call recurses once, and inside that
        // depth-1 call any further recipe lookup recurses to depth 2 and fails at once, so only
        // direct extraction can succeed there.
        if (profundidade > 1 || player.level() == null) return false;

        // The first real slot whose stack matches and yields a non-empty one-item extraction ends
        // the search; an empty extraction lets the scan continue.
        for (int j = 0; j < rede.getSlotsReais(); j++) {
            ItemStack itemNaRede = rede.getStackInSlot(j);
            if (!itemNaRede.isEmpty() && ExtractNetworkPacket.isItemValidoParaRede(itemDesejado, itemNaRede)) {
                ItemStack extraido = rede.extractItem(j, 1, false);
                if (!extraido.isEmpty()) return true;
            }
        }

        // The cache is static and rebuilt whenever the server's recipe manager changes, such as
        // after a datapack reload or in another world.
        RecipeManager gerenciador = player.level().getServer().getRecipeManager();
        if (cacheDescompressao == null || cacheGerenciador != gerenciador) {
            cacheDescompressao = new ArrayList<>();
            cacheGerenciador = gerenciador;
            for (RecipeHolder<CraftingRecipe> holder : gerenciador.getAllRecipesFor(RecipeType.CRAFTING)) {
                CraftingRecipe receita = holder.value();
                // Keeps only recipes with exactly one ingredient entry, so each cached recipe
                // turns one source item into its whole result.
                if (receita.getIngredients().size() == 1) {
                    cacheDescompressao.add(receita);
                }
            }
        }

        for (CraftingRecipe receita : cacheDescompressao) {
            ItemStack resultadoReceita;
            try {
                resultadoReceita = receita.getResultItem(player.level().registryAccess());
            } catch (Exception e) {
                continue;
            }

            if (ExtractNetworkPacket.isItemValidoParaRede(resultadoReceita, itemDesejado)) {
                NonNullList<Ingredient> ingredientes = receita.getIngredients();
                if (ingredientes.isEmpty() || ingredientes.get(0).isEmpty()) continue;

                // Only the first item the ingredient lists is tried as the source; other items the
                // ingredient would accept are never looked for.
                ItemStack[] origens = ingredientes.get(0).getItems();
                if (origens.length > 0) {
                    ItemStack origem = origens[0];
                    if (tentarExtrairOuDescomprimir(rede, origem, player, profundidade + 1)) {
                        // Um item do resultado é usado; o excedente volta para a rede
                        ItemStack gerado = resultadoReceita.copy();
                        // The surplus is the result count minus the one refilled item: for a
                        // recipe yielding 9, one source is extracted, 8 are inserted into the
                        // network, and whatever does not fit goes to the player.
                        gerado.shrink(1);
                        if (!gerado.isEmpty()) {
                            ItemStack resto = ItemHandlerHelper.insertItemStacked(rede, gerado, false);
                            if (!resto.isEmpty()) {
                                ItemHandlerHelper.giveItemToPlayer(player, resto);
                            }
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
