package unearth.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unearth.Game;
import unearth.GameFixture;
import unearth.events.EventType;
import unearth.events.args.DamageSpriteArgs;
import unearth.sprites.Marvinator;

/** A marvinator from a sprite template in a running room: MainAi drives it, damage kills it. */
public class MarvinatorAiTest {

    private GameFixture fixture;
    private Marvinator marvinator;

    @Before
    public void setUp() throws Exception {
        fixture = GameFixture.desktop();
        fixture.internal("data/engine/sprites.xml", "<sprites><sprite name=\"marvinator\" extends=\"Marvinator\">"
                + "<animator name=\"walk\" texture=\"marvinatorWalk\" frameCount=\"8\" speed=\"10\" loop=\"true\" visible=\"true\"/>"
                + "<animator name=\"death\" texture=\"marvinatorDeath\" frameCount=\"5\" speed=\"20\"/>"
                + "</sprite></sprites>");
        fixture.room("level01-room01", "<sprite type=\"marvinator\" name=\"marv\" pos=\"2,51,5\" direction=\"East\"/>");
        fixture.play();
        marvinator = (Marvinator) Game.getRoomState().findSprite("marv");
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
    }

    @Test
    public void itWalksUpToThePlayer() throws Exception {
        Vector3 player = Game.getInst().getPlayer().getWorldPos();
        float start = marvinator.getWorldPos().dst(player);

        fixture.frames(20, 0.1f);

        assertTrue(marvinator.getWorldPos().dst(player) < start - 100);
        assertEquals(51, marvinator.getGridPos().y, 0);
    }

    @Test
    public void damageLowersItsHitPointsAndEnoughKillsIt() throws Exception {
        Game.events().raise(EventType.DamageSprite, new DamageSpriteArgs(marvinator.getId(), 5));
        assertEquals(15, marvinator.getHitPoints());

        Game.events().raise(EventType.DamageSprite, new DamageSpriteArgs(marvinator.getId(), 15));
        assertFalse(marvinator.isAlive());
        fixture.frames(5, 0.1f); // the death animation

        assertTrue(marvinator.isDead());
    }
}
