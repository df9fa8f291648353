/*
 * Raises a SetVar event the way a Lua script does, through ScriptEvents over the game's event bus.
 * It then checks that the game var holds a plain Java Boolean and not a LuaValue.
 */
package unearth.events.args;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.luaj.vm2.LuaValue;

import unearth.Game;
import unearth.GameFixture;
import unearth.scripting.ScriptEvents;

public class SetVarArgsTest {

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
    public void aScriptSetsAVarToAPlainJavaValue() {
        // a script's events:raise("SetVar", {"teleporting", true})
        new ScriptEvents(Game.events()).raise("SetVar",
                LuaValue.listOf(new LuaValue[] {LuaValue.valueOf("teleporting"), LuaValue.TRUE}));

        // The result must be Boolean.TRUE, not LuaValue.TRUE.
        assertEquals(Boolean.TRUE, Game.getInst().getVar("teleporting"));
    }
}
