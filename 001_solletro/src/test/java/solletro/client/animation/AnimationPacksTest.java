/*
 * Boots the client in process with five packs selected in options.txt: one in the legacy layout,
 * one in format 2, and three format 2 packs that must be rejected for an unknown top-level key,
 * format_version 3, and a base_pose_retain given as a bare number. Stderr is captured only while
 * the client starts, and the test then asks AnimationLibrary.current() about bindings, handed
 * clips, overlays, retention, one-handed sequence entries and a camera profile. It then checks the
 * load and skip lines, and finally reloads with other options to see the library replaced.
 */
package solletro.client.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solletro.client.TestClient;

class AnimationPacksTest {
    @TempDir
    Path game;

    @Test
    void theClientsResourceReloadLoadsLegacyAndFormatTwoPacksAndSkipsBadOnes() throws Exception {
        // One clip body is reused under every clip name: a single keyframe at time 0 turning
        // right_arm to -90 on x.
        String clip = "{\"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-90, 0, 0]}}}}";
        // The legacy binding is keyed by "sword" and is expected to cover both diamond and iron
        // swords; clips.json adds swing_left beside swing, which the left-handed lookup resolves
        // to.
        TestClient.pack(game, "legacy", "{\"item\": {\"sword\": {\"customAnimation\": [{\"type\": \"use_item\", \"name\": \"swing\", \"locomotion_retain\": 0.3}]}},"
                + " \"emptyHand\": {\"customAnimation\": [{\"type\": \"pose\", \"name\": \"rest\"}]}}",
                "{\"swing\": " + clip + ", \"swing_left\": " + clip + ", \"rest\": " + clip + "}");
        // Format 2 keys items by full id; the bow's hold has a one_handed entry with its own
        // transition_seconds of 0, and cameras.proximity is later looked up as "proximity_camera".
        TestClient.pack(game, "modern", "{\"format_version\": 2, \"items\": {\"minecraft:shield\": {\"animations\": {\"use_item\":"
                + " {\"clip\": \"block\", \"base_pose_retain\": {\"left_arm\": 0.5}, \"overlays\": [{\"clip\": \"grip\"}]}}},"
                + " \"minecraft:bow\": {\"sequence\": {\"behavior\": \"bow\"}, \"animations\": {\"hold\": {\"clip\": \"block\","
                + " \"one_handed\": {\"clip\": \"grip\", \"transition_seconds\": 0}}}}},"
                + " \"cameras\": {\"proximity\": {\"horizontal\": 0.4, \"vertical\": 0.1, \"depth\": 1.5, \"enter_distance\": 2.5}}}",
                "{\"block\": " + clip + ", \"grip\": " + clip + "}");
        TestClient.pack(game, "unknown", "{\"format_version\": 2, \"extra\": {}}", "{}");
        TestClient.pack(game, "version", "{\"format_version\": 3}", "{}");
        // base_pose_retain is the number 2 instead of an object per bone, so this pack is expected
        // to be skipped and the apple to get no binding.
        TestClient.pack(game, "retain", "{\"format_version\": 2, \"items\": {\"minecraft:apple\": {\"animations\": {\"use_item\": {\"clip\": \"block\", \"base_pose_retain\": 2}}}}}", "{}");
        Files.writeString(game.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/legacy\",\"file/modern\",\"file/unknown\",\"file/version\",\"file/retain\"]\n");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // An autoflushing stream makes every line reach the buffer, and the finally block restores
        // stderr even when the start throws.
        System.setErr(new PrintStream(log, true));
        Minecraft minecraft;
        try {
            minecraft = Main.start(game);
        } finally {
            System.setErr(err);
        }

        AnimationLibrary library = AnimationLibrary.current();
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD), shield = new ItemStack(Items.SHIELD);
        assertTrue(library.hasItemBinding(new ItemStack(Items.IRON_SWORD), "use_item"));
        // With the third argument true the sword resolves to swing_left, with false to swing.
        assertEquals("swing_left", library.handedClipFor(sword, "use_item", true, false, 1).clip().name());
        assertEquals("swing", library.handedClipFor(sword, "use_item", false, false, 1).clip().name());
        // 0.0 is only the fallback; 0.3 shows the legacy entry's locomotion_retain was read.
        assertEquals(0.3F, library.numericSetting(sword, "use_item", "locomotion_retain", 0.0F));
        assertEquals("rest", library.handedClipFor(ItemStack.EMPTY, "pose", false, false, 1).clip().name());
        AnimationLibrary.Clip block = library.handedClipFor(shield, "use_item", true, false, 1).clip();
        assertEquals("block", block.name());
        assertEquals("grip", library.overlaysFor(shield, "use_item", true, block).get(0).name());
        // Retention is per bone: left_arm keeps 0.5 as set in the shield's base_pose_retain.
        assertEquals(0.5F, library.basePoseRetention(shield, "use_item").retain("left_arm"));
        // With the other hand not free a sequence phase plays its one-handed entry, with that entry's settings.
        ItemStack bow = new ItemStack(Items.BOW);
        assertEquals("sequence_hold", library.handedAction(bow, "sequence_hold", false));
        assertEquals("sequence_hold_one_handed", library.handedAction(bow, "sequence_hold", true));
        // The fallback 0.12 is not used because the one-handed entry sets 0 itself.
        assertEquals(0.0F, library.numericSetting(bow, "sequence_hold_one_handed", "transition_seconds", 0.12F));
        assertTrue(library.cameraProfile("proximity_camera").isComplete());
        // The pack's 2.5 wins over the fallback 2.2.
        assertEquals(2.5F, library.numericSetting("proximity_camera", "enter_distance", 2.2F));
        assertFalse(library.hasItemBinding(new ItemStack(Items.APPLE), "use_item"));
        String output = log.toString();
        // The counts are the entries of each clips.json: swing, swing_left and rest for legacy;
        // block and grip for modern.
        assertTrue(output.contains("[Punchy Moves] Loaded animation pack file/legacy (3 clips)"), output);
        assertTrue(output.contains("[Punchy Moves] Loaded animation pack file/modern (2 clips)"), output);
        assertTrue(output.contains("Skipped animation pack file/unknown: Compat compat.extra: campo desconhecido"), output);
        // Past the field path only the prefix is checked, so the detail wording is free.
        assertTrue(output.contains("Skipped animation pack file/version: Compat format_version: "), output);
        assertTrue(output.contains("Skipped animation pack file/retain: Compat items.minecraft:apple.animations.use_item.base_pose_retain: "), output);

        // A reload on request reads the packs the options now select.
        minecraft.options.resourcePacks = List.of("file/modern");
        minecraft.reloadResourcePacks();
        assertFalse(AnimationLibrary.current().hasItemBinding(sword, "use_item"));
        assertTrue(AnimationLibrary.current().hasItemBinding(shield, "use_item"));
    }
}
