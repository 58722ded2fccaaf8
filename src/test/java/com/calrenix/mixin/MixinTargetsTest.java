/*
 * Reads the client mixin list from calrenix.mixins.json on the classpath and reads each mixin's
 * class bytes with ASM, skipping method code. It collects, by reflection, the method names
 * declared on every @Mixin target class. Each injector annotation's method value must be one of
 * those names exactly as written.
 */
package com.calrenix.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** The game runs under SRG names and the mod ships no refmap: each target must be named so. */
class MixinTargetsTest {

    @Test
    void everyInjectorNamesAMethodOfItsTarget() throws Exception {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                resource("calrenix.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The mixin config gives a package, and the client array lists class names relative to
        // that package.
        String pkg = config.get("package").getAsString();
        for (JsonElement name : config.getAsJsonArray("client")) {
            ClassNode mixin = new ClassNode();
            // "pkg.Name" becomes "pkg/Name.class" to find the class file. Only annotations and
            // method headers are needed, so code is skipped.
            new ClassReader(resource((pkg + "." + name.getAsString()).replace('.', '/') + ".class"))
                    .accept(mixin, ClassReader.SKIP_CODE);
            // The code reads @Mixin from invisibleAnnotations, which holds class-retention
            // annotations. Its "value" entry is a list of ASM Types, one per target class.
            Set<String> declared = mixin.invisibleAnnotations.stream()
                    .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"))
                    .flatMap(a -> ((List<?>) value(a, "value")).stream())
                    .flatMap(t -> declaredMethods(((Type) t).getClassName()))
                    .collect(Collectors.toSet());
            // An empty set fails the test, whether no target was read or the targets declare no
            // methods.
            assertFalse(declared.isEmpty(), mixin.name);
            for (MethodNode method : mixin.methods) {
                // visibleAnnotations is null when a method has no runtime-visible annotation.
                if (method.visibleAnnotations == null) continue;
                for (AnnotationNode a : method.visibleAnnotations) {
                    // Only annotations from Mixin's injection package are checked here.
                    if (!a.desc.startsWith("Lorg/spongepowered/asm/mixin/injection/")) continue;
                    for (Object target : (List<?>) value(a, "method")) {
                        // A target is compared as a bare name, so it must not carry a descriptor
                        // or owner.
                        assertTrue(declared.contains(target), mixin.name + " -> " + target);
                    }
                }
            }
        }
    }

    private static InputStream resource(String path) {
        return MixinTargetsTest.class.getClassLoader().getResourceAsStream(path);
    }

    private static Object value(AnnotationNode annotation, String key) {
        // ASM stores an annotation's values as one flat list of alternating name and value. For
        // example, in ["value", [T], "remap", false] the value of "value" sits at index 1, just
        // after its name.
        return annotation.values.get(annotation.values.indexOf(key) + 1);
    }

    private static java.util.stream.Stream<String> declaredMethods(String className) {
        try {
            // getDeclaredMethods lists only the class's own methods, not inherited ones. Overloads
            // give repeated names, which the Set collapses.
            return Arrays.stream(Class.forName(className).getDeclaredMethods()).map(Method::getName);
        } catch (ClassNotFoundException e) {
            // A target class that cannot be loaded fails the test, and the failure names that
            // class.
            throw new AssertionError(className, e);
        }
    }
}
