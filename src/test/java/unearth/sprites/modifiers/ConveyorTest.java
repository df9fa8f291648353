/*
 * Builds a conveyor sprite from an in-test sprites.xml template with pushForce 100,0,0, places it
 * in a room, runs three 0.1 s frames, and checks that the player is carried along x only. The
 * template also makes the belt collidable at its top and gives it a visible default renderer.
 */
package unearth.sprites.modifiers;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;

public class ConveyorTest {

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
    public void aConveyorFromItsTemplateCarriesThePlayerStandingOnIt() throws Exception {
        fixture.internal("data/engine/sprites.xml", "<sprites><sprite name=\"conveyor\">"
                + "<info collidableAtTop=\"true\"/><renderer name=\"default\" texture=\"conveyor\" visible=\"true\"/>"
                + "<conveyor pushForce=\"100,0,0\"/></sprite></sprites>");
        fixture.room("level01-room01", "<sprite type=\"conveyor\" name=\"belt\" pos=\"5,50,5\"/>");
        fixture.play();
        Vector3 start = Game.getInst().getPlayer().getWorldPos().cpy();

        // 3 frames of 0.1 s at 100 units a second give 30 units along x, with 1 unit of tolerance;
        // y and z must stay within 0.01.
        fixture.frames(3, 0.1f);

        Vector3 moved = Game.getInst().getPlayer().getWorldPos().cpy().sub(start);
        assertEquals("100 units a second while fully on it", 30, moved.x, 1);
        assertEquals(0, moved.y, 0.01);
        assertEquals(0, moved.z, 0.01);
    }
}
