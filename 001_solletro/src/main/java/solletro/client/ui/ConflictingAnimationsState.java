/*
 * On each resource reload, checks the enabled packs for each known project's marker file and keeps
 * the set of projects found. found() returns that set until the next reload. Before the first
 * reload it is the empty Set.of().
 */
package solletro.client.ui;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** The animation resources among the enabled resource packs that conflict with the mod's own, found on each resource load. */
public final class ConflictingAnimationsState {
    /** A project whose resources animate the player too, known by a file its packs carry. */
    public enum Project {
        /** A resource pack that animates the player model as a custom entity model. */
        FA_PLAYER("Fresh Animations: Player", ResourceLocation.withDefaultNamespace("optifine/cem/player.jem"));

        private final String title;
        /**
         * The resource whose presence in any enabled pack marks the project as present.
         */
        private final ResourceLocation marker;

        Project(String title, ResourceLocation marker) {
            this.title = title;
            this.marker = marker;
        }

        public String title() {
            return title;
        }
    }

    private static Set<Project> found = Set.of();

    private ConflictingAnimationsState() {}

    /** Looks again, after resources load, for the projects whose file one of the enabled packs carries. */
    public static void reload(ResourceManager resources) {
        Set<Project> projects = EnumSet.noneOf(Project.class);
        for (Project project : Project.values()) {
            // Presence in any one enabled pack counts; which pack carries the file is not kept.
            if (resources.getResource(project.marker).isPresent()) projects.add(project);
        }
        // The set is filled completely and then replaced whole, never cleared and refilled in
        // place.
        found = projects;
    }

    /** The conflicting projects the last resource load found. */
    public static Set<Project> found() {
        return found;
    }
}
