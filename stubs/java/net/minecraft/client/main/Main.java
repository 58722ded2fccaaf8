// Stand-in of the start of Minecraft 1.20.1 with Forge 47 (HOST.md), the host's part and no more:
// finds the mods, constructs them, registers their subscribers, posts the registration and setup
// events and opens the title screen; then each line of standard input that starts with "/" is a
// chat command, its feedback printed. The end of input stops the (integrated) server.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModFileInfo;

public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = boot();
        CommandSourceStack player = new CommandSourceStack(message -> System.out.println("[Chat] " + message.getString()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.startsWith("/")) continue;
            try {
                dispatcher.execute(line.substring(1), player);
            } catch (CommandSyntaxException e) {
                System.out.println("[Chat] " + e.getMessage());
            }
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        System.exit(0);
    }

    /** The boot steps; returns the client command dispatcher. */
    public static CommandDispatcher<CommandSourceStack> boot() throws Exception {
        List<IEventBus> modBuses = new ArrayList<>();
        for (IModFileInfo file : ModList.get().getModFiles()) {
            IEventBus modBus = BusBuilder.builder().build();
            modBuses.add(modBus);
            List<Class<?>> annotated = annotatedClasses(file.getFile().getFilePath());
            for (Class<?> type : annotated) {
                if (type.isAnnotationPresent(Mod.class)) {
                    FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
                    type.getConstructor().newInstance();
                }
            }
            for (Class<?> type : annotated) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        }
        for (IEventBus modBus : modBuses) {
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterGuiOverlaysEvent());
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            modBus.post(setup);
            // Work enqueued by each mod runs right after its own setup; Forge runs every mod's
            // setup, possibly in parallel, before any enqueued work, and then posts
            // FMLClientSetupEvent, which is never posted here.
            setup.runEnqueuedWork();
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Posted once at boot; Forge posts RegisterClientCommandsEvent when the client receives a
        // server's command tree.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        Minecraft.m_91087_().m_91152_(new TitleScreen());
        return dispatcher;
    }

    /** Classes of the mod file (folder or jar) whose bytes name the @Mod annotations. */
    private static List<Class<?>> annotatedClasses(Path modFile) throws IOException, ClassNotFoundException {
        Path root = Files.isDirectory(modFile) ? modFile : FileSystems.newFileSystem(modFile).getPath("/");
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // Finds @Mod classes by a byte search of each class file; Forge reads annotations
                // from its scan of the mod file.
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1)
                        .contains("Lnet/minecraftforge/fml/common/Mod")) continue;
                String name = root.relativize(file).toString().replace(".class", "").replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name, false, Main.class.getClassLoader()));
            }
        }
        return classes;
    }
}
