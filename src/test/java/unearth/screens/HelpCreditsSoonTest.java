/*
 * Takes the help, credits and soon screens through UnearthListener as the desktop loop does: a
 * screen change is raised, and one render applies it. The credits test also replaces FreeType font
 * generation with a mock font whose drawMultiLine reports a fixed height, so the scroll can be
 * traced in pixels.
 */
package unearth.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.luaj.vm2.LuaValue;
import org.mockito.MockedConstruction;

import unearth.Game;
import unearth.GameFixture;
import unearth.UnearthListener;
import unearth.events.EventType;
import unearth.events.args.ChangeScreenArgs;
import unearth.scripting.ScriptEvents;

public class HelpCreditsSoonTest {

    private GameFixture fixture;
    private UnearthListener listener;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        // Each test calls create() itself, so files can be set up before it runs.
        listener = new UnearthListener();
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    private static Screen active() {
        return Game.getInst().getScreenController().active();
    }

    /**
     * Raises ChangeScreen on the screen controller's event bus, then renders once so the new
     * screen becomes active and draws.
     */
    private void show(ScreenType type) {
        Game.getInst().getScreenController().events().raise(EventType.ChangeScreen, new ChangeScreenArgs(type));
        listener.render();
    }

    @Test
    public void helpShowsItsImageUntilABackKey() {
        listener.create();
        show(ScreenType.Help);
        // The help texture must be drawn by the active screen's sprite batch.
        verify(active().sb()).draw(same(Game.getInst().getTextures().get("screens/help")),
                anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());

        // ENTER is not a back key, so help stays up.
        listener.keyDown(Keys.ENTER);
        listener.render();
        assertTrue(active() instanceof HelpScreen);
        listener.keyDown(Keys.ESCAPE);
        listener.render();

        assertTrue(active() instanceof MenuScreen);
    }

    @Test
    public void creditsScrollTheCreditsTextInVisitorUntilItLeavesTheTopThenShowTheMenu() throws Exception {
        fixture.internal("data/text/credits.txt", "Nub\nby us");
        BitmapFont font = mock(BitmapFont.class);
        BitmapFont.TextBounds bounds = new BitmapFont.TextBounds();
        // Height of the text block as reported to the screen: 100 px.
        bounds.height = 100;
        when(font.drawMultiLine(any(), any(), anyFloat(), anyFloat())).thenReturn(bounds);
        List<Object> fontFiles = new ArrayList<>();
        // Each FreeTypeFontGenerator built records its font file and returns the mock font.
        try (MockedConstruction<FreeTypeFontGenerator> generators = mockConstruction(FreeTypeFontGenerator.class,
                (g, c) -> {
                    fontFiles.add(c.arguments().get(0));
                    when(g.generateFont(anyInt())).thenReturn(font);
                })) {
            listener.create();
            listener.resize(1280, 720);
            // At 10 s a frame and 400 px a frame, the scroll speed is 40 px per second.
            when(Gdx.graphics.getDeltaTime()).thenReturn(10f); // 400 px a frame

            show(ScreenType.Credits);
            verify(font).drawMultiLine(any(), eq("Nub\nby us"), anyFloat(), anyFloat()); // y 700
            // 700 plus 400 gives 1100, and minus the 100 px height that is 1000, still above the
            // 720 px window. The change to the menu is raised in this render but only applied in
            // the next one.
            listener.render(); // y 1100, minus 100 high, is above 720
            assertTrue(active() instanceof CreditsScreen);
            listener.render();

            assertTrue(active() instanceof MenuScreen);
            // Only one generator is built, for the visitor1.ttf font.
            assertEquals(1, fontFiles.size());
            assertTrue(((FileHandle) fontFiles.get(0)).path().endsWith("internal/data/fonts/visitor1.ttf"));
        }
    }

    @Test
    public void aScriptOnTheGameScreenShowsSoonUntilAKey() throws Exception {
        fixture.internal("data/settings.ini", "[settings]\nskipIntro=true\n");
        listener.create();
        // Three renders: Load draws, then the game starts, then the game screen becomes active.
        listener.render();
        listener.render();
        listener.render();
        assertTrue(active() instanceof GameScreen);

        // The script names the screen with the string "Soon".
        new ScriptEvents(Game.events()).raise("ChangeScreen", LuaValue.listOf(new LuaValue[] {LuaValue.valueOf("Soon")}));
        listener.render();
        assertTrue(active() instanceof SoonScreen);
        // Any key leaves the soon screen for the menu.
        listener.keyDown(Keys.SPACE);
        listener.render();

        assertTrue(active() instanceof MenuScreen);
    }
}
