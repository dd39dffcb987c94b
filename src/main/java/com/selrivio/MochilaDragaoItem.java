package com.selrivio;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A Mochila-Dragão: um item ligado a um dragão salvo. Veste no peito e espelha no item o
 * visual do dragão. Sem identidade ainda, é mostrado como ovo.
 */
public class MochilaDragaoItem extends Item {
    /** Chave (nos dados do item) do UUID do dragão. */
    public static final String CHAVE_ID = "DragaoId";

    public MochilaDragaoItem(Properties propriedades) {
        super(propriedades.stacksTo(1).fireResistant()); // um só por slot, e o fogo não o leva
    }

    // ===== identidade, dados e visual no item =====

    /** O UUID do dragão que mora neste item, ou null se ainda é um ovo. */
    @Nullable
    public static UUID id(ItemStack s) {
        // A stack of another item, or one without the key, counts as an egg.
        if (!(s.getItem() instanceof MochilaDragaoItem) || !DadosItem.tem(s, CHAVE_ID)) return null;
        // A malformed UUID string is treated like a missing one, so the item falls back to the egg
        // state instead of throwing.
        try { return UUID.fromString(DadosItem.ler(s).getString(CHAVE_ID)); }
        catch (IllegalArgumentException e) { return null; }
    }

    /** Os dados salvos do dragão do item. Sem identidade, null. */
    @Nullable
    public static DadosDragao dados(ItemStack s, MinecraftServer servidor) {
        UUID id = id(s);
        return id == null ? null : DragoesSalvos.de(servidor).obter(id);
    }

    /** O dragão do item, criando-o na hora se o item ainda não tem um. */
    public static DadosDragao garantir(ItemStack s, MinecraftServer servidor, @Nullable UUID dono) {
        DadosDragao d = dados(s, servidor);
        if (d != null) return d;
        d = DragoesSalvos.de(servidor).criar(dono);
        atualizarVisual(s, d);
        return d;
    }

    /** Copia o visual do dragão para os dados do item; só grava se algo mudou. */
    public static void atualizarVisual(ItemStack s, DadosDragao d) {
        CompoundTag atual = DadosItem.ler(s);
        // The copy keeps any other keys already on the item, so only the visual fields written by
        // escreverVisual change.
        CompoundTag novo = atual.copy();
        d.escreverVisual(novo);
        // Writing only on change keeps the stack from being marked modified every tick, because
        // inventoryTick can reach here repeatedly.
        if (!novo.equals(atual)) DadosItem.gravar(s, novo);
    }

    // ===== leitores do visual gravado no item =====

    public static int[] cores(ItemStack s) {
        int[] c = DadosItem.ler(s).getIntArray("Cores");
        // Fewer than three colours means the visual was never written; a clone is returned so
        // callers cannot change the shared defaults.
        return c.length >= 3 ? c : DadosDragao.CORES_PADRAO.clone();
    }

    public static int armadura(ItemStack s) { return DadosItem.ler(s).getInt("Armadura"); }

    public static boolean noOmbro(ItemStack s) { return DadosItem.ler(s).getInt("Forma") == 1; }

    public static boolean exausto(ItemStack s) { return DadosItem.ler(s).getBoolean("Exausto"); }

    public static boolean jatoPronto(ItemStack s) { return DadosItem.ler(s).getBoolean("Jato"); }

    // ===== comportamentos =====

    @Override
    public void inventoryTick(ItemStack s, Level nivel, Entity entidade, int slot, boolean selecionado) {
        // item ainda sem dragão no inventário de um jogador: cria o dragão com ele como dono
        if (!nivel.isClientSide && nivel.getServer() != null && id(s) == null
                && entidade instanceof Player p) {
            // Runs only when there is no valid id, so the dragon is created once, on the first
            // server tick in a player's inventory.
            garantir(s, nivel.getServer(), p.getUUID());
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level nivel, Player jogador, InteractionHand mao) {
        ItemStack s = jogador.getItemInHand(mao);
        if (!nivel.isClientSide && jogador instanceof ServerPlayer sp && nivel.getServer() != null) {
            DadosDragao d = garantir(s, nivel.getServer(), sp.getUUID());
            // Ownership passes to whoever uses the item, even if the dragon already had another
            // owner.
            d.dono = sp.getUUID();
            DragaoMenu.abrir(sp, d); // abre o menu do dragão
        }
        return InteractionResultHolder.sidedSuccess(s, nivel.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // invoca o dragão no bloco clicado; com Shift num Observador, vincula o terminal que ele
        // guarda. Só no servidor; sem jogador, PASS.
        if (!(ctx.getPlayer() instanceof ServerPlayer sp) || ctx.getLevel().getServer() == null) {
            // On the client, or without a server, the click still reports SUCCESS when a player
            // exists so the hand swing plays; the server side does the real work.
            return ctx.getPlayer() == null ? InteractionResult.PASS : InteractionResult.SUCCESS;
        }
        ItemStack s = ctx.getItemInHand();
        DadosDragao d = garantir(s, ctx.getLevel().getServer(), sp.getUUID());
        d.dono = sp.getUUID();
        BlockPos pos = ctx.getClickedPos();

        // Shift on an Observador takes priority over summoning, so the dragon is not invoked when
        // linking a terminal.
        if (sp.isShiftKeyDown() && ctx.getLevel().getBlockEntity(pos) instanceof ObservadorAstraBlockEntity) {
            ItemStack term = d.terminalGuardado();
            if (term.isEmpty()) {
                sp.displayClientMessage(Component.translatable("selrivio.dragao.sem_terminal_para_vincular")
                        .withStyle(ChatFormatting.RED), true);
            } else {
                TerminalSemFioItem.vincular(term, ctx.getLevel(), pos);
                // The linked terminal is put back in slot 0, so the stored copy keeps the link
                // written by vincular.
                d.terminal.setStackInSlot(0, term);
                sp.sendSystemMessage(Component.translatable("selrivio.dragao.terminal_vinculado"));
            }
            return InteractionResult.SUCCESS;
        }

        // A block with no collision shape (grass, flowers, air-like blocks) is replaced in place,
        // so the dragon appears at the clicked position; otherwise it appears on the neighbouring
        // block on the clicked face, so it never spawns inside a solid block.
        BlockPos onde = ctx.getLevel().getBlockState(pos).getCollisionShape(ctx.getLevel(), pos).isEmpty()
                ? pos : pos.relative(ctx.getClickedFace());
        Dragoes.invocar(sp, d, Vec3.atBottomCenterOf(onde), 3);
        return InteractionResult.SUCCESS;
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack s) { return EquipmentSlot.CHEST; } // veste como peitoral

    @Override public int getEntityLifespan(ItemStack s, Level nivel) { return Integer.MAX_VALUE; } // não apaga

    /** Item solto no mundo: fica invulnerável e não se perde no vazio. */
    @Override
    public boolean onEntityItemUpdate(ItemStack s, ItemEntity entidade) {
        if (!entidade.level().isClientSide) {
            entidade.setInvulnerable(true);
            // abaixo do piso do mundo: para, volta para logo acima dele e fica sem gravidade
            if (entidade.getY() < entidade.level().getMinBuildHeight() + 1) {
                entidade.setDeltaMovement(Vec3.ZERO);
                entidade.setPos(entidade.getX(), entidade.level().getMinBuildHeight() + 2, entidade.getZ());
                // Without gravity it stays hovering there rather than falling back into the void.
                entidade.setNoGravity(true);
            }
        }
        // Returning false lets the normal item-entity update continue after these adjustments.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext contexto, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag t = DadosItem.ler(s);
        // This checks only that the key exists, not that it parses as a UUID, so a malformed id
        // still shows the dragon lines.
        if (!t.contains(CHAVE_ID)) {

            tooltip.add(Component.translatable("selrivio.dragao.dica.ovo").withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            int vida = t.getInt("Vida");
            if (t.getBoolean("Exausto")) {
                // The 30 shown is a fixed maximum next to the stored Vida, for example "12/30".
                tooltip.add(Component.translatable("selrivio.dragao.dica.exausto", vida, 30)
                        .withStyle(ChatFormatting.RED));
            } else {
                tooltip.add(Component.translatable("selrivio.dragao.dica.vida", vida, 30)
                        .withStyle(ChatFormatting.GREEN));
            }
            tooltip.add(Component.translatable("selrivio.dragao.dica.tanque",
                    TemaAstra.numero(t.getInt("Fogux")), TemaAstra.numero(t.getInt("Aguix"))).withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("selrivio.dragao.dica.espacos", t.getInt("Slots"))
                    .withStyle(ChatFormatting.GRAY));
            ArmaduraDragaoItem.Tipo tipo = ArmaduraDragaoItem.Tipo.doNivel(t.getInt("Armadura"));
            if (tipo != null) {
                tooltip.add(Component.translatable("selrivio.dragao.dica.armadura",
                        Component.translatable("item.selrivio.armadura_dragao_" + tipo.id))
                        .withStyle(ChatFormatting.BLUE));
            }
            if (t.getBoolean("Terminal")) {
                tooltip.add(Component.translatable("selrivio.dragao.dica.terminal").withStyle(ChatFormatting.AQUA));
            }
            // The Muda counter is shown against a fixed total of 3.
            tooltip.add(Component.translatable("selrivio.escamas.prontas", t.getInt("Muda"), 3)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));

            if (t.getInt("Forma") == 1) {
                tooltip.add(Component.translatable("selrivio.dragao.dica.no_ombro").withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
        tooltip.add(Component.translatable("selrivio.dragao.dica.usar_ar").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("selrivio.dragao.dica.usar_bloco").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("selrivio.dragao.dica.teclas",
                Component.keybind("key.termal_astra.mudar_forma_dragao"),
                Component.keybind("key.termal_astra.abrir_dragao")).withStyle(ChatFormatting.DARK_GRAY));
        // The wear hint changes depending on whether the Curios compatibility layer is loaded.
        tooltip.add(Component.translatable(CuriosCompat.carregado()
                ? "selrivio.dragao.dica.vestir_curios" : "selrivio.dragao.dica.vestir")
                .withStyle(ChatFormatting.DARK_GRAY));
        super.appendHoverText(s, contexto, tooltip, flag);
    }
}
