package com.selrivio;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Propriedade das máquinas: a máquina guarda o dono e age por meio de um
 * FakePlayer em nome dele, disparando os eventos de quebrar, colocar e usar
 * para que proteções de terreno possam cancelá-los.
 */
public final class DonoMaquina {

    private DonoMaquina() {}

    private static final String CHAVE = "Dono";

    /** Só grava se houver dono. */
    public static void salvar(CompoundTag tag, @Nullable UUID dono) {
        if (dono != null) tag.putUUID(CHAVE, dono);
    }

    /** O dono gravado, ou {@code null} se não houver. */
    @Nullable
    public static UUID ler(CompoundTag tag) {
        return tag.hasUUID(CHAVE) ? tag.getUUID(CHAVE) : null;
    }

    /**
     * O jogador falso que age em nome da máquina: com dono, um FakePlayer com o
     * UUID dele; sem dono, o FakePlayer padrão.
     */
    public static FakePlayer jogadorFalso(ServerLevel level, @Nullable UUID dono) {
        // Without an owner, protection events see the platform's default fake player rather than
        // any real UUID.
        if (dono == null) return FakePlayerFactory.getMinecraft(level);
        // Only the UUID identifies the owner here; the name is a fixed label shared by every
        // machine's fake player.
        return FakePlayerFactory.get(level, new GameProfile(dono, "[Termal Astra]"));
    }

    /** Dispara um {@link BlockEvent.BreakEvent}; {@code false} se alguém o cancelar. */
    public static boolean podeQuebrar(ServerLevel level, BlockPos alvo, BlockState estado, FakePlayer quem) {
        // Returns the inverse of cancellation, so any listener that cancels blocks the break.
        return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, alvo, estado, quem)).isCanceled();
    }

    /** Dispara um {@link BlockEvent.EntityPlaceEvent}; {@code false} se alguém o cancelar. */
    public static boolean podeColocar(ServerLevel level, BlockPos alvo, BlockState encostadoEm, FakePlayer quem) {
        // The snapshot captures the target position before anything is placed, which is what the
        // place event reports.
        var snapshot = BlockSnapshot.create(level.dimension(), level, alvo);
        return !NeoForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(snapshot, encostadoEm, quem)).isCanceled();
    }

    /**
     * Simula um clique direito no topo do bloco; {@code false} se o evento for
     * cancelado ou negar o uso do bloco.
     */
    public static boolean podeUsar(ServerLevel level, BlockPos alvo, FakePlayer quem) {
        // The hit is fixed to the block centre facing UP, so listeners that check the clicked face
        // always see the top.
        var hit = new BlockHitResult(Vec3.atCenterOf(alvo),
                Direction.UP, alvo, false);
        var ev = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(
                quem, InteractionHand.MAIN_HAND, alvo, hit));
        // Use is refused both on cancellation and when a listener explicitly denies block use;
        // DEFAULT and TRUE allow it.
        return !ev.isCanceled() && ev.getUseBlock() != TriState.FALSE;
    }

    /** Sem dono de um dos lados não há restrição; com os dois, precisam ser iguais. */
    public static boolean mesmoDono(@Nullable UUID doProposito, @Nullable UUID usuario) {
        // Either side missing an owner means unrestricted, so two null UUIDs also match.
        return doProposito == null || usuario == null || doProposito.equals(usuario);
    }
}
