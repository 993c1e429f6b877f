package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;

/** Stand-in for Minecraft's renderer factory, here only the holder of the context renderers are built with. */
public interface EntityRendererProvider {
    /** What a renderer needs when it is built: the dispatcher and the model set to bake its layers from. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final EntityModelSet modelSet;

        public Context(EntityRenderDispatcher entityRenderDispatcher, EntityModelSet modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.modelSet = modelSet;
        }

        /**
         * Asks the dispatcher at each call, where Minecraft's context holds the item-in-hand
         * renderer it was built with.
         */
        public ItemInHandRenderer getItemInHandRenderer() {
            return entityRenderDispatcher.getItemInHandRenderer();
        }

        public ModelPart bakeLayer(ModelLayerLocation location) {
            return modelSet.bakeLayer(location);
        }
    }
}
