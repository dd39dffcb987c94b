/*
 * Turns an ItemStack into the boolean facts that ArsenalLogica judges, and wraps those rule calls
 * so each vault or assimilation check first rejects empty stacks. It also scores items for
 * comparison, reads and writes the vault link data components on a weapon, and spends durability
 * directly. The two vault kinds share one owner component and one count component, so the link
 * methods keep those while either link remains. Nothing here holds state; each method only reads
 * or mutates the stack it is given.
 */
package com.selrivio;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/** Utilitários dos itens do arsenal (gating dos cofres, vínculo, gasto de durabilidade). */
public final class ArsenalUtil {

    private ArsenalUtil() {}

    // Itens bloqueados em cada cofre (tags de item).
    public static final TagKey<Item> BLOQUEADOS_ESPIRITUAL =
            TagKey.create(Registries.ITEM, SelriVio.id("cofre_espiritual_bloqueados"));
    /**
     * Each vault check passes only its own tag to fatos, so an item can be blocked in one vault
     * and allowed in the other.
     */
    public static final TagKey<Item> BLOQUEADOS_ALMAS =
            TagKey.create(Registries.ITEM, SelriVio.id("cofre_almas_bloqueados"));
    // Itens que a assimilação nunca usa como doadores
    public static final TagKey<Item> NUNCA_DOA =
            TagKey.create(Registries.ITEM, SelriVio.id("assimilacao_nunca_doa"));

    // Classifica o item pras regras dos cofres/assimilação. As REGRAS ficam na ArsenalLogica (puras e
    // testáveis); aqui só extrai os "fatos" do ItemStack.
    public static boolean ehEspada(ItemStack pilha) {
        // Either the class or the sword tag is enough, so tagged items that do not extend
        // SwordItem still count as swords.
        return pilha.getItem() instanceof SwordItem || pilha.is(ItemTags.SWORDS);
    }

    public static boolean ehFerramenta(ItemStack pilha) {
        Item item = pilha.getItem();
        // Shears count through the class or the shears tag, next to the digger class and the four
        // digging tags.
        return item instanceof DiggerItem || item instanceof ShearsItem
                || pilha.is(ItemTags.PICKAXES) || pilha.is(ItemTags.AXES)
                || pilha.is(ItemTags.SHOVELS) || pilha.is(ItemTags.HOES)
                || pilha.is(Tags.Items.TOOLS_SHEAR);
    }

    // Considerado valioso se a raridade não é COMMON ou se o patch define um nome de item
    public static boolean valioso(ItemStack pilha) {
        // A stack with no rarity component is read as COMMON, so only an explicit non-COMMON
        // rarity returns true here.
        if (pilha.getOrDefault(DataComponents.RARITY, Rarity.COMMON) != Rarity.COMMON) return true;
        // Only the patch is read, so a name from the item's default components does not count; get
        // returns null when the patch leaves the name alone and an empty Optional when it removes
        // it.
        Optional<?> nome = pilha.getComponentsPatch().get(DataComponents.ITEM_NAME);
        return nome != null && nome.isPresent();
    }

    /**
     * The constructor arguments are positional, so reordering these calls silently swaps facts;
     * bloqueio decides which tag fills the blocked field.
     */
    public static ArsenalLogica.FatosItem fatos(ItemStack pilha, TagKey<Item> bloqueio) {
        return new ArsenalLogica.FatosItem(
                ehEspada(pilha),
                ehFerramenta(pilha),
                pilha.isDamageableItem(),
                pilha.has(DataComponents.CUSTOM_NAME),
                pilha.has(DataComponents.UNBREAKABLE),
                pilha.getItem() instanceof ArmaAstral,
                pilha.is(bloqueio),
                pilha.isEnchanted(),
                valioso(pilha));
    }

    // Gating dos menus
    public static boolean cofreEspiritualGuarda(ItemStack pilha) {
        // Empty stacks are refused before any facts are built.
        return !pilha.isEmpty() && ArsenalLogica.cofreEspiritualGuarda(fatos(pilha, BLOQUEADOS_ESPIRITUAL));
    }

    public static boolean cofreAlmasGuarda(ItemStack pilha) {
        return !pilha.isEmpty() && ArsenalLogica.cofreAlmasGuarda(fatos(pilha, BLOQUEADOS_ALMAS));
    }

    // Gating do puxar dos cofres
    public static boolean cofreEspiritualPuxa(ItemStack pilha) {
        return !pilha.isEmpty() && ArsenalLogica.cofreEspiritualPuxa(fatos(pilha, BLOQUEADOS_ESPIRITUAL));
    }

    public static boolean cofreAlmasPuxa(ItemStack pilha) {
        return !pilha.isEmpty() && ArsenalLogica.cofreAlmasPuxa(fatos(pilha, BLOQUEADOS_ALMAS));
    }

    // Gating da assimilação — só itens com durabilidade restante.
    public static boolean assimilacaoPodeDoar(ItemStack pilha) {
        // Items without durability get restante 0 and are refused, as are fully worn ones; the
        // second argument tells the rule whether ASSIMILACAO is present at any level.
        if (pilha.isEmpty() || restante(pilha) <= 0) return false;
        return ArsenalLogica.assimilacaoPodeDoar(fatos(pilha, NUNCA_DOA), EncantUtil.nivel(pilha, ModArsenal.ASSIMILACAO) > 0);
    }

    /** Critério de "item melhor": ataque, soma dos níveis dos encantamentos e durabilidade máxima. */
    public static double valor(ItemStack pilha) {
        return ArsenalLogica.valorDaArma(ataque(pilha), somaEncantamentos(pilha), pilha.getMaxDamage());
    }

    /** Ataque total (mão principal): 1 base + atributo + Afiação. */
    public static float ataque(ItemStack pilha) {
        float dano = 1f;
        // A stack whose modifier component is missing or empty falls back to the item's defaults;
        // a non-empty list of its own replaces them entirely.
        ItemAttributeModifiers mods = pilha.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (mods.modifiers().isEmpty()) mods = pilha.getItem().getDefaultAttributeModifiers(pilha);
        for (ItemAttributeModifiers.Entry entrada : mods.modifiers()) {
            // Only flat ADD_VALUE attack damage modifiers that apply to the main hand are summed;
            // multiplying operations are ignored.
            if (entrada.attribute().is(Attributes.ATTACK_DAMAGE)
                    && entrada.slot().test(EquipmentSlot.MAINHAND)
                    && entrada.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                dano += (float) entrada.modifier().amount();
            }
        }
        int afiacao = EncantUtil.nivel(pilha, Enchantments.SHARPNESS);
        // Sharpness adds 0.5 per level plus 0.5: level 3 gives 2.0, so with a +5 modifier the
        // total is 1 + 5 + 2 = 8.
        if (afiacao > 0) dano += 0.5f * afiacao + 0.5f;
        return dano;
    }

    public static int somaEncantamentos(ItemStack pilha) {
        int soma = 0;
        // Sums levels, not entries: Sharpness 3 plus Unbreaking 2 gives 5.
        for (Object2IntMap.Entry<Holder<Enchantment>> entrada : pilha.getEnchantments().entrySet()) {
            soma += entrada.getIntValue();
        }
        return soma;
    }

    /** Durabilidade restante (`maxDamage - damageValue`); `0` pra item sem durabilidade. */
    public static int restante(ItemStack pilha) {
        // For example max 250 and damage 40 gives 210.
        return pilha.isDamageableItem() ? pilha.getMaxDamage() - pilha.getDamageValue() : 0;
    }

    // Vínculo dos cofres (componentes na arma).
    @Nullable
    public static GlobalPos vinculo(ItemStack pilha, boolean almas) {
        // Each vault kind has its own position component, so one weapon can be linked to both at
        // once; almas picks which.
        return pilha.get(almas ? ModArsenal.VINCULO_ALMAS.get() : ModArsenal.VINCULO_ESPIRITUAL.get());
    }

    public static void gravarVinculo(ItemStack pilha, boolean almas, GlobalPos gp, UUID dono) {
        // The owner is shared by both links and is overwritten by the latest call for either kind.
        pilha.set(almas ? ModArsenal.VINCULO_ALMAS.get() : ModArsenal.VINCULO_ESPIRITUAL.get(), gp);
        pilha.set(ModArsenal.VINCULO_DONO.get(), dono);
    }

    public static void apagarVinculo(ItemStack pilha, boolean almas) {
        pilha.remove(almas ? ModArsenal.VINCULO_ALMAS.get() : ModArsenal.VINCULO_ESPIRITUAL.get());
        // Owner and vault count are removed only once the other kind's link is also gone, because
        // both links use them.
        if (vinculo(pilha, !almas) == null) {
            pilha.remove(ModArsenal.VINCULO_DONO.get());
            pilha.remove(ModArsenal.CONTAGEM_COFRES.get());
        }
    }

    // Só acessa ArsenalCliente no cliente.
    @Nullable
    public static UUID jogadorLocal() {
        // Checking the dist first keeps ArsenalCliente from being touched off the client, where
        // null is returned instead.
        if (FMLEnvironment.dist != Dist.CLIENT) return null;
        return ArsenalCliente.jogadorLocal();
    }

    @Nullable
    public static UUID donoDoVinculo(ItemStack pilha) {
        return pilha.get(ModArsenal.VINCULO_DONO.get());
    }

    /** Gasta durabilidade extra; `true` se quebrou de verdade. */
    public static boolean gastar(ItemStack pilha, int pontos) {
        // Zero or negative points and stacks without durability change nothing and report false.
        if (pontos <= 0 || !pilha.isDamageableItem()) return false;
        int novo = pilha.getDamageValue() + pontos;
        // Reaching max damage shrinks the stack by one instead of storing the damage: max 100,
        // damage 95 and 5 points gives 100, so it breaks.
        if (novo >= pilha.getMaxDamage()) {
            pilha.shrink(1);
            return true;
        }
        pilha.setDamageValue(novo);
        return false;
    }
}
