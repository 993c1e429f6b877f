package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's pack repository: the built-in source {@code vanilla} and one pack
 * {@code file/<folder>} per folder in the resource pack directory, and which of them are selected
 * (bottom first).
 */
public class PackRepository {
    private final Path directory;
    private List<String> available = List.of("vanilla");
    private List<String> selected = List.of("vanilla");

    public PackRepository(Path directory) {
        this.directory = directory;
    }

    /** Lists the packs in the directory again. */
    public void reload() {
        List<String> ids = new ArrayList<>(List.of("vanilla"));
        if (Files.isDirectory(directory)) {
            try (Stream<Path> folders = Files.list(directory)) {
                // Only folders count as packs here, whereas Minecraft also takes zip files and
                // needs a pack.mcmeta in each pack.
                folders.filter(Files::isDirectory).map(folder -> "file/" + folder.getFileName()).sorted().forEach(ids::add);
            } catch (IOException e) {
                throw new IllegalStateException("Could not list " + directory, e);
            }
        }
        available = List.copyOf(ids);
        setSelected(selected);
    }

    public Collection<String> getAvailableIds() {
        return available;
    }

    public Collection<String> getSelectedIds() {
        return selected;
    }

    /** Selects the available packs among the ids, keeping their order; the built-in source is always at the bottom. */
    public void setSelected(Collection<String> ids) {
        List<String> chosen = new ArrayList<>(List.of("vanilla"));
        for (String id : ids) {
            if (available.contains(id) && !chosen.contains(id)) chosen.add(id);
        }
        selected = List.copyOf(chosen);
    }
}
