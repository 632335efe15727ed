// Stand-in for Minecraft's ResourceManager: finds pack files, here the classpath's assets/ or data/ folders.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public final class ResourceManager {
    private final String root;
    private final ClassLoader loader;

    public ResourceManager(PackType type, ClassLoader loader) {
        this.root = type.getDirectory();
        this.loader = loader;
    }

    /** The file at {@code <root>/<namespace>/<path>}, if any. */
    public Optional<Resource> getResource(Identifier id) {
        URL url = loader.getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    /** Every file under {@code <root>/<namespace>/<directory>/} whose identifier passes the filter. */
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        // Entries keep the order they were found in here; the game returns its listing sorted by
        // identifier.
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = loader.getResources(root + "/");
            while (roots.hasMoreElements()) {
                URL base = roots.nextElement();
                if ("jar".equals(base.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) base.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            JarEntry entry = entries.nextElement();
                            if (!entry.isDirectory() && entry.getName().startsWith(root + "/")) {
                                add(found, entry.getName().substring(root.length() + 1), directory, filter);
                            }
                        }
                    }
                } else if ("file".equals(base.getProtocol())) {
                    Path basePath = Path.of(base.toURI());
                    try (Stream<Path> files = Files.walk(basePath)) {
                        files.filter(Files::isRegularFile).forEach(file ->
                                add(found, basePath.relativize(file).toString().replace('\\', '/'), directory, filter));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }

    private void add(Map<Identifier, Resource> found, String relative, String directory, Predicate<Identifier> filter) {
        int slash = relative.indexOf('/');
        if (slash <= 0) {
            return;
        }
        String path = relative.substring(slash + 1);
        if (!path.startsWith(directory + "/")) {
            return;
        }
        Identifier id;
        try {
            id = Identifier.fromNamespaceAndPath(relative.substring(0, slash), path);
        } catch (IllegalArgumentException exception) {
            return; // not a valid resource name: the game skips such files
        }
        if (!found.containsKey(id) && filter.test(id)) {
            getResource(id).ifPresent(resource -> found.put(id, resource));
        }
    }
}
