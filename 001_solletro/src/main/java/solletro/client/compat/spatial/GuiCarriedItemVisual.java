package solletro.client.compat.spatial;

import net.minecraft.world.item.ItemStack;

/** Holds an incoming held item on the receiver until its hand reaches the animating panel. */
public final class GuiCarriedItemVisual {
    private Object owner;
    private ItemStack stack = ItemStack.EMPTY;
    private long contactAt;

    public void waitForContact(Object menu, long visualHitNanos) {
        if (owner != menu) {
            clear();
            owner = menu;
        }
        contactAt = visualHitNanos;
    }

    public ItemStack update(Object menu, ItemStack authoritative) {
        // Long.MAX_VALUE is never below contactAt, so this form never hides the item and only
        // follows the authoritative stack.
        return update(menu, authoritative, Long.MAX_VALUE);
    }

    /** Before contact, hides a carried item that differs from the one shown; otherwise follows the authoritative stack. */
    public ItemStack update(Object menu, ItemStack authoritative, long nowNanos) {
        if (owner != menu) {
            clear();
            owner = menu;
        }
        // Only a change of item or components is hidden before contact; a count change on the same
        // item passes through. The slot stays empty until contact.
        if (nowNanos < contactAt && !authoritative.isEmpty()
                && (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, authoritative))) {
            stack = ItemStack.EMPTY;
            return stack;
        }
        if (owner != menu || !ItemStack.matches(stack, authoritative)) {
            owner = menu;
            stack = authoritative.copy();
        }
        return stack;
    }

    public void clear() {
        owner = null;
        stack = ItemStack.EMPTY;
        contactAt = 0L;
    }
}
