/*
 * Checks how Log filters messages and writes to a file, as settings.ini configures it. Each case
 * writes settings.ini into the fixture's temporary internal folder and reloads Settings. It then
 * observes Log in one of two ways: through a mock logger that counts the calls reaching it, or
 * through the unearth.log file that UnearthListener.create writes when logToFile is true.
 */
package unearth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Log's level from the logLevel setting, and logToFile=true. */
public class LogTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
    }

    @After
    public void tearDown() throws Exception {
        // Puts back a StandardLogger, so the mock or file logger a test set on the static Log does
        // not carry into later tests.
        Log.setLogger(new StandardLogger());
        fixture.close();
    }

    /** How many of an error, a warning, an info, a debug and a verbose message are logged. */
    private int logged(String settings) throws Exception {
        fixture.internal("data/settings.ini", settings);
        // Settings.init reads data/settings.ini through Gdx.files, which the fixture roots in its
        // temporary folder, so each call picks up the text just written.
        Settings.init();
        UnearthLogger logger = mock(UnearthLogger.class);
        Log.setLogger(logger);
        Log.e("e");
        Log.w("w");
        Log.i("i");
        Log.d("d");
        Log.v("v");
        // Every call on the mock is counted. At level info, for example, e, w and i reach it and d
        // and v do not, giving 3.
        return mockingDetails(logger).getInvocations().size();
    }

    @Test
    public void theFirstLetterOfLogLevelSetsTheLevelAndInfoIsTheDefault() throws Exception {
        assertEquals(1, logged("[log]\nlogLevel=error\n"));
        assertEquals(2, logged("[log]\nlogLevel=warning\n"));
        assertEquals(3, logged("[log]\nlogLevel=info\n"));
        assertEquals(4, logged("[log]\nlogLevel=debug\n"));
        assertEquals(5, logged("[log]\nlogLevel=verbose\n"));
        // With no logLevel key at all, the default level, info, lets three of the five messages
        // through.
        assertEquals(3, logged("[log]\nmaxFps=60\n"));
    }

    @Test
    public void logToFileWritesUnearthLogInTheWorkingDirectory() throws Exception {
        File file = new File("unearth.log"); // FileLogger's path, relative to the working directory
        // The file may already hold output from earlier runs. So only the bytes after its old
        // length are searched, and the finally block cuts it back to that length or deletes it.
        boolean existed = file.exists();
        long before = existed ? file.length() : 0;
        fixture.internal("data/settings.ini", "[log]\nlogToFile=true\nlogLevel=d\n");
        try {
            new UnearthListener().create();

            byte[] all = Files.readAllBytes(file.toPath());
            String written = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
            // Both lines are at debug level or above, and logLevel=d admits them, so each must
            // appear among the newly written bytes.
            assertTrue(written, written.contains("d: listner: create\n"));
            assertTrue(written, written.contains("i: creating environment\n"));
        } finally {
            Log.setLogger(new StandardLogger());
            if (existed) {
                try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                    f.setLength(before);
                }
            } else {
                file.delete();
            }
        }
    }
}
