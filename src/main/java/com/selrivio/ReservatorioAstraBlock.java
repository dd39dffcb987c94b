/*
 * Defines the reservoir block, which carries a 0–15 light blockstate and creates and server-ticks
 * the fluid-holding block entity. It reports a comparator signal from that entity and routes
 * right-clicks to it. A click with a fluid container fills or empties through the entity's handler
 * and reports the result on the action bar. An empty-handed click shows a one-line summary, or a
 * usage guide with a clickable command while sneaking. The item tooltip reads the stored-fluid
 * component list instead of a block entity.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.jetbrains.annotations.Nullable;

/**
 * O Reservatório Astra — bloco com handler de fluidos embutido (4 tanques × 64000 mB).
 */
public class ReservatorioAstraBlock extends BaseEntityBlock {

    /**
     * Built by simpleCodec from the properties constructor and handed out by codec().
     */
    public static final MapCodec<ReservatorioAstraBlock> CODEC = simpleCodec(ReservatorioAstraBlock::new);

    /** Luz (0–15) que este bloco emite — a mistura dos fluidos guardados define.
     *  Atualizada pela blockstate no servidor. */
    public static final IntegerProperty LUZ = IntegerProperty.create("luz", 0, 15);

    public ReservatorioAstraBlock(BlockBehaviour.Properties propriedades) {
        super(propriedades);
        // The state starts at 0; only the block entity's tick later replaces it with the value
        // derived from the stored fluids.
        registerDefaultState(stateDefinition.any().setValue(LUZ, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LUZ);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReservatorioAstraBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, because light and sync are server work; createTickerHelper
        // yields a ticker only when the type matches the registered reservoir entity type.
        return level.isClientSide ? null
                : createTickerHelper(type, ModReservatorio.RESERVATORIO_ASTRA_BE.get(),
                        (lvl, posicao, estado, be) -> ReservatorioAstraBlockEntity.tick(lvl, posicao, estado, be));
    }

    // ---- comparador: sinal pelo volume total ----
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // A missing or foreign block entity at this position gives signal 0 instead of failing.
        return level.getBlockEntity(pos) instanceof ReservatorioAstraBlockEntity be ? be.sinalComparador() : 0;
    }

    // ---- clique com recipiente de fluido na mão: enche/esvazia pelo tanque ----
    @Override
    protected ItemInteractionResult useItemOn(ItemStack naMao, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Probes a one-item copy, so a stack of containers is checked as a single container. Items
        // with no fluid handler fall through to the default block interaction, which is
        // useWithoutItem.
        if (FluidUtil.getFluidHandler(naMao.copyWithCount(1)).isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReservatorioAstraBlockEntity be) {
            // Captured before the interaction because the held stack can change during it. On
            // failure it picks the message: a container with fluid means it did not fit, and an
            // empty one means there was nothing to take.
            FluidStack antes = FluidUtil.getFluidContained(naMao).orElse(FluidStack.EMPTY);
            // O helper enche se couber, esvazia se couber.
            if (!FluidUtil.interactWithFluidHandler(player, hand, be.handler)) {
                if (!antes.isEmpty()) {
                    player.displayClientMessage(Component.translatable("selrivio.reservatorio.nao_cabe",
                            antes.getHoverName()).withStyle(ChatFormatting.RED), true);
                } else {
                    // Recipiente vazio e nada para tirar: avisa, não deixa o clique morrer mudo.
                    player.displayClientMessage(Component.translatable("selrivio.reservatorio.nada_para_encher")
                            .withStyle(ChatFormatting.GRAY), true);
                }
            } else {
                // The tanks are already updated at this point, so the summary shows the new
                // contents.
                player.displayClientMessage(resumo(be), true);
            }
        }
        // Returns success even when the transfer failed, so the click is consumed and no further
        // item or block behaviour runs.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // ---- clique vazio: mostra o conteúdo dos tanques; agachado, a mini-cartilha ----
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Com algo na mão principal o clique não é nosso: só a mão vazia mostra o conteúdo.
        if (!player.getMainHandItem().isEmpty()) {
            // Also reached by fluid-less items passed on from useItemOn, so only a truly empty
            // main hand opens the summary or guide.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReservatorioAstraBlockEntity be) {
            if (player.isShiftKeyDown()) {
                // Agachado: a cartilha — título, linhas de uso e o link para o guia.
                player.sendSystemMessage(Component.translatable("block.selrivio.reservatorio_astra")
                        .withStyle(ChatFormatting.GOLD));
                // The translation keys uso_1 through uso_4 give the four usage lines, in that
                // order.
                for (int i = 1; i <= 4; i++) {
                    player.sendSystemMessage(Component.translatable("selrivio.reservatorio.uso_" + i)
                            .withStyle(ChatFormatting.GRAY));
                }
                player.sendSystemMessage(linkGuia());
            } else {
                // resumo de uma linha na action bar
                player.displayClientMessage(resumo(be), true);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Resumo de uma linha: cada tanque com fluido e quantidade, e o percentual cheio. */
    static Component resumo(ReservatorioAstraBlockEntity be) {
        // An empty reservoir gets a single grey line, which also skips the percentage.
        if (be.vazio()) {
            return Component.translatable("selrivio.reservatorio.vazio_msg").withStyle(ChatFormatting.GRAY);
        }
        MutableComponent m = Component.empty();
        boolean primeiro = true;
        // Lists only non-empty tanks in index order; the primeiro flag keeps the " · " separator
        // from appearing before the first entry.
        for (int i = 0; i < ReservatorioAstraBlockEntity.TANQUES; i++) {
            FluidStack f = be.tanque(i);
            if (f.isEmpty()) continue;
            if (!primeiro) m.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
            primeiro = false;
            m.append(Component.translatable("selrivio.reservatorio.tanque",
                    f.getHoverName(), TemaAstra.numero(f.getAmount()))
                    .withStyle(s -> s.withColor(corDoTexto(f))));
        }
        // Integer percentage of the combined capacity of 4 × 64000 = 256000 mB, truncated. For
        // example, 100000 mB gives 10000000 / 256000 = 39.
        long pct = be.total() * 100 / ((long) ReservatorioAstraBlockEntity.TANQUES * ReservatorioAstraBlockEntity.CAPACIDADE);
        m.append(Component.literal(" — ").withStyle(ChatFormatting.DARK_GRAY));
        m.append(Component.translatable("selrivio.reservatorio.cheio_pct", pct).withStyle(ChatFormatting.GOLD));
        return m;
    }

    /** Cor do nome do fluido: lava, água e experiência têm cor própria; os demais, uma cor padrão. */
    private static int corDoTexto(FluidStack f) {
        // The checks run in order, so a fluid in several of these tags takes the first matching
        // colour.
        if (f.is(FluidTags.LAVA)) return 0xFF9A2E;
        if (f.is(FluidTags.WATER)) return 0x62B6FF;
        if (f.is(Tags.Fluids.EXPERIENCE)) return 0x9BFF5A;
        return 0x7FE0D0;
    }

    /** AQUA + sublinhado + comando: uma linha clicável em vez de um parágrafo. */
    static Component linkGuia() {
        // Clicking the line runs the guide command for the reservoir page, and hovering it shows
        // the hint text.
        return Component.translatable("selrivio.reservatorio.guia").withStyle(s -> s
                .withColor(ChatFormatting.AQUA).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/selrivio guia rede/reservatorio"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("selrivio.reservatorio.guia_dica"))));
    }

    // ---- tooltip do item: o que está guardado (lido do componente) ----
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("selrivio.reservatorio.dica_1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("selrivio.reservatorio.dica_2").withStyle(ChatFormatting.GRAY));
        // The component is absent when the stack never received contents, for example when the
        // block entity was empty as it was broken, so null is expected here.
        List<SimpleFluidContent> guardados = stack.get(ModReservatorio.FLUIDOS_GUARDADOS.get());
        boolean algum = false;
        if (guardados != null) {
            for (SimpleFluidContent c : guardados) {
                // The list keeps one entry per tank, including empty ones, which are skipped here.
                if (c.isEmpty()) continue;
                FluidStack f = c.copy();
                algum = true;
                // ◆ marcador + nome do fluido na cor própria
                tooltip.add(Component.literal("◆ ").withStyle(ChatFormatting.DARK_PURPLE)
                        .append(Component.translatable("selrivio.reservatorio.tanque",
                                f.getHoverName(), TemaAstra.numero(f.getAmount()))
                                .withStyle(s -> s.withColor(corDoTexto(f)))));
            }
        }
        // Covers both a missing component and a list whose entries are all empty.
        if (!algum) {
            tooltip.add(Component.translatable("selrivio.reservatorio.vazio").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
