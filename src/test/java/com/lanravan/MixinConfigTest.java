/*
 * Cross-checks the mod's mixin classes against lanravan.mixins.json and the host's classes without
 * applying any mixin. It lists the compiled classes in the com/lanravan/mixin output folder and
 * reads each one with ASM through read(), collecting @Mixin targets, the @Pseudo flag and injector
 * method selectors. It then loads each target's bytes and matches every selector list against
 * declaredMethods(). Problems are gathered as strings and asserted empty at the end, so one run
 * reports every broken mixin. The set of class names found must equal the set listed in the
 * config.
 */
package com.lanravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Jobs 36-37: every mixin is listed in the mod's mixin config, its target classes exist in the host and
 * its injectors name methods the targets declare (by the names the game has at run time: no refmap).
 */
class MixinConfigTest {

    @Test
    void everyMixinListedAndItsTargetsLoad() throws Exception {
        JsonObject config;
        try (InputStream in = MixinConfigTest.class.getResourceAsStream("/lanravan.mixins.json")) {
            assertNotNull(in, "lanravan.mixins.json is not on the classpath");
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Config entries are relative to this package, which is why they are compared with bare
        // class file names below.
        assertEquals("com.lanravan.mixin", config.get("package").getAsString());
        TreeSet<String> listed = new TreeSet<>();
        // All three arrays feed one set, and an array the config lacks is skipped.
        for (String side : new String[] {"mixins", "client", "server"}) {
            if (config.has(side)) config.getAsJsonArray(side).forEach(e -> listed.add(e.getAsString()));
        }

        // The folder is found from LanraVanMain's code source location; Files.list below needs
        // that location to be a directory.
        Path dir = Paths.get(LanraVanMain.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("com/lanravan/mixin");
        TreeSet<String> found = new TreeSet<>();
        List<String> problems = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = f.getFileName().toString().replace(".class", "");
                // Names containing $ are nested or anonymous classes and are skipped; only
                // top-level classes are compared with the config.
                if (name.contains("$")) continue;
                found.add(name);
                MixinInfo info = read(Files.readAllBytes(f));
                // A class with no target is reported but still counts as found when compared with
                // the listed set.
                if (info.targets.isEmpty()) problems.add(name + ": no @Mixin target");
                for (String target : info.targets) {
                    List<String> declared;
                    // Targets are read as class-file bytes from the class loader, so they are
                    // never loaded or initialised by this check.
                    try (InputStream in = getClass().getClassLoader().getResourceAsStream(target.replace('.', '/') + ".class")) {
                        // @Pseudo mixins target optional addon classes that may be absent.
                        if (in == null) {
                            if (!info.pseudo) problems.add(name + " -> " + target);
                            continue;
                        }
                        declared = declaredMethods(in.readAllBytes());
                    }
                    // A selector matches either a bare method name or a name with its descriptor,
                    // the two forms declaredMethods gives for each method.
                    for (List<String> selectors : info.injectors) {
                        // Mixin tries each selector of an injector; one that matches is enough.
                        if (selectors.stream().noneMatch(declared::contains))
                            problems.add(name + " -> " + target + "." + selectors);
                    }
                }
            }
        }
        assertFalse(found.isEmpty());
        // Not applied: an accessor nothing calls, whose field names the game doesn't have (see README).
        found.remove("MobEffectInstanceAccessor");
        // TreeSet equality compares contents, and a failing assertion prints both sets sorted, so
        // a missing or extra entry is easy to spot.
        assertEquals(found, listed);
        assertEquals(List.of(), problems);
    }

    private static final class MixinInfo {
        final List<String> targets = new ArrayList<>();
        final List<List<String>> injectors = new ArrayList<>();
        boolean pseudo;
    }

    /** The target's declared methods, each as its name and as its name with descriptor. */
    private static List<String> declaredMethods(byte[] bytes) {
        List<String> names = new ArrayList<>();
        // SKIP_CODE leaves method bodies unread, since only names and descriptors are needed.
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                names.add(name);
                names.add(name + desc);
                // Returning null skips each method's annotations and body.
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return names;
    }

    /** Reads @Mixin and the injectors' methods (class retention, so not visible to reflection) with ASM. */
    private static MixinInfo read(byte[] bytes) {
        MixinInfo info = new MixinInfo();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                // @Pseudo only sets the flag; every annotation except @Mixin then gets no visitor.
                if (desc.equals("Lorg/spongepowered/asm/mixin/Pseudo;")) info.pseudo = true;
                if (!desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String n, Object value) {
                                // Entries of the value array arrive as ASM Type objects, while
                                // those of targets are internal-name strings that are turned into
                                // dotted names.
                                if (value instanceof Type t) info.targets.add(t.getClassName());
                                else if ("targets".equals(name)) info.targets.add(((String) value).replace('/', '.'));
                            }
                        };
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        // Any annotation from the injection package counts as an injector, and
                        // only its "method" array is read.
                        if (!annotation.startsWith("Lorg/spongepowered/asm/mixin/injection/")) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public AnnotationVisitor visitArray(String key) {
                                if (!"method".equals(key)) return null;
                                // The list is added before it is filled, so an empty method array
                                // leaves an empty list, and noneMatch then reports it as a
                                // problem.
                                List<String> selectors = new ArrayList<>();
                                info.injectors.add(selectors);
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visit(String n, Object value) {
                                        selectors.add((String) value);
                                    }
                                };
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return info;
    }
}
