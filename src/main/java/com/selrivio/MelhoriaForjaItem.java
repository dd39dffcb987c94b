/*
 * Item used on a DuplicadorBlocosBlockEntity to raise its upgrade level. The server applies the
 * upgrade, plays a sound, and shows the new level, the maximum, and the new delay formatted by
 * tempo. It then consumes one item unless the player is in creative. At the maximum level it only
 * shows a message.
 */
package com.selrivio;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class MelhoriaForjaItem extends Item {

    public MelhoriaForjaItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Clicking any other block passes, so normal use continues.
        if (!(level.getBlockEntity(pos) instanceof DuplicadorBlocosBlockEntity forja)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            // The client only reports success. The upgrade itself is applied on the server.
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        // aplicarMelhoria returns false when no upgrade was applied, which leads to the
        // maximum-level message below.
        if (forja.aplicarMelhoria()) {
            level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.5f, 1.2f);
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("selrivio.melhoria_forja.aplicada",
                    forja.nivelMelhoria, DuplicadorBlocosBlockEntity.NIVEL_MAXIMO, tempo(forja.tickDelay())));
                // The item is only consumed when there is a player and that player is not in
                // creative mode. With no player, nothing is taken.
                if (!player.getAbilities().instabuild) {
                    context.getItemInHand().shrink(1);
                }
            }
            return InteractionResult.CONSUME;
        }
        if (player != null) {
            player.sendOverlayMessage(Component.translatable("selrivio.melhoria_forja.maximo"));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> linhas, TooltipFlag flag) {
        Consumer<Component> tooltip = linhas::add;
        tooltip.accept(Component.translatable("selrivio.melhoria_forja.dica").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("selrivio.melhoria_forja.tempos").withStyle(ChatFormatting.DARK_AQUA));
    }

    public static String tempo(int ticks) {
        // Rounds ticks up to whole seconds: 20 ticks gives 1, and 21 ticks gives 2.
        int segundos = (ticks + 19) / 20;
        if (segundos >= 3600) {
            // At one hour or more, the format is h:mm:ss; for example, 3725 seconds gives
            // "1:02:05".
            return segundos / 3600 + ":" + String.format("%02d:%02d", (segundos / 60) % 60, segundos % 60);
        }
        // Otherwise the format is m:ss with unpadded minutes; for example, 125 seconds gives
        // "2:05".
        return segundos / 60 + ":" + String.format("%02d", segundos % 60);
    }
}
