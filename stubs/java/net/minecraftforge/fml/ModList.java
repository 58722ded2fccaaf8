// Stand-in of Forge 47 (HOST.md): the loaded mods, found from every META-INF/mods.toml on the
// class path; a mod's file is the jar or folder that holds its mods.toml.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public final class ModList {

    private static final Pattern ENTRY = Pattern.compile("^\\s*(modId|displayName)\\s*=\\s*\"([^\"]*)\"");
    private static ModList instance;

    private record ModInfo(String getModId, String getDisplayName) implements IModInfo {}

    private record ModFile(Path getFilePath, List<IModInfo> getMods) implements IModFileInfo, IModFile {
        @Override
        public IModFile getFile() {
            return this;
        }
    }

    private final List<IModFileInfo> files = new ArrayList<>();
    private final List<IModInfo> mods = new ArrayList<>();

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                List<IModInfo> declared = new ArrayList<>();
                boolean inMods = false;
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        // Only a one-line, double-quoted value is read, and a displayName goes to
                        // the mod whose modId came before it; Forge reads full TOML, with any
                        // string form and any key order.
                        if (line.startsWith("[")) inMods = line.trim().equals("[[mods]]");
                        Matcher m = ENTRY.matcher(line);
                        if (!inMods || !m.find()) continue;
                        if (m.group(1).equals("modId")) {
                            declared.add(new ModInfo(m.group(2), m.group(2)));
                        } else if (!declared.isEmpty()) {
                            IModInfo last = declared.remove(declared.size() - 1);
                            declared.add(new ModInfo(last.getModId(), m.group(2)));
                        }
                    }
                }
                files.add(new ModFile(fileOf(url), List.copyOf(declared)));
                // A modId found in two mods.toml files is listed twice, and getModContainerById
                // returns the first; Forge refuses to load duplicate mods.
                mods.addAll(declared);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path fileOf(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            }
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public List<IModFileInfo> getModFiles() {
        return files;
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst().map(ModContainer::new);
    }
}
