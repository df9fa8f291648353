/*
 * Runs UnearthListener.create() on the desktop fixture with the intro skipped. It checks that
 * create reads the settings, builds the game, makes the load screen active and registers the
 * listener as input processor.
 */
package unearth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.screens.LoadScreen;

/** Desktop start: what Unearth.main's LwjglApplication calls first, UnearthListener.create(). */
public class UnearthListenerTest {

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
    public void createReadsSettingsCreatesTheGameAndShowsLoadWhenTheIntroIsSkipped() throws Exception {
        // The section here is [settings], not [game] or [engine], and the key is still read.
        fixture.internal("data/settings.ini", "[settings]\nskipIntro=true\n");
        UnearthListener listener = new UnearthListener();

        listener.create();

        assertTrue(Settings.inst().skipIntro);
        assertNotNull(Game.getInst().getPlayer()); // Game.create() ran
        assertTrue(Game.getInst().getScreenController().active() instanceof LoadScreen);
        // The listener itself is handed to Gdx.input as the input processor.
        verify(Gdx.input).setInputProcessor(listener);
    }
}
