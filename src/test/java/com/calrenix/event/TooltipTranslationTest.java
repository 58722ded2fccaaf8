/*
 * Posts the Forge tooltip events the game would fire and checks how lines of allowed mods' items
 * and screens are rewritten. The helper item builds a two-line item tooltip. The helper screen
 * builds a text line followed by a picture element. Translation is asynchronous: the first post
 * only queues the text, the test waits until it is cached, and a later post shows the "ES " text
 * from the test endpoint. Stone is registered under the minecraft namespace, so its lines stay as
 * they are.
 */
package com.calrenix.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calrenix.Game;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 6: tooltip lines of allowed mods' items and screens show their translation. */
class TooltipTranslationTest {

    /**
     * Translated lines must keep this style. NOTE is the gray italic style expected on the added
     * line when showOriginal is on.
     */
    private static final Style GREEN = Style.f_131099_.m_131152_(ChatFormatting.GREEN);
    private static final Style NOTE = Style.f_131099_.m_131152_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
    /**
     * An anonymous element whose identity is checked after each event to show that non-text
     * elements are kept in place.
     */
    private static final TooltipComponent PICTURE = new TooltipComponent() {};
    private static final Item STONE = new Item();

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
        // Registering stone under the minecraft namespace makes minecraft its owner, and that
        // owner is never translated.
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", "stone"), STONE);
    }

    private static List<String> item(Item item) {
        List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("Sharp edge").m_6270_(GREEN), Component.m_237113_("42")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), lines));
        // The first line keeps its GREEN style whether it was replaced or left as is. A third line
        // means a note was inserted at index 1, and that line must be gray italic.
        assertEquals(GREEN, lines.get(0).m_7383_());
        if (lines.size() > 2) assertEquals(NOTE, lines.get(1).m_7383_());
        return lines.stream().map(Component::getString).toList();
    }

    private static List<Either<FormattedText, TooltipComponent>> screen(ItemStack stack) {
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>(
                List.of(Either.left(FormattedText.m_130762_("Soft glow", GREEN)), Either.right(PICTURE)));
        MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(stack, elements));
        assertSame(PICTURE, elements.get(elements.size() - 1).right().orElseThrow());
        return elements;
    }

    @Test
    void itemLinesAreReplacedOrNotedButNotForMinecraftItems() throws Exception {
        TranslatorSettings settings = Game.freshSettings();
        settings.targetLanguage = "t6";
        // This first post only queues "Sharp edge", so its result is not checked.
        item(testmod.TestMod.GEM);
        Game.await(() -> TranslationService.cachedTranslation("Sharp edge", "t6") != null);
        // The expected results keep the "42" line unchanged.
        assertEquals(List.of("ES Sharp edge", "42"), item(testmod.TestMod.GEM));
        assertEquals(List.of("Sharp edge", "42"), item(STONE));

        settings.showOriginal = true;
        // Each pass builds a fresh list, so two passes check that repeated tooltips give the same
        // three lines. The original stays first, the translation is added below it, and "42" comes
        // last.
        for (int frame = 0; frame < 2; frame++) {
            assertEquals(List.of("Sharp edge", "ES Sharp edge", "42"), item(testmod.TestMod.GEM));
        }
        Game.freshSettings();
    }

    @Test
    void screenLinesAreReplacedOrNotedAroundOtherElements() throws Exception {
        TranslatorSettings settings = Game.freshSettings();
        settings.targetLanguage = "t6s";
        // The test screen is open, so text in screen tooltips belongs to testmod even for the
        // empty stack.
        Minecraft.m_91087_().m_91152_(new testmod.TestMod.TestScreen());
        screen(ItemStack.f_41583_);
        Game.await(() -> TranslationService.cachedTranslation("Soft glow", "t6s") != null);
        FormattedText line = screen(ItemStack.f_41583_).get(0).left().orElseThrow();
        assertEquals("ES Soft glow", line.getString());
        // The cast works only because the replacement is a Component, and that Component carries
        // over the original GREEN style.
        assertEquals(GREEN, ((Component) line).m_7383_());
        // A stone stack keeps its text even with the test screen open, so the item's minecraft
        // owner wins over the screen's owner.
        assertEquals("Soft glow", screen(new ItemStack(STONE)).get(0).left().orElseThrow().getString());

        settings.showOriginal = true;
        for (int frame = 0; frame < 2; frame++) {
            List<Either<FormattedText, TooltipComponent>> elements = screen(ItemStack.f_41583_);
            // With showOriginal on, the original stays at index 0 and the translation is inserted
            // at index 1 in the NOTE style.
            assertEquals("ES Soft glow", elements.get(1).left().orElseThrow().getString());
            assertEquals(NOTE, ((Component) elements.get(1).left().orElseThrow()).m_7383_());
        }
        Game.freshSettings();
    }
}
