/*
 * One shared instance whose flag stays false until set.
 */
package net.irisshaders.iris.api.v0;

/**
 * Stand-in for the Iris shader mod's public API: whether a shader pack is drawing its shadow
 * pass. There are no shader packs here, so a run sets it around the frames it wants drawn so.
 */
public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isRenderingShadowPass() {
        return shadowPass;
    }

    public void setRenderingShadowPass(boolean shadowPass) {
        this.shadowPass = shadowPass;
    }
}
