package com.lanravan;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import host.ExampleHost;

/** Starts the mod once per test run through the example host, under target/test-run. */
public final class TestHost {
    private TestHost() {}

    private static boolean cleaned;

    public static synchronized ExampleHost get() {
        try {
            if (!cleaned) {
                delete(run(""));
                cleaned = true;
            }
            return ExampleHost.start(run(""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    /** A file under the run folder. */
    public static Path run(String path) {
        return Paths.get(System.getProperty("lanravan.testrun", "target/test-run")).toAbsolutePath().resolve(path);
    }

    /** The number of the widget, drawn text or drawn item (by id) with exactly this text in the open screen's listing. */
    public static int find(String text) {
        List<String> lines = get().screen();
        for (String line : lines) {
            if (line.endsWith("\"" + text + "\"") || line.contains("\"" + text + "\" at")
                    || line.contains("] item " + text + " x")) {
                return Integer.parseInt(line.substring(1, line.indexOf(']')));
            }
        }
        throw new AssertionError("no \"" + text + "\" in\n" + String.join("\n", lines));
    }

    public static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }
}
