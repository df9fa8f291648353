/*
 * Compiles one Lua script into a closure at construction and runs it on demand against a table the
 * caller supplies. The code of data/scripts/global.lua is placed before the given text, and a call
 * to f[funcName]() is added after it. The script is compiled once, so each run call reuses the
 * same closure. toLua turns Java values into Lua values for building those tables.
 */
package unearth.scripting;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaScript {

	private final LuaClosure closure;

	public LuaScript(String text) throws IOException {
		// The global code comes first, so its definitions exist before the given text runs.
		// Because run swaps in the bindings table as the environment, f and funcName are looked up
		// in that table at call time.
		text = String.format("%s \n %s f[funcName]()",
				getGlobalText(), text);
		// getBytes uses the platform's default charset.
		InputStream inputStream = new ByteArrayInputStream(text.getBytes());
		// compile lua script into a prototype
		Prototype p = LuaC.compile(inputStream, "script");
		// create a closure that can be executed later
		LuaValue g = JsePlatform.standardGlobals();
		closure = new LuaClosure(p, g);
	}
	
	private String getGlobalText() {
		FileHandle luaFileHandle = Gdx.files.getFileHandle("data/scripts/global.lua", Files.FileType.Internal);
		return luaFileHandle.readString();
	}

	public void run(LuaTable bindings) {
	    // The environment set here replaces the standard globals the constructor built. Globals
	    // the script reads or writes therefore go through bindings.
	    closure.setfenv(bindings);
		closure.call();
	}

	public static LuaValue toLua(Object javaValue) {
		// null becomes NIL, and a value that is already a LuaValue passes through unchanged.
		// Anything else is converted by CoerceJavaToLua.
		return javaValue == null ? LuaValue.NIL : javaValue instanceof LuaValue ? (LuaValue) javaValue : CoerceJavaToLua.coerce(javaValue);
	}
}
