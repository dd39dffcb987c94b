// Stand-in for the host's net.neoforged.neoforge.common.util.TriState (NeoForge is not available here): true/default/false.
package net.neoforged.neoforge.common.util;
public enum TriState { TRUE, DEFAULT, FALSE;
    public boolean isTrue() { return this == TRUE; }
    public boolean isDefault() { return this == DEFAULT; }
    public boolean isFalse() { return this == FALSE; } }
