// Stand-in for the host's net.neoforged.neoforge.capabilities.ICapabilityProvider (NeoForge is not available here): provider from an object and a context.
package net.neoforged.neoforge.capabilities;
import org.jetbrains.annotations.Nullable;
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> { @Nullable T getCapability(O object, C context); }
