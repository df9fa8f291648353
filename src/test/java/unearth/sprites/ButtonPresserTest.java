/*
 * Checks that ButtonPresser, once it has run the player's pressButton animation against a named
 * button sprite to its end, leaves the player unfrozen and then stops touching the freeze flag.
 * The loop advances the animator and the presser together, and its cap of 100 steps makes a press
 * that never ends fail the assertion instead of hanging.
 */
package unearth.sprites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.rooms.Room;
import unearth.sprites.modifiers.TileAnimator;

public class ButtonPresserTest {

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
    public void afterThePressEndsLaterFreezesAreLeftAlone() throws Exception {
        Room room = new Room(Game.events(), "level01-room01");
        Game.getInst().setRoom(room);
        Player player = Game.getInst().getPlayer();
        room.addSprite(player);
        Sprite button = new Sprite(false);
        button.setName("button");
        button.setAnimator("off", new TileAnimator("switch", 1, 0f));
        button.setAnimator("on", new TileAnimator("switch", 1, 0f));
        room.addSprite(button);
        TileAnimator press = player.getAnimator("pressButton");
        ButtonPresser presser = new ButtonPresser(player, press);

        // The press is started with the button's id, and the loop below then drives it forward
        // frame by frame.
        presser.animate(button.getId(), 2);
        for (int i = 0; i < 100 && !press.hasEnded(); i++) {
            press.update(0.1f);
            presser.update();
        }
        assertTrue(press.hasEnded());
        // Once the press has ended, the player must be able to move again.
        assertFalse(player.isFrozen());

        player.freeze(true); // e.g. the death freeze
        // An update after the press has ended must leave alone a freeze that something else set.
        presser.update();
        assertTrue(player.isFrozen());
    }
}
