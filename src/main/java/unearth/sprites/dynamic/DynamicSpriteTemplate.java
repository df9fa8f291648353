/*
 * Builds sprites from one XML sprite definition. The sprite class is resolved once, at
 * construction. The data groups are filled from the attributes of the child elements. create makes
 * a fresh instance and passes it every group, in the order the elements appeared.
 */
package unearth.sprites.dynamic;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

public class DynamicSpriteTemplate {
	private Class<?> spriteType;
	private String extendsType;
	private ArrayList<DynamicSpriteDataGroup> dataGroups = new ArrayList<DynamicSpriteDataGroup>();
	
	public DynamicSpriteTemplate(String name, String extendsType) throws SpriteException {
		this.extendsType  = extendsType;
		// Get type for Sprite.
		try {
			// The name is relative to unearth.sprites, so an extends value of local.Line resolves
			// to unearth.sprites.local.Line; an unknown name fails at load time, not at create.
			this.spriteType = Class.forName("unearth.sprites." + extendsType);
		} catch (Exception ex) {
			throw new SpriteException("error getting type for: " + extendsType, ex);
		}
	}
	
	public Sprite create() throws SpriteException {
		// Create new instance of Sprite.
		Sprite sprite;
		try {
			// Needs a public no-argument constructor; a class that is not a Sprite fails the cast,
			// which is also wrapped as SpriteException.
			sprite = (Sprite)spriteType.newInstance();
		} catch (Exception ex) {
			throw new SpriteException("could not create sprite: " + extendsType, ex);
		}
		
		// Initialize ad-hoc properties.
		for (DynamicSpriteDataGroup dataGroup : this.dataGroups) {
			sprite.setDataGroup(dataGroup);
		}

		return sprite;
	}

	public void addDataGroup(String groupName, Element node) {
		// The group's name comes from the element's tag, so it matches the groupName the reader
		// passes in.
		DynamicSpriteDataGroup group = new DynamicSpriteDataGroup(this, node.getNodeName());
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			String name = attr.getNodeName();
			// Values stay as raw strings; they are converted to the setter's type only when the
			// group is read or populated.
			group.getData().put(name, attr.getNodeValue());	
		}
		this.dataGroups.add(group);
	}

	public String getExtendsType() {
		return extendsType;
	}
}
