/*
 * Loads the shipped sprite templates, places one or two marvinator sprites in a one-room level,
 * starts play and steps frames to check how they walk, mirror, chase and die. play() must run
 * before a test reads the marvinator field, because the sprite named "marv" is looked up only once
 * the room is playing.
 */
package unearth.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.events.EventType;
import unearth.events.args.DamageSpriteArgs;
import unearth.sprites.Marvinator;

/** Marvinators from the shipped sprite templates in a running room, driven by MainAi. */
public class MarvinatorAiTest {

    private GameFixture fixture;
    private Marvinator marvinator;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        fixture.shipped("data/engine/sprites.xml");
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    /**
     * Builds level01-room01 holding the given sprite XML and starts play, then fetches the sprite
     * named marv. The cast expects that sprite to be a Marvinator.
     */
    private void play(String sprite) throws Exception {
        fixture.room("level01-room01", sprite);
        fixture.play();
        marvinator = (Marvinator) Game.getRoomState().findSprite("marv");
    }

    @Test
    public void itWalksUpToThePlayer() throws Exception {
        play("<sprite type=\"marvinator\" name=\"marv\" pos=\"2,51,5\" direction=\"East\"/>");
        Vector3 player = Game.getInst().getPlayer().getWorldPos();
        float start = marvinator.getWorldPos().dst(player);

        // Twenty frames of 0.1 s each make two seconds of game time.
        fixture.frames(20, 0.1f);

        // It must close the gap by more than 100 world units while keeping the grid y of 51 it
        // started on.
        assertTrue(marvinator.getWorldPos().dst(player) < start - 100);
        assertEquals(51, marvinator.getGridPos().y, 0);
    }

    @Test
    public void aMirrorerWalksAsThePlayerWalks() throws Exception {
        play("<sprite type=\"marvinatorMirror\" name=\"marv\" pos=\"2,51,2\" mobType=\"Mirrorer\"/>");
        Vector3 player = Game.getInst().getPlayer().getWorldPos().cpy();
        Vector3 start = marvinator.getWorldPos().cpy();
        Controller pad = mock(Controller.class);
        when(pad.getName()).thenReturn("Xbox 360 Pad");

        // Axis 1 at 1f, on a pad named as an Xbox 360 pad, is the left stick pushed east, as the
        // trailing comment says.
        fixture.listener.axisMoved(pad, 1, 1f); // left stick east
        fixture.frames(5, 0.1f);

        float walked = Game.getInst().getPlayer().getWorldPos().x - player.x;
        assertTrue(walked > 50);
        // The mirrorer's change in x must match the player's within one unit, and its z must stay
        // where it began.
        assertEquals(walked, marvinator.getWorldPos().x - start.x, 1f);
        assertEquals(start.z, marvinator.getWorldPos().z, 0.01f);
    }

    @Test
    public void whenTheFollowerDiesAnotherFollowerTakesUpTheChase() throws Exception {
        play("<sprite type=\"marvinator\" name=\"marv\" pos=\"3,51,5\" direction=\"East\" mobType=\"Follower\"/>"
                + "<sprite type=\"marvinator\" name=\"second\" pos=\"5,51,1\" direction=\"North\" mobType=\"Follower\"/>");
        Marvinator second = (Marvinator) Game.getRoomState().findSprite("second");
        Vector3 player = Game.getInst().getPlayer().getWorldPos();
        fixture.frames(5, 0.1f);
        // Distance of the second follower after five frames, while marv is still alive.
        float waiting = second.getWorldPos().dst(player);

        // 20 damage is enough to kill marv, just as 5 and then 15 do in the last test.
        Game.events().raise(EventType.DamageSprite, new DamageSpriteArgs(marvinator.getId(), 20));
        fixture.frames(20, 0.1f);

        assertTrue(marvinator.isDead());
        // Once marv is dead, second must get at least 64 units nearer the player than it was while
        // waiting.
        assertTrue(second.getWorldPos().dst(player) < waiting - 64);
    }

    @Test
    public void damageLowersItsHitPointsAndEnoughKillsIt() throws Exception {
        play("<sprite type=\"marvinator\" name=\"marv\" pos=\"2,51,5\" direction=\"East\"/>");
        Game.events().raise(EventType.DamageSprite, new DamageSpriteArgs(marvinator.getId(), 5));
        // 5 damage leaves 15, so the template gives a marvinator 20 hit points.
        assertEquals(15, marvinator.getHitPoints());

        Game.events().raise(EventType.DamageSprite, new DamageSpriteArgs(marvinator.getId(), 15));
        // After 20 damage in total it is no longer alive, yet isDead only turns true after the
        // death frames below.
        assertFalse(marvinator.isAlive());
        fixture.frames(5, 0.1f); // the death animation

        assertTrue(marvinator.isDead());
    }
}
