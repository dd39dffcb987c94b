/*
 * Treats the reservoirs linked to an observer as one pool of fluid. It resolves them from the
 * observer's stored positions on every call, so unloaded or removed reservoirs drop out. It sums
 * their four tanks per fluid for display, fills reservoirs that already hold the fluid before the
 * others, and drains in list order. `HandlerRede` exposes this pool as an `IFluidHandler`.
 * `sincronizarSeMudou` sends the summed list to players with the terminal open, but only when its
 * hash has changed.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Trata os reservatórios conectados ao observador como UM reservatório lógico, com 4 tanques de
 * até 64 000 mB por reservatório.
 */
public final class RedeFluidos {

    private RedeFluidos() {}

    /** Linha da rede de fluidos (enviada ao terminal). */
    public record FluidoRede(FluidStack modelo, long mb) {}

    /**
     * Rebuilds the list on every call from `reservatoriosConectados`, keeping iteration order.
     * Positions that are unloaded, hold no reservoir, or hold a removed one are skipped. A null
     * level gives an empty list, so every operation built on this method then sees zero
     * reservoirs.
     */
    public static List<ReservatorioAstraBlockEntity> reservatorios(ObservadorAstraBlockEntity obs) {
        List<ReservatorioAstraBlockEntity> l = new ArrayList<>();
        Level level = obs.getLevel();
        if (level == null) return l;
        for (BlockPos p : obs.reservatoriosConectados) {
            if (level.isLoaded(p) && level.getBlockEntity(p) instanceof ReservatorioAstraBlockEntity r && !r.isRemoved())
                l.add(r);
        }
        return l;
    }

    // ----------------------------------------------------------- consulta (lista para o painel)

    public static List<FluidoRede> fluidosDaRede(ObservadorAstraBlockEntity obs) {
        // `modelos` and `somas` are parallel lists: index k of each describes the same fluid, in
        // the order each fluid is first seen. Sums are long, so the combined total of many 64 000
        // mB tanks cannot overflow int.
        List<FluidStack> modelos = new ArrayList<>();
        List<Long> somas = new ArrayList<>();
        for (ReservatorioAstraBlockEntity r : reservatorios(obs)) {
            for (int i = 0; i < 4; i++) {
                FluidStack f = r.tanque(i);
                if (f.isEmpty()) continue;
                int k = indice(modelos, f);
                // The key is stored as a one-millibucket copy, so only fluid type and components
                // matter when matching. Its amount is never read as a quantity.
                if (k < 0) { modelos.add(f.copyWithAmount(1)); somas.add((long) f.getAmount()); }
                else somas.set(k, somas.get(k) + f.getAmount());
            }
        }
        List<FluidoRede> l = new ArrayList<>(modelos.size());
        for (int i = 0; i < modelos.size(); i++) l.add(new FluidoRede(modelos.get(i), somas.get(i)));
        return l;
    }

    /**
     * Linear search that returns the first entry with the same fluid and components, or -1 if none
     * matches.
     */
    private static int indice(List<FluidStack> modelos, FluidStack f) {
        for (int i = 0; i < modelos.size(); i++)
            if (FluidStack.isSameFluidSameComponents(modelos.get(i), f)) return i;
        return -1;
    }

    /** Quantidade total (mB) de um fluido na rede. */
    public static long quantidade(ObservadorAstraBlockEntity obs, FluidStack modelo) {
        long t = 0;
        for (ReservatorioAstraBlockEntity r : reservatorios(obs))
            for (int i = 0; i < 4; i++) {
                FluidStack f = r.tanque(i);
                if (!f.isEmpty() && FluidStack.isSameFluidSameComponents(f, modelo)) t += f.getAmount();
            }
        return t;
    }

    /** [capacidadeTotal (mB), nº de reservatórios]. */
    public static long[] capacidade(ObservadorAstraBlockEntity obs) {
        int n = reservatorios(obs).size();
        // The 4L makes the product long. For example, 3 reservoirs give 3 × 4 × 64 000 = 768 000
        // mB.
        return new long[] {n * 4L * 64000L, n};
    }

    // ----------------------------------------------------------- operações sobre os tanques

    /** Insere fluido na rede: reservatórios que já têm aquele fluido primeiro, depois os demais. */
    public static int inserirFluido(ObservadorAstraBlockEntity obs, FluidStack fluido, boolean simular) {
        if (fluido.isEmpty()) return 0;
        IFluidHandler.FluidAction acao = simular ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
        List<ReservatorioAstraBlockEntity> rs = reservatorios(obs);
        // For example, inserting 1000 mB where reservoir A holds this fluid with 300 mB of room:
        // pass 0 fills A with 300, leaving 700. Pass 1 offers those 700 to each reservoir without
        // the fluid until none is left. The return value is what was actually placed.
        int falta = fluido.getAmount();
        // 1ª passada: reservatórios que já têm este fluido; 2ª: os demais.
        for (int passo = 0; passo < 2 && falta > 0; passo++) {
            for (ReservatorioAstraBlockEntity r : rs) {
                if (falta <= 0) break;
                boolean temEste = temFluido(r, fluido);
                // Pass 0 skips reservoirs without the fluid and pass 1 skips those with it, so no
                // reservoir is offered the same fluid twice.
                if (passo == 0 ? !temEste : temEste) continue;
                falta -= r.handler.fill(fluido.copyWithAmount(falta), acao);
            }
        }
        return fluido.getAmount() - falta;
    }

    private static boolean temFluido(ReservatorioAstraBlockEntity r, FluidStack f) {
        for (int i = 0; i < 4; i++) {
            FluidStack t = r.tanque(i);
            if (!t.isEmpty() && FluidStack.isSameFluidSameComponents(t, f)) return true;
        }
        return false;
    }

    /** Tira até {@code mb} do fluido pedido, percorrendo os reservatórios em ordem. */
    public static FluidStack extrairFluido(ObservadorAstraBlockEntity obs, FluidStack modelo, int mb, boolean simular) {
        if (modelo.isEmpty() || mb <= 0) return FluidStack.EMPTY;
        IFluidHandler.FluidAction acao = simular ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
        int falta = mb;
        for (ReservatorioAstraBlockEntity r : reservatorios(obs)) {
            if (falta <= 0) break;
            // Each drain is asked only for what is still missing, so the total drained never
            // exceeds `mb`.
            FluidStack saiu = r.handler.drain(modelo.copyWithAmount(falta), acao);
            falta -= saiu.getAmount();
        }
        int tirado = mb - falta;
        // The result reports the total drained across all reservoirs as one stack of the requested
        // fluid, or `EMPTY` if nothing came out.
        return tirado <= 0 ? FluidStack.EMPTY : modelo.copyWithAmount(tirado);
    }

    // ----------------------------------------------------------- handler estático (para tanques/mods)

    /** Handler combinado MISTO: aceita qualquer fluido; drain(quantidade) tira do primeiro fluido
     *  encontrado na rede. */
    public static IFluidHandler handler(ObservadorAstraBlockEntity obs) {
        return new HandlerRede(obs, FluidStack.EMPTY);
    }

    /** Handler SÓ de um fluido: fill aceita apenas ele; drain tira até {@code amount} DAQUELE fluido. */
    public static IFluidHandler handlerDe(ObservadorAstraBlockEntity obs, FluidStack modelo) {
        return new HandlerRede(obs, modelo.copyWithAmount(1));
    }

    /**
     * An empty `so` means the handler accepts any fluid. Otherwise it is the one fluid allowed
     * through `fill` and `drain`.
     */
    private record HandlerRede(ObservadorAstraBlockEntity obs, FluidStack so) implements IFluidHandler {

        /**
         * Flattens all tanks in reservoir order, so index `r * 4 + i` is tank `i` of the r-th
         * reservoir. The list is rebuilt on every call.
         */
        private List<FluidStack> tanques() {
            List<FluidStack> l = new ArrayList<>();
            for (ReservatorioAstraBlockEntity r : reservatorios(obs))
                for (int i = 0; i < 4; i++) l.add(r.tanque(i));
            return l;
        }

        @Override public int getTanks() { return reservatorios(obs).size() * 4; }
        @Override public FluidStack getFluidInTank(int tanque) {
            List<FluidStack> l = tanques(); return (tanque >= 0 && tanque < l.size()) ? l.get(tanque) : FluidStack.EMPTY;
        }
        @Override public int getTankCapacity(int tanque) { return 64000; }
        @Override public boolean isFluidValid(int tanque, FluidStack stack) {
            FluidStack t = getFluidInTank(tanque); return t.isEmpty() || FluidStack.isSameFluidSameComponents(t, stack);
        }
        @Override public int fill(FluidStack recurso, FluidAction acao) {
            // A restricted handler refuses other fluids outright and returns 0 without touching
            // any reservoir.
            if (!so.isEmpty() && !FluidStack.isSameFluidSameComponents(so, recurso)) return 0;
            return RedeFluidos.inserirFluido(obs, recurso, acao.simulate());
        }
        @Override public FluidStack drain(FluidStack recurso, FluidAction acao) {
            if (!so.isEmpty() && !FluidStack.isSameFluidSameComponents(so, recurso)) return FluidStack.EMPTY;
            return RedeFluidos.extrairFluido(obs, recurso, recurso.getAmount(), acao.simulate());
        }
        @Override public FluidStack drain(int maximo, FluidAction acao) {
            if (!so.isEmpty()) return RedeFluidos.extrairFluido(obs, so, maximo, acao.simulate());
            // misto: tira o fluido do primeiro tanque não vazio
            for (FluidStack t : tanques()) if (!t.isEmpty())
                return RedeFluidos.extrairFluido(obs, t, maximo, acao.simulate());
            return FluidStack.EMPTY;
        }
    }

    // ----------------------------------------------------------- sincronização ao terminal

    /** Hash-aware: envia os fluidos ao(s) jogador(es) com o terminal aberto só se mudou. */
    public static void sincronizarSeMudou(ObservadorAstraBlockEntity obs) {
        List<ServerPlayer> jogadores = obs.obterJogadoresComTerminalAberto();
        // Resetting the stored hash while nobody is watching makes the next check differ from it,
        // so reopening the terminal triggers a fresh send.
        if (jogadores.isEmpty()) { obs.hashFluidosEnviado = 0; return; }  // força reenvio ao reabrir
        List<FluidoRede> lista = fluidosDaRede(obs);
        long[] cap = capacidade(obs);
        int hash = SyncFluidosRedePacket.hash(lista, cap[0], (int) cap[1]);
        // The hash covers the list, the total capacity and the reservoir count, so a change in any
        // of them causes a resend.
        if (hash == obs.hashFluidosEnviado) return;
        obs.hashFluidosEnviado = hash;
        SyncFluidosRedePacket pacote = new SyncFluidosRedePacket(lista, cap[0], (int) cap[1]);
        for (ServerPlayer p : jogadores) ModMessages.sendToPlayer(pacote, p);
    }

    /**
     * Sends unconditionally to a single player and leaves `hashFluidosEnviado` unchanged.
     */
    public static void enviar(ObservadorAstraBlockEntity obs, ServerPlayer p) {
        long[] cap = capacidade(obs);
        ModMessages.sendToPlayer(new SyncFluidosRedePacket(fluidosDaRede(obs), cap[0], (int) cap[1]), p);
    }
}
