/*
 * Loads a room sprite from a template that has an animatorChain of size 2 and two chained
 * animators, then raises AnimateNext events for it and checks which animator runs. The chain
 * follows the index attribute, not the order in the document: green (index 0) runs first, then red
 * (index 1), and moving on hides green.
 */
package unearth.sprites.modifiers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.events.EventType;
import unearth.events.args.AnimateNextArgs;
import unearth.sprites.Sprite;

public class ChainedAnimatorTest {

    private GameFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.created();
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void aRoomSpritesAnimatorChainStepsThroughItsAnimatorsByIndex() throws Exception {
        // Red is written first but has index 1, and green has index 0, so the test can tell chain
        // order from the order of the document.
        fixture.internal("data/engine/sprites.xml", "<sprites><sprite name=\"lights\">"
                + "<animatorChain size=\"2\"/>"
                + "<chainedAnimator name=\"red\" texture=\"lights\" frameCount=\"1\" index=\"1\"/>"
                + "<chainedAnimator name=\"green\" texture=\"lights\" frameCount=\"1\" index=\"0\"/>"
                + "</sprite></sprites>");
        fixture.internal("data/levels/level01/level01-room01.xml", "<level><room size=\"10,10\"/>"
                + "<player pos=\"5,1,5\"/><sprite type=\"lights\" name=\"signal\" pos=\"2,1,2\"/></level>");
        // loadNextRoom reads the level XML from the fixture's in-memory files and builds the
        // signal sprite from the lights template.
        Game.getInst().loadNextRoom();
        Sprite signal = Game.getInst().getRoom().getSprite("signal");
        TileAnimator red = signal.getAnimator("red");
        TileAnimator green = signal.getAnimator("green");

        // The first AnimateNext starts the animator at index 0, green, while red stays idle.
        Game.events().raise(EventType.AnimateNext, new AnimateNextArgs(signal.getId(), ""));
        assertTrue(green.isRunning());
        assertFalse(red.isRunning());

        // The second AnimateNext moves on to index 1: green is hidden and red runs.
        Game.events().raise(EventType.AnimateNext, new AnimateNextArgs(signal.getId(), ""));
        assertFalse(green.isVisible());
        assertTrue(red.isRunning());
    }
}
