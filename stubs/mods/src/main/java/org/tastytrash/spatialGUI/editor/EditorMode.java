/*
 * Always false here.
 */
package org.tastytrash.spatialGUI.editor;

/** Stand-in for Spatial GUI's layout editor, which the stand-in does not have: it never previews. */
public final class EditorMode {
    private EditorMode() {}

    public static boolean previewing() {
        return false;
    }
}
