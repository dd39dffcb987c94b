// Stand-in for the host's net.neoforged.neoforge.client.settings.IKeyConflictContext (NeoForge is not available here).
package net.neoforged.neoforge.client.settings;
public interface IKeyConflictContext {
    boolean isActive();
    boolean conflicts(IKeyConflictContext other);
}
