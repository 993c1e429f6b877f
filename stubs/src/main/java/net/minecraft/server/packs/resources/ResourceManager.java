package net.minecraft.server.packs.resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's resource manager: {@code assets/<namespace>/<path>} looked up in the
 * game's and the mods' assets on the class path (the built-in source, "vanilla"), then in the
 * selected folder packs (source "file/<folder name>"), bottom first. The top source wins.
 */
public class ResourceManager implements ResourceProvider {
    /** The selected folder packs, bottom first. */
    protected List<Path> packs = List.of();

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    /** Every source's copy of the file, bottom source first. */
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> found = new ArrayList<>();
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        if (ClassLoader.getSystemResource(path) != null) {
            found.add(new Resource("vanilla", () -> ClassLoader.getSystemResourceAsStream(path)));
        }
        for (Path pack : packs) {
            Path file = pack.resolve(path);
            if (Files.isRegularFile(file)) found.add(new Resource("file/" + pack.getFileName(), () -> Files.newInputStream(file)));
        }
        return found;
    }
}
