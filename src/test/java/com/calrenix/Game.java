/*
 * Starts the client once for all tests and points its translation endpoint at an HttpServer on
 * 127.0.0.1. boot wipes the config directory, resets settings, starts the server, sets the
 * calrenix.endpoint property, registers the test item, runs Main.boot and waits for the title
 * screen's warm-up translation. answer serves every request: it records it, translates each line
 * with the current translator and replies with the current status. Tests steer the endpoint
 * through translator and status, read REQUESTS, and use the settings, command and await helpers.
 */
package com.calrenix;

import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.google.gson.JsonArray;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Boots the game stand-in once for all tests, as its start does, with the translation endpoint
 * pointed at a small handler on 127.0.0.1 that the tests steer.
 */
public final class Game {

    /** Each request the endpoint got, as "tl|q". */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** How the endpoint translates one line; a status other than 200 fails every request. */
    public static volatile UnaryOperator<String> translator = line -> "ES " + line;
    /**
     * Read on every answer and sent as the HTTP status; the body is built the same way whatever
     * the status.
     */
    public static volatile int status = 200;

    /**
     * Also the booted flag: it is non-null only once Main.boot has returned.
     */
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    private Game() {}

    /**
     * synchronized so tests calling at once boot only once; the dispatcher is assigned last, so a
     * boot that throws is tried again by the next call.
     */
    public static synchronized void boot() throws Exception {
        if (dispatcher != null) return;
        // Removes caches and settings left by an earlier run before the client can read them.
        deleteTree(FMLPaths.CONFIGDIR.get());
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        freshSettings();
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", Game::answer);
        server.start();
        // Set before the client boots, with the port the server actually got.
        System.setProperty("calrenix.endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/single");
        ForgeRegistries.ITEMS.register(new ResourceLocation("testmod", "gem"), testmod.TestMod.GEM);
        // Main.boot returns the command dispatcher that command() uses.
        dispatcher = Main.boot();
        // The title screen's warm-up (target "pt") switches the service's cache while it queues.
        await(() -> TranslationService.cachedTranslation("Hello from the test mod", "pt") != null);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String tl = "";
        String q = "";
        // Each pair is cut at its first '='; a pair without one gives index -1 + 1 = 0, so the
        // whole pair is taken as the value. Keys other than tl and q are ignored, and a repeated
        // key keeps its last value.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (pair.startsWith("tl=")) tl = value;
            if (pair.startsWith("q=")) q = value;
        }
        REQUESTS.add(tl + "|" + q);
        JsonArray segments = new JsonArray();
        // The limit -1 keeps trailing empty strings, so "A\n" gives two lines, "A" and "".
        String[] lines = q.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // Every line but the last keeps its newline on both the translated and the original
            // part: q "A\nB" becomes [[["ES A\n","A\n"],["ES B","B"]]] once wrapped in root.
            String end = i < lines.length - 1 ? "\n" : "";
            JsonArray segment = new JsonArray();
            segment.add(translator.apply(lines[i]) + end);
            segment.add(lines[i] + end);
            segments.add(segment);
        }
        JsonArray root = new JsonArray();
        root.add(segments);
        byte[] body = root.toString().getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Fresh settings: the file is removed and the defaults loaded. */
    public static TranslatorSettings freshSettings() throws Exception {
        Files.deleteIfExists(settingsFile());
        return reloadSettings();
    }

    /** Settings as loaded anew from the file. */
    public static TranslatorSettings reloadSettings() throws Exception {
        // Clearing the private static instance by reflection makes TranslatorSettings.get() build
        // a new one from the file.
        Field instance = TranslatorSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return TranslatorSettings.get();
    }

    public static Path settingsFile() {
        return FMLPaths.CONFIGDIR.get().resolve("calrenix.json");
    }

    /** Runs a chat command as the player; returns the chat feedback. */
    public static List<String> command(String input) throws CommandSyntaxException {
        List<String> chat = new ArrayList<>();
        // Feedback is gathered through the source's message callback, as plain strings.
        dispatcher.execute(input, new CommandSourceStack(message -> chat.add(message.getString())));
        return chat;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, so about 5 s in all; the check after the loop lets a
        // condition that turned true during the last sleep pass.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order lists children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }
}
