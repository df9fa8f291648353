/*
 * Starts UnearthListener with the default settings and renders once, so the splash screen is
 * active. Tests then check that a gamepad button moves on to the menu and that escape exits.
 */
package unearth.screens;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.UnearthListener;

/** The first screen UnearthListener.create() shows with the default settings. */
public class SplashScreenTest {

    private GameFixture fixture;
    private UnearthListener listener;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        listener = new UnearthListener();
        listener.create();
        listener.render();
        assertTrue(active() instanceof SplashScreen);
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    private static Screen active() {
        return Game.getInst().getScreenController().active();
    }

    @Test
    public void anyGamepadButtonShowsTheMenu() {
        Controller pad = mock(Controller.class);
        when(pad.getName()).thenReturn("Xbox 360 Controller");

        // Button 5 has no game action, yet it still leaves the splash.
        listener.buttonDown(pad, 5); // a button with no game action
        listener.render();

        assertTrue(active() instanceof MenuScreen);
    }

    @Test
    public void escapeExits() {
        // A key other than escape does not exit.
        listener.keyDown(Keys.A);
        verify(Gdx.app, never()).exit();

        listener.keyDown(Keys.ESCAPE);

        verify(Gdx.app).exit();
    }
}
