package com.calrenix.util;

import com.calrenix.CalreNix;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves the owning mod id of a piece of UI text or a registry item.
 *
 * <p>For screens/components: the owner is the mod whose jar holds
 *     the screen class (via its ProtectionDomain {@link CodeSource}).
 * <p>For chat: the owner is determined at invocation time via
 *     {@link StackWalker}, walking the stack to the first declaring class that
 *     is neither JDK nor Minecraft/Forge/CalreNix internals — i.e. the mod
 *     that actually asked for the text.
 */
public final class ModOriginResolver {

    /** Owner ids for the vanilla game, the Forge platform and unresolvable origins. */
    public static final String MINECRAFT = "minecraft";
    public static final String FORGE = "forge";
    public static final String UNKNOWN = "unknown";

    private static final ConcurrentMap<Class<?>, String> SCREEN_CACHE = new ConcurrentHashMap<>();
    private static final StackWalker WALKER =
            StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private ModOriginResolver() {}

    /**
     * Resolve which mod declares the given screen/container/component class.
     * The declaring class itself is asked — not whoever happens to be walking
     * the call stack. Results are cached per class.
     */
    public static String resolveScreenOwner(Class<?> screenClass) {
        // computeIfAbsent also caches UNKNOWN, so a class keeps its first answer for the rest of
        // the run.
        return SCREEN_CACHE.computeIfAbsent(screenClass, ModOriginResolver::resolveClassOwner);
    }

    /** Declaring classes of the client chat formatting chain; see {@link #resolveCallerOwner}. */
    private static final Set<String> CHAT_CLASSES = Set.of(
            "net.minecraft.client.gui.components.ChatComponent",
            "net.minecraft.client.gui.components.CommandSuggestions",
            "net.minecraft.client.gui.screens.ChatScreen");

    /**
     * Resolve the owner of text at the point of creation by walking up to 24
     * stack frames. A frame in the vanilla chat chain makes the text Minecraft's;
     * otherwise the first non-internal declaring class decides the owner.
     */
    public static String resolveCallerOwner() {
        return WALKER.walk(frames -> {
            Iterator<Class<?>> classes = frames
                    .limit(24)
                    .map(StackWalker.StackFrame::getDeclaringClass)
                    .iterator();
            while (classes.hasNext()) {
                Class<?> cls = classes.next();
                String name = cls.getName();
                // This check must come before the internal-caller check, since these classes start
                // with "net.minecraft." and would otherwise be skipped, letting an outer mod frame
                // claim vanilla chat text.
                if (CHAT_CLASSES.contains(name)) {
                    return MINECRAFT;
                }
                if (!isInternalCaller(name)) {
                    // Goes through the same per-class cache as screen lookups.
                    return resolveScreenOwner(cls);
                }
            }
            return MINECRAFT;
        });
    }

    /** Frames from the JDK, the game, the platform, loaders and this mod are skipped by the walk. */
    private static boolean isInternalCaller(String name) {
        // Each prefix ends with a dot, so "java." does not match a class in "javax.swing".
        return name.startsWith("java.") || name.startsWith("jdk.") || name.startsWith("sun.")
                || name.startsWith("com.calrenix.") || name.startsWith("net.minecraft.")
                || name.startsWith("net.minecraftforge.") || name.startsWith("com.mojang.")
                || name.startsWith("cpw.mods.") || name.startsWith("org.spongepowered.");
    }

    private static String resolveClassOwner(Class<?> cls) {
        String name = cls.getName();
        // Anything inside the vanilla game belongs to Minecraft itself, period.
        if (name.startsWith("net.minecraft.")) {
            return MINECRAFT;
        }
        // Forge classes and this mod's own classes are both treated as platform.
        if (name.startsWith("net.minecraftforge.") || name.startsWith("com.calrenix.")) {
            // This mod's own classes report FORGE, which the gate never translates.
            return FORGE;
        }
        try {
            // A null protection domain or code source means UNKNOWN rather than a
            // NullPointerException.
            CodeSource src = cls.getProtectionDomain() == null ? null
                    : cls.getProtectionDomain().getCodeSource();
            if (src == null || src.getLocation() == null) {
                return UNKNOWN; // boot classpath / no origin
            }
            // Normalize so a jar's absolute path compares equal no matter how it is spelled.
            Path origin = Paths.get(src.getLocation().toURI()).toAbsolutePath().normalize();
            for (IModFileInfo modFile : ModList.get().getModFiles()) {
                Path modPath = modFile.getFile().getFilePath().toAbsolutePath().normalize();
                // Matches when the class origin is the mod file, lies inside it, or contains it.
                if (origin.equals(modPath) || origin.startsWith(modPath) || modPath.startsWith(origin)) {
                    for (IModInfo info : modFile.getMods()) {
                        String id = info.getModId();
                        // The first mod id other than forge or minecraft wins; a file declaring
                        // only those keeps the search going.
                        if (!id.equals(FORGE) && !id.equals(MINECRAFT)) {
                            return id;
                        }
                    }
                }
            }
            // No loaded mod file matched the class origin.
            return UNKNOWN;
        } catch (URISyntaxException | RuntimeException e) {
            // A location that cannot be turned into a path leaves the owner unknown.
            CalreNix.LOGGER.debug("Could not resolve mod owner for {}", cls.getName(), e);
            return UNKNOWN;
        }
    }

    /**
     * Resolve the owner of an item/block involved in a tooltip or title. The
     * registry namespace is the mod id for items and blocks.
     */
    public static String resolveItemOwner(ItemStack stack) {
        // A null stack or one for which m_41619_ is true has no owner.
        if (stack == null || stack.m_41619_()) {
            return UNKNOWN;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Unregistered items have no key and resolve to UNKNOWN.
        return key == null ? UNKNOWN : key.m_135827_();
    }
}
