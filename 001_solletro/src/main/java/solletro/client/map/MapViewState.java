/*
 * Tells whether a held stack is a filled map, for the map view's checks.
 */
package solletro.client.map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** What the map view needs to know about a held stack. */
public final class MapViewState {
    private MapViewState() {}

    public static boolean isFilledMap(ItemStack stack) {
        return stack.is(Items.FILLED_MAP);
    }
}
