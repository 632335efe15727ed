// Stand-in for Fabric Loader: the java agent that applies the mods' mixin configs at class load with sponge-mixin.
package net.fabricmc.loader.standin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Only the game's, Fabric API's and the mod's classes are offered to Mixin (internal names). */
    private static final String[] TRANSFORMED = {"net/minecraft/", "com/mojang/", "net/fabricmc/fabric/", "dev/codex/"};

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        // One process is both the client and its integrated server, as in a single-player game.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : Launcher.mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandinMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || !transformed(name)) {
                    return null;
                }
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable failure) {
                    // The JVM would swallow this and load the class unpatched: stop the game (or test run) instead.
                    PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
                    err.println("Mixin failed to transform " + name + "; stopping.");
                    failure.printStackTrace(err);
                    Runtime.getRuntime().halt(70);
                    return null;
                }
            }
        });
    }

    /**
     * Classes of other mods are passed over, so mixins aimed at them do not apply, unlike under
     * Fabric Loader.
     */
    private static boolean transformed(String name) {
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
