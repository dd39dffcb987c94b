// Stand-in for the host's net.neoforged.fml.config.IConfigSpec (FML is not available here): what ModContainer.registerConfig takes.
package net.neoforged.fml.config;
public interface IConfigSpec { default boolean isEmpty() { return false; } }
