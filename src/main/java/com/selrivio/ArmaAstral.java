package com.selrivio;

/**
 * Arma com elemento e nível.
 */
public interface ArmaAstral {
    /**
     * Element of the weapon.
     */
    ArsenalLogica.Elemento elemento();

    /**
     * Level of the weapon.
     */
    int nivel();
}
