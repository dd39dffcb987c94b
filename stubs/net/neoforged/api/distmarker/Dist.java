// Stand-in for the host's net.neoforged.api.distmarker.Dist (NeoForge is not available here): the two sides.
package net.neoforged.api.distmarker;
public enum Dist { CLIENT, DEDICATED_SERVER;
    public boolean isClient() { return this == CLIENT; }
    public boolean isDedicatedServer() { return this == DEDICATED_SERVER; } }
