package unearth.sprites.dynamic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import unearth.Log;
import unearth.UnearthMath;
import unearth.sprites.utility.SpriteException;

/**
 * Each child element of a DynamicSpriteTemplate corresponds to a DynamicSpriteDataGroup, containing
 * all the attributes of that child (name, value). DataGroups are associated with a particular ad-hoc 
 * sprite template.
 */
public class DynamicSpriteDataGroup {
	private DynamicSpriteTemplate template;
	private Hashtable<String, String> data = new Hashtable<String, String>();
	private String name;
	
	public DynamicSpriteDataGroup(DynamicSpriteTemplate template, String name) {
		this.template = template;
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public Hashtable<String, String> getData() {
		return this.data;
	}

	public DynamicSpriteTemplate getTemplate() {
		return template;
	}

	/**
	 * Uses reflection to invoke the setter of an attribute, parsing the value to the setter's parameter type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setField(Object object, String field, String value) throws SpriteException {
		// The setter name is built by upper-casing the first character, e.g. "pushForce" becomes
		// "setPushForce"; field must be non-empty.
		String setMethod = "set" + field.substring(0, 1).toUpperCase() + field.substring(1);
		
		// Get setter method and determine parameter type.
		Method setter = this.getSetter(setMethod, object.getClass().getMethods());
		// Only the first parameter is read, so setters are expected to take exactly one argument.
		Class<?> type = setter.getParameterTypes()[0];
		
		// Parse value to correct type and set result on target object.
		Log.v("level: calling " + setMethod + "(" + type.getSimpleName() + ")");
		// Parsing runs outside the try, so parse errors propagate unwrapped, without the attribute
		// name.
		Object parsedValue = this.parseParam(type, value);
		try {
			setter.invoke(object, parsedValue);
		} catch (Exception ex) {
			throw new SpriteException("could not set attribute '" + field + "'", ex);
		}
	}
	
	/**
	 * Finds a setter method by name, preferring one that takes a string parameter.
	 */
	@SuppressWarnings("rawtypes")
	private Method getSetter(String name, Method[] methods) throws SpriteException {
		// Overloads are matched by name only; parameter count is not checked.
		ArrayList<Method> filtered = new ArrayList<Method>();
		for (int i = 0; i < methods.length; i++) {
		    if (methods[i].getName().equals(name)) {
		    	filtered.add(methods[i]);
		    }
		}
		
		if (filtered.isEmpty()) {
			throw new SpriteException("could not find setter method: " + name);
		}
		
		// Find a setter that takes a string.
		Class<?> type;
		// A String overload receives the raw value, so no parsing can fail.
		for (Method setter : filtered) {
			type = setter.getParameterTypes()[0];
			if (type == String.class) {
				return setter;
			}
		}
		
		// Just return whatever was first.
		return filtered.get(0);
	}
	
	/**
	 * Parses a string value to an instance of the corresponding type.
	 * Other types are instantiated from the Unearth class named by the value. 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object parseParam(Class<?> type, String value) throws SpriteException {
		// Starts as the raw string, so String and any other type that takes no branch below return
		// the input unchanged.
		Object parsed = value;
		if (type == int.class) {
			parsed = Integer.parseInt(value);
		} else if (type == float.class) {
			parsed = Float.parseFloat(value);
		} else if (type == boolean.class) {
			// parseBoolean gives false for anything but "true" in any case; it never throws.
			parsed = Boolean.parseBoolean(value);
		} else if (type == String.class) {
			// Return default string.
		} else if (type == Vector2.class) {
			parsed = UnearthMath.parseVector2(value);
		} else if (type == Vector3.class) {
			parsed = UnearthMath.parseVector3(value);
		} else if (type.isEnum()) {
			// The value must match a constant name exactly, otherwise IllegalArgumentException
			// propagates.
			parsed = Enum.valueOf((Class<Enum>)type, value);
		} else {
			try {
				// The value names a class under "unearth", e.g. "sprites.Foo" becomes
				// "unearth.sprites.Foo", which needs a public no-arg constructor. The instance is
				// not checked against type; a mismatch surfaces when the setter is invoked.
				String fullType = "unearth." + value;
				Class<?> clazz = Class.forName(fullType);
				parsed = clazz.newInstance();
			} catch (Exception ex) {
				throw new SpriteException("could not parse value '" + value + "' to type '" 
						+ type.getSimpleName() + "'", ex);
			}
		}
		return parsed;
	}

	/**
	 * Returns attribute value, parsing to the given type.
	 */
	public Object get(String name, Class<?> t) throws SpriteException {
		if (!this.data.containsKey(name)) {
			throw new SpriteException("field was not provided: " + name);
		}
		return this.parseParam(t, this.data.get(name));
	}
	
	/**
	 * Returns attribute value, parsing to the given type, or a default value if not there.
	 */
	public Object get(String name, Class<?> t, Object defaultValue) throws SpriteException {
		// The default is returned as given, not parsed.
		return (this.data.containsKey(name) ? this.parseParam(t, this.data.get(name)) : defaultValue);
	}

	/**
	 * Sets all fields on an ad-hoc sprite for this group.
	 */
	public void populate(Object o) throws SpriteException {
		// Hashtable iteration order is unspecified, so setters must not depend on each other's
		// order.
		for (Map.Entry<String, String> e : this.data.entrySet()) {
			String fieldName = e.getKey();
			this.setField(o, fieldName, e.getValue());
		}
	}
}
