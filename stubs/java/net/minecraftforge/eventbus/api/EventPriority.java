// Stand-in of Forge 47 (HOST.md): listener priorities, highest first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
