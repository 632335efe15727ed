/*
 * Builds a temporary resource pack holding broken and partial mesh and animation files, puts it
 * first on the context class loader, and reloads client resources. It then checks which meshes and
 * clips loaded, and that the ak47 falls back to its item-model parts. The finally block restores
 * the game's loader and reloads again. The last assertion confirms that the bundled ak47 mesh and
 * clip are back, so later tests see the normal assets.
 */
package dev.codex.tacticalarsenal.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.tacticalarsenal.TestGame;
import dev.codex.tacticalarsenal.client.animation.GunReloadAnimationLibrary;
import dev.codex.tacticalarsenal.client.animation.KnifeAnimationLibrary;
import dev.codex.tacticalarsenal.client.render.Cs2MeshManager;
import dev.codex.tacticalarsenal.registry.ModItems;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceLoaderTest {
    /**
     * Prefix that both bundled and write put before each relative asset path.
     */
    private static final String ASSETS = "assets/tactical_arsenal/";

    @Test
    void brokenMeshAndClipFilesAreSkippedAndTheRestLoads(@TempDir Path pack) throws IOException {
        Minecraft mc = TestGame.client();
        // The bundled ak47 mesh bytes serve as a known-good mesh for the copies below.
        byte[] ak47 = bundled("cs2_meshes/ak47.tam");
        byte[] badMagic = ak47.clone();
        // Changing the fourth byte of the header makes the loader reject this copy, so
        // hasMesh("ak47") turns false.
        badMagic[3] = '3';
        write(pack, "cs2_meshes/ak47.tam", badMagic);
        // A body section of four vertices is not whole triangles.
        write(pack, "cs2_meshes/knife.tam", ByteBuffer.allocate(16 + 4 * 32).putInt(0x54414D32).putInt(4).array());
        // A good mesh loads only next to its texture.
        write(pack, "cs2_meshes/nova.tam", ak47);
        // The Nova gets a texture file, even an empty one, so its copy of the good mesh loads. The
        // Negev below gets no texture and is skipped.
        write(pack, "textures/cs2/nova.png", new byte[0]);
        write(pack, "cs2_meshes/negev.tam", ak47);
        // An 8-byte reload-clip file made of two ints with nothing after them; with it in place,
        // the ak47 reload clip is absent.
        write(pack, "cs2_animations/gun_reload_animations.tgr", ByteBuffer.allocate(8).putInt(0x54475231).putInt(200).array());
        // An eight-byte knife-clip file, after which knife_attack1 is not loaded.
        write(pack, "cs2_animations/knife_animations.tka", "TKA1\0\0\0\1".getBytes());

        ClassLoader game = Thread.currentThread().getContextClassLoader();
        // A pack-first loader: its own findResource is tried before the parent. Pack files
        // therefore shadow bundled files at the same path, while paths the pack lacks still come
        // from the game.
        try (URLClassLoader packFirst = new URLClassLoader(new URL[] {pack.toUri().toURL()}, game) {
            @Override
            public URL getResource(String name) {
                URL own = findResource(name);
                return own != null ? own : super.getResource(name);
            }
        }) {
            // Set before the reload so that the reload finds the pack's files.
            Thread.currentThread().setContextClassLoader(packFirst);
            mc.reloadResources();

            assertFalse(Cs2MeshManager.hasMesh("ak47"));
            assertFalse(Cs2MeshManager.hasMesh("knife"));
            assertFalse(Cs2MeshManager.hasMesh("negev"));
            assertTrue(Cs2MeshManager.hasMesh("nova"));
            // The Elite has no file in the pack, so its bundled mesh still loads; the broken files
            // do not stop the rest from loading.
            assertTrue(Cs2MeshManager.hasMesh("elite"));
            assertFalse(GunReloadAnimationLibrary.hasClip("ak47"));
            assertFalse(KnifeAnimationLibrary.hasClip("knife_attack1"));
            // Without its mesh the ak47 is drawn from its item-model parts.
            TestGame.join();
            TestGame.hold(mc, ModItems.byId("ak47"));
            assertTrue(TestGame.frame(mc).hand().submits().stream()
                .anyMatch(submit -> submit.name().equals("tactical_arsenal:ak47_magazine")));
        } finally {
            TestGame.leave(mc);
            Thread.currentThread().setContextClassLoader(game);
            // Reloading with the game's loader brings the bundled assets back for later tests.
            mc.reloadResources();
        }
        assertTrue(Cs2MeshManager.hasMesh("ak47") && GunReloadAnimationLibrary.hasClip("ak47"));
    }

    private static byte[] bundled(String path) throws IOException {
        try (InputStream in = ResourceLoaderTest.class.getClassLoader().getResourceAsStream(ASSETS + path)) {
            // Read through this test class's loader; if the path is missing, the stream is null
            // and the read throws.
            return in.readAllBytes();
        }
    }

    private static void write(Path pack, String path, byte[] bytes) throws IOException {
        Path file = pack.resolve(ASSETS + path);
        // Creates the asset folders under the pack directory before the file is written.
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }
}
