/*
 * Checks how Settings.init() turns the ini text written to data/settings.ini into typed fields on
 * the Settings singleton, and how UnearthListener.create() reacts when that read fails. Each test
 * builds a fresh desktop fixture before it runs and closes it afterwards, so settings written in
 * one test do not carry into the next.
 */
package unearth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** data/settings.ini, read by Settings.init() through SettingsReader. */
public class SettingsTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void keysInAnySectionSetTheFieldsOfEachType() throws Exception {
        // Section names are not checked. The keys sit under [game] and [engine] here and still
        // land on the same Settings fields.
        fixture.internal("data/settings.ini", "[game]\nskipIntro=TRUE\nenableMusic=yes\n"
                + "startRoom=level02-room03\n[engine]\nmaxFps=30\nlogLevel=debug\n");

        Settings.init();

        Settings s = Settings.inst();
        assertTrue(s.skipIntro);
        assertFalse(s.enableMusic); // anything but "true" is false
        assertEquals("level02-room03", s.startRoom);
        assertEquals(30, s.maxFps);
        // logLevel holds a single char, and the test expects the first letter of "debug".
        assertEquals('d', s.logLevel);
        assertTrue(s.enableSound); // keys not given keep their defaults
    }

    @Test
    public void noFileGivesTheDefaults() throws Exception {
        // No settings file is written here, so every field keeps its default value.
        Settings.init();

        Settings s = Settings.inst();
        assertFalse(s.skipIntro);
        assertEquals("level01-room01", s.startRoom);
        assertEquals(10000, s.maxFps);
        assertTrue(s.enableGamepad);
    }

    @Test
    public void anUnknownKeyStopsTheStart() throws Exception {
        fixture.internal("data/settings.ini", "[game]\nskipIntro=true\nspeed=3\n");

        // speed is not a known key, so init throws UnearthException. create() then exits through
        // Gdx.app and never builds a screen controller.
        assertThrows(UnearthException.class, Settings::init);

        new UnearthListener().create();
        verify(Gdx.app).exit();
        assertNull(Game.getInst().getScreenController());
    }
}
