package unearth;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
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

    /**
     * As created, but with no Game instance yet (UnearthListener.create() makes and creates it),
     * fonts measuring text as 0x0, batches with a projection matrix, and Gdx.app / graphics /
     * input mocked. The app type is Applet, for which gdx-controllers picks its
     * ControllerManagerStub (Desktop would load native code).
     */
    public static GameFixture desktop() throws Exception {
        GameFixture f = created();
        f.fonts = mockConstruction(BitmapFont.class, (font, c) -> {
            when(font.getBounds(any(CharSequence.class))).thenReturn(new BitmapFont.TextBounds());
            when(font.drawMultiLine(any(), any(), anyFloat(), anyFloat())).thenReturn(new BitmapFont.TextBounds());
        });
        f.batches.close();
        f.batches = mockConstruction(SpriteBatch.class,
                (b, c) -> when(b.getProjectionMatrix()).thenReturn(new com.badlogic.gdx.math.Matrix4()));
        setStatic(Game.class, "instance", null);
        Gdx.app = mock(com.badlogic.gdx.Application.class);
        when(Gdx.app.getType()).thenReturn(com.badlogic.gdx.Application.ApplicationType.Applet);
        Gdx.graphics = mock(com.badlogic.gdx.Graphics.class);
        Gdx.input = mock(com.badlogic.gdx.Input.class);
        return f;
    }

    /** The program's listener, once play() has run. */
    public UnearthListener listener;

    /**
     * From desktop(): the program as Unearth.main runs it, with skipIntro=true unless a
     * settings.ini was written: UnearthListener created and sized 1280x720, frames rendered until
     * the Load screen has started the game and the Game screen runs it.
     */
    public void play() throws Exception {
        if (!new File(root, "internal/data/settings.ini").exists()) {
            internal("data/settings.ini", "[settings]\nskipIntro=true\n");
        }
        when(Gdx.audio.newSound(any(FileHandle.class))).thenAnswer(call -> mock(Sound.class));
        listener = new UnearthListener();
        listener.create();
        listener.resize(1280, 720);
        frames(4, 0f); // Load drawn, game started, Game screen shown, LevelLoaded frame
    }

    /**
     * Renders n frames of delta seconds as the desktop loop does, each one after the Game
     * screen's 500 ms show delay (Game.setShowTime) is over. The error screen fails the test.
     */
    public void frames(int n, float delta) throws Exception {
        when(Gdx.graphics.getDeltaTime()).thenReturn(delta);
        Field showTime = Game.class.getDeclaredField("showTime");
        showTime.setAccessible(true);
        for (int i = 0; i < n; i++) {
            showTime.setLong(Game.getInst(), 0L);
            listener.render();
            if (Game.getInst().getScreenController().active() instanceof unearth.screens.ErrorScreen) {
                throw new AssertionError("the error screen is shown, see the log");
            }
        }
    }

    /** A 10x10 room file: type-1 floor at grid y 50, player spawn centred at 5,51,5, then the elements. */
    public void room(String room, String elements) throws IOException {
        StringBuilder blocks = new StringBuilder("<blocks>");
        for (int x = 0; x < 10; x++) {
            for (int z = 0; z < 10; z++) {
                blocks.append("<block pos=\"").append(x).append(",50,").append(z).append("\" type=\"1\"/>");
            }
        }
        internal("data/levels/" + room.split("-")[0] + "/" + room + ".xml", "<level><room size=\"10,10\"/>"
                + "<player pos=\"5,51,5\" align=\"Center\"/>" + elements + blocks + "</blocks></level>");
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

    /** Puts the project's own file at path, such as the shipped sprite templates, in place. */
    public void shipped(String path) throws IOException {
        internal(path, new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Override
    public void close() throws Exception {
        if (listener != null && Game.getInst().getRoom() != null) {
            Game.getRoomState().getGrid().clearBlocks(); // the block array is shared by every grid
        }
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
