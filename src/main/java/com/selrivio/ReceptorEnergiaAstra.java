package com.selrivio;

/** Contrato de uma máquina que aceita energia Astra, em Fogux e em Aguix. */
public interface ReceptorEnergiaAstra {

    /**
     * Returns the amount actually accepted, which may be less than pedido.
     */
    int receberFogux(int pedido);

    int receberAguix(int pedido);
}
