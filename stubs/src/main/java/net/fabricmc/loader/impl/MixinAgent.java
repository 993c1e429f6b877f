package net.fabricmc.loader.impl;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the Fabric Loader's class loading: a Java agent that loads the real Mixin library,
 * adds the mixin configs of every mod on the class path and applies them to game and optional-mod
 * classes as they load. A mixin that fails to apply ends the process, as it crashes the game.
 */
public final class MixinAgent {
    /** Packages whose classes mixins may target: the game's and the optional mods'. */
    private static final String[] TARGETS = {
            "net/minecraft/", "com/mojang/",
            "org/tastytrash/", "strm/", "com/blackgear/", "com/kompot/", "net/mcreator/", "dev/tr7zw/", "net/irisshaders/"
    };

    private MixinAgent() {}

    public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (ModList.Mod mod : ModList.mods()) {
            for (String config : mod.mixins()) Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Only new classes under TARGETS are transformed in this stub, never redefined
                // ones, while Fabric's Knot loader hands every class it loads to Mixin.
                if (name == null || redefined != null || !targeted(name)) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable failure) {
                    // The JVM would load the untransformed class and carry on, so the failure is
                    // made fatal here.
                    System.err.println("Mixin could not be applied to " + name);
                    failure.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }

    private static boolean targeted(String name) {
        for (String prefix : TARGETS) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }
}
