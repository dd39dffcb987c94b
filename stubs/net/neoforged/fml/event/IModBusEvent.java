// Stand-in for the host's net.neoforged.fml.event.IModBusEvent (FML is not available here): marker for mod-bus events.
package net.neoforged.fml.event;
public interface IModBusEvent {}
