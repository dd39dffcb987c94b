/*
 * Chest-slot equippable item that, when used, swaps places with whatever is worn on the chest,
 * playing the elytra equip sound. Outside creative the swap is refused when the worn piece has an
 * enchantment effect that prevents armor changes; the server then shows an action-bar message and
 * both sides return fail. The tooltip reuses three shared lines from the static dicas and adds one
 * more.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

public class AsasDraconicasItem extends Item implements Equipable {

    public AsasDraconicasItem(Properties propriedades) {
        super(propriedades);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        // swapWithEquipmentSlot and other Equipable handling place the item in this slot.
        return EquipmentSlot.CHEST;
    }

    // Mesmo som de equipar da elytra

    @Override
    public Holder<SoundEvent> getEquipSound() {
        return SoundEvents.ARMOR_EQUIP_ELYTRA;
    }

    // Botão direito troca com o peitoral, exceto (fora do criativo) se o peitoral atual
    // tiver encantamento que impede trocar a armadura.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player jogador, InteractionHand mao) {
        ItemStack peito = jogador.getItemBySlot(EquipmentSlot.CHEST);
        // An empty chest slot or creative mode skips the enchantment check entirely.
        if (!peito.isEmpty() && !jogador.isCreative()
                && EnchantmentHelper.has(peito, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)) {
            // Only the server sends the message, while both sides still return fail so they agree
            // the use was refused.
            if (!level.isClientSide()) {
                jogador.displayClientMessage(Component.translatable("selrivio.asas.vinculo"), true);
            }
            return InteractionResultHolder.fail(jogador.getItemInHand(mao));
        }
        // The default Equipable swap moves the worn piece to the hand and this item to the chest.
        return swapWithEquipmentSlot(this, level, jogador, mao);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> dica, TooltipFlag flag) {
        dicas(dica);
        dica.add(Component.translatable("selrivio.asas.fundir").withStyle(ChatFormatting.DARK_PURPLE));
    }

    // Linhas de dica compartilhadas.
    public static void dicas(List<Component> dica) {
        // Static so other code can add the same three lines; appendHoverText adds them before its
        // own line.
        dica.add(Component.translatable("selrivio.asas.pairar").withStyle(ChatFormatting.GRAY));
        dica.add(Component.translatable("selrivio.asas.turbo").withStyle(ChatFormatting.GRAY));
        dica.add(Component.translatable("selrivio.asas.queda").withStyle(ChatFormatting.DARK_GRAY));
    }
}
