/*
 * Checks the owner rules of ModOriginResolver. A class belongs to the mod whose file holds it, an
 * item belongs to its registry namespace, and chat text belongs to the class found by walking the
 * callers.
 */
package com.calrenix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calrenix.Game;
import com.calrenix.client.screen.TranslatorConfigScreen;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** The rules of ModOriginResolver that jobs 6 to 8 rest on. */
class ModOriginResolverTest {

    @Test
    void aClassBelongsToTheModWhoseFileHoldsIt() throws Exception {
        Game.boot();
        assertEquals("testmod", ModOriginResolver.resolveScreenOwner(testmod.TestMod.TestScreen.class));
        assertEquals("minecraft", ModOriginResolver.resolveScreenOwner(TitleScreen.class));
        // The mod's own screen class resolves to forge, as Forge's own classes do.
        assertEquals("forge", ModOriginResolver.resolveScreenOwner(TranslatorConfigScreen.class));
        assertEquals("forge", ModOriginResolver.resolveScreenOwner(MinecraftForge.class));
        // A JDK class is in no mod's file, so it resolves to unknown.
        assertEquals("unknown", ModOriginResolver.resolveScreenOwner(String.class));
    }

    @Test
    void anItemBelongsToItsRegistryNamespace() throws Exception {
        Game.boot();
        assertEquals("testmod", ModOriginResolver.resolveItemOwner(new ItemStack(testmod.TestMod.GEM)));
        // The empty stack resolves to unknown, and so does an item that was never registered.
        assertEquals("unknown", ModOriginResolver.resolveItemOwner(ItemStack.f_41583_));
        assertEquals("unknown", ModOriginResolver.resolveItemOwner(new ItemStack(new Item())));
    }

    @Test
    void vanillaChatTextBelongsToMinecraft() {
        // The test ChatComponent is in a net.minecraft package and calls resolveCallerOwner, so
        // the caller walk finds a minecraft class.
        assertEquals("minecraft", ChatComponent.owner());
    }
}
