// Stand-in of Forge 47 (HOST.md): the base of Forge's events, handed on to the NeoForged bus's
// Event; a cancellable event also implements its ICancellableEvent.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {
}
