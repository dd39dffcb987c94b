// Stand-in for the host's net.neoforged.neoforge.common.SoundAction (NeoForge is not available here): a named sound slot of a fluid type.
package net.neoforged.neoforge.common;
public final class SoundAction {
    private final String name;
    private SoundAction(String name) { this.name = name; }
    public static SoundAction get(String name) { return new SoundAction(name); }
    public String name() { return name; } }
