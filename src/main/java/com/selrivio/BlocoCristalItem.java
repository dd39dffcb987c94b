/*
 * Item form of a crystal block that reads the charge stored on the stack through ModCristais and
 * shows it both as a durability-style bar and as tooltip lines. The fogux flag picks the colors,
 * orange bar and gold text or blue bar and aqua text, and which rate line the tooltip shows.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Item de um bloco de cristal (Fogux ou Aguix). A barra e a dica mostram a
 * carga guardada no bloco.
 */
public class BlocoCristalItem extends BlockItem {

    private final boolean fogux;

    public BlocoCristalItem(Block bloco, boolean fogux, Properties prop) {
        super(bloco, prop);
        this.fogux = fogux;
    }

    @Override
    public boolean isBarVisible(ItemStack s) {
        // The bar appears only when the stack carries the charge component, so stacks without it
        // show no bar at all.
        return s.has(ModCristais.CARGA_CRISTAL.get());
    }

    @Override
    public int getBarWidth(ItemStack s) {
        // Scales the charge onto the 13-pixel bar: 500 of a maximum of 1000 gives 13 × 0.5 = 6.5,
        // which rounds to 7.
        return Math.round(13F * ModCristais.cargaDoItem(s) / ModCristais.cargaMaxima());
    }

    @Override
    public int getBarColor(ItemStack s) {
        return fogux ? 0xF27424 : 0x5CC8F0;
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> dica, TooltipFlag flag) {
        int carga = ModCristais.cargaDoItem(s);
        int max = ModCristais.cargaMaxima();
        // The percentage is computed in long arithmetic, so 100 × carga cannot overflow an int. It
        // truncates rather than rounds, so 999 of 1000 shows 99.
        dica.add(Component.translatable("selrivio.cristal.dica_carga",
                        (int) (100L * carga / max), ModCristais.numero(carga), ModCristais.numero(max))
                .withStyle(fogux ? ChatFormatting.GOLD : ChatFormatting.AQUA));
        dica.add(Component.translatable(fogux ? "selrivio.cristal.dica_fogux" : "selrivio.cristal.dica_aguix",
                        ModCristais.numero(ModCristais.taxa(fogux)))
                .withStyle(ChatFormatting.GRAY));
    }
}
