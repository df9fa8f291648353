/*
 * Loads the shipped sprites.xml and places its platform sprite with a single move point two cells
 * east. It then runs 60 frames of 0.1 s and checks that the platform rests at that point and that
 * the game is still on GameScreen.
 */
package unearth.sprites.modifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.screens.GameScreen;

/** The shipped moving platform, which runs its room movePoints in Reverse mode. */
public class MovementControllerTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        // The platform type is taken from the shipped sprites.xml, not from a template written in
        // the test.
        fixture.shipped("data/engine/sprites.xml");
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void aPlatformWithOneMovePointGoesThereAndStays() throws Exception {
        fixture.room("level01-room01", "<sprite type=\"platform\" name=\"lift\" pos=\"2,51,2\" movePoints=\"{4,51,2}\"/>");
        fixture.play();

        fixture.frames(60, 0.1f); // half a block a second, then the controller advances again

        // After 6 s the game must still show GameScreen and the lift must be at (4,51,2), not back
        // at (2,51,2).
        assertTrue(Game.getInst().getScreenController().active() instanceof GameScreen);
        assertEquals(new Vector3(4, 51, 2), Game.getRoomState().findSprite("lift").getGridPos());
    }
}
