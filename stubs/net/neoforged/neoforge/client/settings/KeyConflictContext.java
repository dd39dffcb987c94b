// Stand-in for the host's net.neoforged.neoforge.client.settings.KeyConflictContext (NeoForge is not available here): always active.
package net.neoforged.neoforge.client.settings;
public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;
    public boolean isActive() { return true; }
    public boolean conflicts(IKeyConflictContext other) { return this == UNIVERSAL || other == UNIVERSAL || this == other; }
}
