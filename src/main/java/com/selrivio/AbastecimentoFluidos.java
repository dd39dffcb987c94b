package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Os reservatórios da rede vertem fluido para os tanques das máquinas vizinhas
 * de cada Entrada Arcana.
 *
 * {@link IFluidHandler#fill} pode aceitar menos do que a simulação prometeu;
 * o que sobrar volta para a rede.
 */
public final class AbastecimentoFluidos {

    private AbastecimentoFluidos() {}

    /**
     * Volume simulado por ciclo em cada vizinho de uma entrada.
     */
    public static final int MB_POR_CICLO = 1000;

    /**
     * @return mB despejados nas máquinas por este Arcana.
     */
    public static int abastecer(InterfaceArcanaBlockEntity arcana) {
        Level lvl = arcana.getLevel();
        // Runs only on the server side, and only when the Arcana has at least one entrance
        // registered.
        if (!(lvl instanceof ServerLevel servidor) || arcana.entradasArcanas.isEmpty()) {
            return 0;
        }
        ObservadorAstraBlockEntity obs = arcana.observador();
        if (obs == null || obs.reservatoriosConectados.isEmpty()) {
            return 0;
        }

        @Nullable FakePlayer quem = null;
        int total = 0;
        // Entrances past maxEntradas() are skipped, even when more are listed.
        int limite = arcana.maxEntradas();

        for (int k = 0; k < arcana.entradasArcanas.size() && k < limite; k++) {
            BlockPos posEntrada = arcana.entradasArcanas.get(k);
            if (!lvl.isLoaded(posEntrada)) continue;
            if (!(lvl.getBlockEntity(posEntrada) instanceof EntradaArcanaBlockEntity entrada)) continue;
            if (entrada.abastecer.isEmpty()) continue;

            // The same stack is offered to all six faces of this entrance; only its fluid type
            // matters, since each offer is rebuilt with MB_POR_CICLO.
            FluidStack fluido = entrada.abastecer;

            for (Direction d : Direction.values()) {
                BlockPos vizinho = posEntrada.relative(d);
                // The face that touches the Arcana itself is never filled.
                if (vizinho.equals(arcana.getBlockPos())) continue;
                if (!lvl.isLoaded(vizinho)) continue;
                BlockEntity be = lvl.getBlockEntity(vizinho);
                // Blocos da própria rede não recebem fluido.
                if (be != null && InterfaceArcanaBlockEntity.ehBlocoDaRede(be)) continue;

                IFluidHandler alvo = lvl.getCapability(Capabilities.FluidHandler.BLOCK, vizinho, d.getOpposite());
                // Falls back to the null side for machines that expose no handler on the touching
                // face.
                if (alvo == null) alvo = lvl.getCapability(Capabilities.FluidHandler.BLOCK, vizinho, null);
                if (alvo == null) continue;

                // The simulation caps the extraction, so the network never gives up more than the
                // target claims it can take.
                int cabe = alvo.fill(fluido.copyWithAmount(MB_POR_CICLO), IFluidHandler.FluidAction.SIMULATE);
                if (cabe <= 0) continue;

                // Só despeja onde o dono da máquina pode mexer.
                if (quem == null) quem = DonoMaquina.jogadorFalso(servidor, arcana.dono);
                if (!DonoMaquina.podeUsar(servidor, vizinho, quem)) continue;

                FluidStack tirado = RedeFluidos.extrairFluido(obs, fluido, cabe, false);
                if (tirado.isEmpty()) break; // a rede não tem este fluido: as outras faces desta entrada param

                int entrou = alvo.fill(tirado, IFluidHandler.FluidAction.EXECUTE);
                // O que o fill real não aceitou volta para a rede.
                if (entrou < tirado.getAmount()) {
                    RedeFluidos.inserirFluido(obs, tirado.copyWithAmount(tirado.getAmount() - entrou), false);
                }
                // A zero fill sends no packet and adds nothing to the total.
                if (entrou <= 0) continue;

                total += entrou;
                FluxoArcanoPacket.enviar(lvl, posEntrada, vizinho, 3);
            }
        }
        return total;
    }
}
