package unearth;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.stream.Stream;

import org.mockito.MockedConstruction;

/**
 * Test support, loading no native library: fresh Game and Settings singletons, GL and audio mocks,
 * Texture / Mesh / SpriteBatch constructions mocked, and internal and local files rooted in a
 * temporary folder (so no real save.xml or data/ is touched).
 */
public final class GameFixture implements AutoCloseable {

    public final File root;
    public MockedConstruction<Mesh> meshes;
    private MockedConstruction<Texture> textures;
    private MockedConstruction<SpriteBatch> batches;
    private MockedConstruction<BitmapFont> fonts;

    private GameFixture() throws Exception {
        root = java.nio.file.Files.createTempDirectory("nub-test").toFile();
        setStatic(Game.class, "instance", null);
        setStatic(Settings.class, "settings", new Settings()); // the defaults, as with no settings.ini
        Gdx.files = new RootedFiles(new File(root, "internal"), new File(root, "local"));
        Gdx.gl = mock(GLCommon.class);
        Gdx.gl10 = mock(GL10.class);
        Gdx.audio = mock(Audio.class);
        when(Gdx.audio.newMusic(any(FileHandle.class))).thenAnswer(call -> mock(Music.class));
    }

    /** Singletons reset and files rooted, no Game.create(). */
    public static GameFixture bare() throws Exception {
        return new GameFixture();
    }

    /** As bare, with the GL objects mocked and Game.create() run whole. */
    public static GameFixture created() throws Exception {
        GameFixture f = new GameFixture();
        f.textures = mockConstruction(Texture.class, (t, c) -> {
            when(t.getWidth()).thenReturn(256);
            when(t.getHeight()).thenReturn(256);
        });
        f.meshes = mockConstruction(Mesh.class);
        f.batches = mockConstruction(SpriteBatch.class);
        f.internal("data/engine/sprites.xml", "<sprites/>");
        f.internal("data/audio/music/gameplay/track1.mp3", "");
        f.level("level01-room01"); // Settings' start room
        f.createGame();
        return f;
    }

    /** As created, with Game.start() run: the start room loaded, the player in it. */
    public static GameFixture started() throws Exception {
        GameFixture f = created();
        f.fonts = mockConstruction(BitmapFont.class);
        Game.getInst().start();
        return f;
    }

    /** A new Game instance, created, as on a restart of the program. */
    public void createGame() throws Exception {
        setStatic(Game.class, "instance", null);
        Game.getInst().create();
        Field failure = Game.class.getDeclaredField("createException");
        failure.setAccessible(true);
        if (failure.get(Game.getInst()) != null) {
            throw (Exception) failure.get(Game.getInst());
        }
    }

    /** A minimal room file: 10x10, player spawn at grid 5,1,5. */
    public void level(String room) throws IOException {
        String area = room.split("-")[0];
        internal("data/levels/" + area + "/" + room + ".xml",
                "<level><room size=\"10,10\" bottomLeftCorner=\"0,0\"/><player pos=\"5,1,5\"/></level>");
    }

    public void internal(String path, String text) throws IOException {
        File f = new File(root, "internal/" + path);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() throws Exception {
        for (MockedConstruction<?> m : new MockedConstruction<?>[] {textures, meshes, batches, fonts}) {
            if (m != null) {
                m.close();
            }
        }
        setStatic(Game.class, "instance", null);
        setStatic(Settings.class, "settings", null);
        try (Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(root.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** LwjglFiles with internal and local files under two separate folders. */
    private static final class RootedFiles implements Files {
        private final LwjglFiles lwjgl = new LwjglFiles();
        private final File internalRoot;
        private final File localRoot;

        RootedFiles(File internalRoot, File localRoot) {
            this.internalRoot = internalRoot;
            this.localRoot = localRoot;
        }

        @Override
        public FileHandle getFileHandle(String path, FileType type) {
            if (type == FileType.Internal) {
                return lwjgl.absolute(new File(internalRoot, path).getPath());
            }
            if (type == FileType.Local) {
                return lwjgl.absolute(new File(localRoot, path).getPath());
            }
            return lwjgl.getFileHandle(path, type);
        }

        @Override public FileHandle classpath(String path) { return lwjgl.classpath(path); }
        @Override public FileHandle internal(String path) { return getFileHandle(path, FileType.Internal); }
        @Override public FileHandle external(String path) { return lwjgl.external(path); }
        @Override public FileHandle absolute(String path) { return lwjgl.absolute(path); }
        @Override public FileHandle local(String path) { return getFileHandle(path, FileType.Local); }
        @Override public String getExternalStoragePath() { return lwjgl.getExternalStoragePath(); }
        @Override public boolean isExternalStorageAvailable() { return lwjgl.isExternalStorageAvailable(); }
        @Override public String getLocalStoragePath() { return localRoot.getPath() + File.separator; }
        @Override public boolean isLocalStorageAvailable() { return true; }
    }
}
