/*
 * Exposes the XP storage as a fluid handler with one tank of XP_LIQUIDO, at 20 mB per stored
 * experience point. Fill and drain convert between millibuckets and whole points. They change
 * xpArmazenado only when the action executes, so simulated calls report amounts without side
 * effects.
 */
package com.selrivio;

import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public record ArmazemXpFluidos(ArmazemXpBlockEntity armazem) implements IFluidHandler {

    /**
     * Conversion rate: 1 point equals 20 mB.
     */
    private static final int MB = 20;

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tanque) {
        if (tanque == 0 && armazem.xpArmazenado > 0) {
            return new FluidStack(
                    ModReservatorio.XP_LIQUIDO.get(),
                    (int) Math.min(Integer.MAX_VALUE, (long) armazem.xpArmazenado * MB));
        }
        return FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tanque) {
        // MAX_XP * MB is 40 billion, so capacity always reports Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, (long) armazem.MAX_XP * MB);
    }

    @Override
    public boolean isFluidValid(int tanque, FluidStack stack) {
        return tanque == 0 && stack.is(Tags.Fluids.EXPERIENCE);
    }

    @Override
    public int fill(FluidStack recurso, FluidAction acao) {
        if (recurso.isEmpty() || !recurso.is(Tags.Fluids.EXPERIENCE)) return 0;
        // Only whole points are taken: 1010 mB fills 50 points and returns 1000, leaving 10 mB
        // with the caller.
        int pontos = Math.min(recurso.getAmount() / MB, Math.max(0, armazem.MAX_XP - armazem.xpArmazenado));
        if (pontos <= 0) return 0;
        if (acao.execute()) {
            armazem.xpArmazenado += pontos;
            armazem.setChanged();
        }
        return pontos * MB;
    }

    @Override
    public FluidStack drain(FluidStack recurso, FluidAction acao) {
        // Draining by stack matches only XP_LIQUIDO, while fill accepts any experience-tagged
        // fluid.
        if (recurso.isEmpty() || !recurso.is(ModReservatorio.XP_LIQUIDO.get())) return FluidStack.EMPTY;
        return drain(recurso.getAmount(), acao);
    }

    @Override
    public FluidStack drain(int maximo, FluidAction acao) {
        // The request is rounded down to whole points: asking for 45 mB drains 2 points and
        // returns 40 mB.
        int pontos = Math.min(armazem.xpArmazenado, maximo / MB);
        if (pontos <= 0) return FluidStack.EMPTY;
        if (acao.execute()) {
            armazem.xpArmazenado -= pontos;
            armazem.setChanged();
        }
        return new FluidStack(ModReservatorio.XP_LIQUIDO.get(), pontos * MB);
    }
}
