/*
 * Registers the client-side /calrenix command tree and maps each subcommand to a handler. A
 * handler either changes the shared TranslatorSettings object, clears the translation cache, or
 * opens the settings screen. Most handlers flip one boolean through its setter, which also
 * rewrites the settings file, then reply with a localized on/off message built from the new value.
 * Replies go through feedback or list, which pass the plain text to TranslationService.markOutput
 * before handing the message to the command source.
 */
package com.calrenix.command;

import com.calrenix.client.screen.TranslatorConfigScreen;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Only the client distribution subscribes, and because the handler is static the event bus calls
 * onRegisterCommands without an instance of this class.
 */
@Mod.EventBusSubscriber(modid = "calrenix", value = Dist.CLIENT)
public class TranslatorClientCommand {

    /**
     * Builds the /calrenix tree. Every handler returns 1, the single-success count Brigadier
     * expects from a completed command.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        // Each subcommand word has one handler; allow and disallow share setAllowed and differ
        // only in the boolean passed. The language, allow and disallow branches take a
        // StringArgumentType.word() argument, so a value containing a space fails to parse and
        // never reaches a handler.
        event.getDispatcher().register(
            Commands.m_82127_("calrenix")
                .then(Commands.m_82127_("gui")
                    .executes(TranslatorClientCommand::openGui))
                .then(Commands.m_82127_("toggle")
                    .executes(TranslatorClientCommand::toggle))
                .then(Commands.m_82127_("language")
                    .then(Commands.m_82129_("code", StringArgumentType.word())
                        .executes(TranslatorClientCommand::setLanguage)))
                .then(Commands.m_82127_("allow")
                    .then(Commands.m_82129_("modid", StringArgumentType.word())
                        .executes(ctx -> setAllowed(ctx, true))))
                .then(Commands.m_82127_("disallow")
                    .then(Commands.m_82129_("modid", StringArgumentType.word())
                        .executes(ctx -> setAllowed(ctx, false))))
                .then(Commands.m_82127_("list")
                    .executes(TranslatorClientCommand::list))
                .then(Commands.m_82127_("showoriginal")
                    .executes(TranslatorClientCommand::toggleShowOriginal))
                .then(Commands.m_82127_("hud")
                    .executes(TranslatorClientCommand::toggleHud))
                .then(Commands.m_82127_("iconmode")
                    .executes(TranslatorClientCommand::toggleIconMode))
                .then(Commands.m_82127_("itemtooltips")
                    .executes(TranslatorClientCommand::toggleItemTooltips))
                .then(Commands.m_82127_("allmods")
                    .executes(TranslatorClientCommand::toggleAllMods))
                .then(Commands.m_82127_("wrap")
                    .executes(TranslatorClientCommand::toggleWrapParagraphs))
                .then(Commands.m_82127_("allowall")
                    .executes(TranslatorClientCommand::allowAll))
                .then(Commands.m_82127_("disallowall")
                    .executes(TranslatorClientCommand::disallowAll))
                .then(Commands.m_82127_("clearcache")
                    .executes(TranslatorClientCommand::clearCache))
        );
    }

    /**
     * The toggles share one pattern: read the flag, write its negation through the setter, then
     * read the field again for the reply. For example, showOriginal false becomes true, the file
     * is saved, and the reply embeds the calrenix.on key.
     */
    private static int toggleShowOriginal(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        settings.setShowOriginal(!settings.showOriginal);
        feedback(ctx, Component.m_237110_("calrenix.command.show_original",
                Component.m_237115_(settings.showOriginal ? "calrenix.on" : "calrenix.off")));
        return 1;
    }

    private static int toggleHud(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        settings.setTranslateHud(!settings.translateHud);
        feedback(ctx, Component.m_237110_("calrenix.command.hud",
                Component.m_237115_(settings.translateHud ? "calrenix.on" : "calrenix.off")));
        return 1;
    }

    /**
     * The screen is opened inside a task passed to execute rather than directly in the handler,
     * and this handler sends no reply; the new screen gets null as its constructor argument.
     */
    private static int openGui(CommandContext<CommandSourceStack> ctx) {
        Minecraft.m_91087_().execute(() ->
            Minecraft.m_91087_().m_91152_(new TranslatorConfigScreen(null)));
        return 1;
    }

    private static int toggleIconMode(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        settings.setIconMode(!settings.iconMode);
        feedback(ctx, Component.m_237110_("calrenix.command.icon_mode",
                Component.m_237115_(settings.iconMode ? "calrenix.on" : "calrenix.off")));
        return 1;
    }

    private static int toggleItemTooltips(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        settings.setTranslateItemTooltips(!settings.translateItemTooltips);
        feedback(ctx, Component.m_237110_("calrenix.command.item_tooltips",
                Component.m_237115_(settings.translateItemTooltips ? "calrenix.on" : "calrenix.off")));
        return 1;
    }

    /**
     * With translateAllMods on, isModAllowed accepts any mod id while enabled is true, so the
     * allowlist edited by allow, disallow and allowall only matters while this flag is off.
     */
    private static int toggleAllMods(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        settings.setTranslateAllMods(!settings.translateAllMods);
        feedback(ctx, Component.m_237110_("calrenix.command.all_mods",
                Component.m_237115_(settings.translateAllMods ? "calrenix.on" : "calrenix.off")));
        return 1;
    }

    private static int toggleWrapParagraphs(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        settings.setWrapParagraphs(!settings.wrapParagraphs);
        feedback(ctx, Component.m_237110_("calrenix.command.wrap_paragraphs",
                Component.m_237115_(settings.wrapParagraphs ? "calrenix.on" : "calrenix.off")));
        return 1;
    }

    /**
     * Ids forge, minecraft and calrenix are skipped here and in list. The two filters must
     * match, or list would show entries that allowAll never adds. The file is saved only if at
     * least one id was new.
     */
    private static int allowAll(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        // Only mods loaded in this session are added; ids already in the set stay, and so do
        // entries for mods that are no longer installed.
        settings.allowAll(ModList.get().getMods().stream()
                .map(IModInfo::getModId)
                .filter(id -> !id.equals("forge") && !id.equals("minecraft") && !id.equals("calrenix"))
                .toList());
        // The reply is sent even when no id was new and nothing was saved.
        feedback(ctx, Component.m_237115_("calrenix.command.allow_all"));
        return 1;
    }

    private static int disallowAll(CommandContext<CommandSourceStack> ctx) {
        // Unlike allowAll, this empties the whole set, including ids of mods that are not
        // currently loaded; an already empty set is not rewritten to disk.
        TranslatorSettings.get().disallowAll();
        feedback(ctx, Component.m_237115_("calrenix.command.disallow_all"));
        return 1;
    }

    private static int clearCache(CommandContext<CommandSourceStack> ctx) {
        // Only the current target language code is passed to the cache call.
        TranslationService.clearCache(TranslatorSettings.get().targetLanguage);
        feedback(ctx, Component.m_237115_("calrenix.command.clear_cache"));
        return 1;
    }

    private static int toggle(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        // enabled is the master switch: while it is false, isModAllowed returns false for every
        // mod, whatever translateAllMods or the allowlist hold.
        settings.setEnabled(!settings.enabled);
        feedback(ctx, Component.m_237110_("calrenix.command.toggle",
                Component.m_237115_(settings.enabled ? "calrenix.on" : "calrenix.off")));
        return 1;
    }

    private static int setLanguage(CommandContext<CommandSourceStack> ctx) {
        // The code is stored exactly as typed, with no check against known languages; /calrenix
        // language es stores es and saves the file.
        String code = StringArgumentType.getString(ctx, "code");
        TranslatorSettings.get().setTargetLanguage(code);
        feedback(ctx, Component.m_237110_("calrenix.command.language", code));
        return 1;
    }

    private static int setAllowed(CommandContext<CommandSourceStack> ctx, boolean allowed) {
        // The id is not checked against loaded mods, so any word can be added or removed; the
        // settings call saves only when the set changed, but the reply is sent either way.
        String modId = StringArgumentType.getString(ctx, "modid");
        TranslatorSettings.get().setModAllowed(modId, allowed);
        feedback(ctx, Component.m_237110_(
                allowed ? "calrenix.command.allow" : "calrenix.command.disallow", modId));
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        TranslatorSettings settings = TranslatorSettings.get();
        CommandSourceStack source = ctx.getSource();
        Component header = Component.m_237115_("calrenix.command.list_header");
        // The header and every mod line are marked with their plain text before being sent, as
        // feedback does for single messages.
        TranslationService.markOutput(header.getString());
        source.m_288197_(() -> header, false);
        for (IModInfo mod : ModList.get().getMods()) {
            String modId = mod.getModId();
            // Same three ids as the allowAll filter, so both commands work over the same set of
            // mods.
            if (modId.equals("forge") || modId.equals("minecraft") || modId.equals("calrenix")) continue;
            // Status shows allowlist membership only, not isModAllowed; with translateAllMods on,
            // a mod listed as off is still accepted by isModAllowed.
            boolean allowed = settings.allowedMods.contains(modId);
            Component status = allowed
                    ? Component.m_237115_("calrenix.on").m_130940_(ChatFormatting.GREEN)
                    : Component.m_237115_("calrenix.off").m_130940_(ChatFormatting.RED);
            // For id examplemod with display name Example Mod this yields " - examplemod (Example
            // Mod): " followed by the green on or red off key.
            Component line = Component.m_237113_(" - " + modId + " (" + mod.getDisplayName() + "): ").m_7220_(status);
            TranslationService.markOutput(line.getString());
            source.m_288197_(() -> line, false);
        }
        return 1;
    }

    /**
     * Used by every handler except list and openGui.
     */
    private static void feedback(CommandContext<CommandSourceStack> ctx, Component message) {
        TranslationService.markOutput(message.getString());
        ctx.getSource().m_288197_(() -> message, false);
    }
}
