/*
 * Lets scripts raise events by name. raise turns the name into an EventType, builds the matching
 * EventArgs by reflection from a Lua array table, and passes both to the wrapped Events.
 * raiseDelayed queues the same call on Game's delay runner. Any failure while parsing, building or
 * raising is logged, and the event is dropped instead of the error reaching the script.
 */
package unearth.scripting;

import com.badlogic.gdx.math.Vector3;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import unearth.Game;
import unearth.Log;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.events.EventArgs;
import unearth.events.EventType;
import unearth.events.Events;
import unearth.events.args.EmptyEventArgs;

/**
 * Allows scripts to raise events.
 */
public class ScriptEvents {
	
	private Events events;
	
	public ScriptEvents(Events events) {
		this.events = events;
	}
	
	public void raise(String typeString, LuaTable argsTable) {
		Log.v("script: req event@%s: %s", events.getName(), typeString);

		try {
			// valueOf throws for a name that is not an EventType constant; the catch below handles
			// it.
			EventType type = EventType.valueOf(typeString);
			EventArgs args = argsFromScript(type, argsTable);
			Log.d("script: raise event@%s: t=%s args: %s", events.getName(), typeString, args.toString());
			events.raise(type, args);
			
		} catch (Exception ex) {
			Log.e("script: failed to raise " + typeString, ex);
		}
	}
	
	public void raiseDelayed(final String typeString, final LuaTable argsTable, int delayMs) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The table is captured by reference and read only when the delay expires. Changes
				// the script makes to it before then are therefore seen.
				raise(typeString, argsTable);
			}
		};
		
		Game.getInst().runDelayed(r, delayMs);
			
	}

	/**
	 * Construct an args object, based on the name of the event type.
	 */
	private EventArgs argsFromScript(EventType type, LuaTable argsTable) throws UnearthException {
		Class<?> argsClass;
		try {
			// use type name to find the class to instantiate
			argsClass = Class.forName(String.format("unearth.events.args.%sArgs", type.toString()));
			
		} catch (ClassNotFoundException e) {
			// we assume that a class doesn't make sense for this type of event
			return new EmptyEventArgs();
		}
		
		// assume that if an arg ctor has the same number of arguments as the lua table, then
		// those are the droids we are looking for
		Constructor<?> ctor = null;
		// Only public constructors are returned.
		Constructor<?>[] constructors = argsClass.getConstructors();
		for (Constructor<?> candidate : constructors) {
			// Constructors are matched by parameter count alone, and when several have the same
			// count the last one checked wins. length() is Lua's border length, so {"a", 5} gives
			// 2 and selects a two-parameter constructor.
			if (candidate.getParameterTypes().length == argsTable.length()) {
				ctor = candidate;
			}
		}
		
		if (ctor == null)
			throw new UnearthException("could not find ctor for args class: " + argsClass.getCanonicalName());
		
		Object[] args;
		try {
			args = getCtorArgs(argsTable, ctor);
		} catch (Exception ex) {
			throw new UnearthException("failed to get ctor arg values", ex); 
		}
		
		try {
			return (EventArgs) ctor.newInstance(args);
		}
		catch (Exception ex) {
			// Listing the runtime classes of the converted values shows which signature the call
			// failed against.
			String types = getTypesCsv(args);
			throw new UnearthException("failed to call args ctor (" + types + ")", ex);
		}
	}
	
	private String getTypesCsv(Object[] args) {
		String types = "";
		for (int i=0;i<args.length;i++) {
			types += args[i].getClass().getName();
			if (i<args.length-1)
				types += ", ";
		}
		return types;
	}
	
	private Object[] getCtorArgs(LuaTable argsTable, Constructor<?> ctor)
			throws NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException, UnearthException {
		
		Class<?>[] params = ctor.getParameterTypes();
		Object[] args = new Object[params.length];
		
		for (int i=0; i<params.length; i++) {
			// Lua arrays start at 1, so parameter i reads table slot i+1.
			LuaValue luaValue = argsTable.get(i+1);
			
			Class<?> param = params[i];
			Object o;
			// Only int, boolean and float are supported among primitives; any other primitive type
			// throws. toint and tofloat give numeric conversions of the Lua value.
			if (param.isPrimitive()) {
				if (param == int.class)
					o = luaValue.toint();
				else if (param == boolean.class)
					o = luaValue.toboolean();
				else if (param == float.class)
					o = luaValue.tofloat();
				else
					throw new UnearthException("unsupported lua type: " + luaValue.getClass().getSimpleName());
				
			} else if (param == String.class) {
				o = luaValue.toString();
				
			} else if (param.isEnum()) {
				Method valueOf = param.getMethod("valueOf", String.class);
				// The enum constant is looked up by its exact name through the enum's static
				// valueOf.
				o = valueOf.invoke(null, luaValue.toString());
				
			} else if (param == Vector3.class) {
				o = UnearthMath.parseVector3(luaValue.toString());
				
			} else {
				// Any other parameter type receives the raw LuaValue. newInstance then fails
				// unless that parameter can accept a LuaValue.
				o = luaValue;
			}
			
			args[i] = o;
		}
	
		return args;
	}

}
