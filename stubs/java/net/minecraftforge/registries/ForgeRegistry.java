// Stand-in of Forge 47 (HOST.md): a registry, a map from entries to their names that the host fills.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {

    private final Map<V, ResourceLocation> keys = new ConcurrentHashMap<>();

    public void register(ResourceLocation key, V value) {
        keys.put(value, key);
    }

    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }
}
