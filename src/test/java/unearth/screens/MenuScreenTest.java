/*
 * Shows the menu the way the splash screen asks for it, then presses keys through UnearthListener
 * and records each ChangeScreen raised from then on. The menu's background and items depend on
 * whether a save exists: menu1 without one and menu2 with one.
 */
package unearth.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.UnearthListener;
import unearth.events.EventHandler;
import unearth.events.EventType;
import unearth.events.args.ChangeScreenArgs;
import unearth.state.StateReader;
import unearth.state.StateWriter;

public class MenuScreenTest {

    private GameFixture fixture;
    private UnearthListener listener;
    /**
     * Screens chosen from the menu, in order. Only events raised after showMenu registers are
     * recorded.
     */
    private final List<ScreenType> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        listener = new UnearthListener();
        listener.create(); // the Splash screen
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    /** Shows the menu as the Splash screen does, and records the screens chosen from it. */
    private Screen showMenu() {
        ScreenController screens = Game.getInst().getScreenController();
        screens.events().raise(EventType.ChangeScreen, new ChangeScreenArgs(ScreenType.Menu));
        listener.render();
        // Registered after the render, so the change to the menu itself is not recorded.
        screens.events().register(this, EventType.ChangeScreen, new EventHandler<ChangeScreenArgs>() {
            @Override
            public void handle(ChangeScreenArgs e) {
                chosen.add(e.type);
            }
        });
        assertTrue(screens.active() instanceof MenuScreen);
        return screens.active();
    }

    /**
     * Each key is pressed and released before the next one.
     */
    private void press(int... keys) {
        for (int key : keys) {
            listener.keyDown(key);
            listener.keyUp(key);
        }
    }

    /**
     * Passes if the menu's batch drew the named texture at least once, at any position and size.
     */
    private static void assertBackground(Screen menu, String image) {
        verify(menu.sb()).draw(same(Game.getInst().getTextures().get(image)),
                anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());
    }

    @Test
    public void withoutASaveTheKeysChooseStartHelpCreditsAndExitSkippingNewGame() {
        // Without a save the first item is Start.
        assertBackground(showMenu(), "screens/menu1");

        press(Keys.ENTER);
        // Each DOWN moves one item on: Help, then Credits.
        press(Keys.DOWN, Keys.ENTER);
        press(Keys.DOWN, Keys.ENTER);
        verify(Gdx.app, never()).exit();
        // Exit calls Gdx.app.exit() but raises no screen change, so only four screens are
        // recorded.
        press(Keys.DOWN, Keys.ENTER);
        verify(Gdx.app).exit();
        press(Keys.UP, Keys.UP, Keys.UP, Keys.ENTER); // Exit -> Credits -> Help -> Start

        assertEquals(List.of(ScreenType.Load, ScreenType.Help, ScreenType.Credits, ScreenType.Load), chosen);
    }

    @Test
    public void withASaveContinueKeepsItAndNewGameErasesItBeforeLoading() throws Exception {
        new StateWriter().write(false);
        assertBackground(showMenu(), "screens/menu2");

        press(Keys.ENTER);
        // Continue keeps the save.
        assertTrue(new StateReader().hasSaveFile());
        press(Keys.DOWN, Keys.ENTER);

        // New Game, the second item, erases the save before asking for Load.
        assertFalse(new StateReader().hasSaveFile());
        assertEquals(List.of(ScreenType.Load, ScreenType.Load), chosen);
    }
}
