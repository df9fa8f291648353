/*
 * Loads the ad-hoc sprite definitions from the internal file data/engine/sprites.xml into a table
 * of templates keyed by each sprite element's name attribute. The XML is parsed with DOM, with
 * external entities turned off where the parser allows it. Each top-level sprite element becomes
 * one DynamicSpriteTemplate, and each child element of it becomes one data group of raw attribute
 * strings. Any failure, whether a missing file, bad XML or an unknown sprite class, aborts the
 * whole load as an UnearthException.
 */
package unearth.sprites.dynamic;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unearth.UnearthException;
import unearth.sprites.utility.SpriteException;

public class DynamicSpriteReader {
	/**
	 * Used when a sprite element has no extends attribute, or an empty one, so the template
	 * resolves to the base Sprite class.
	 */
	private static final String DEFAULT_EXTENDS_TYPE = "Sprite";
	
	public DynamicSpriteReader() {
		
	}

	public Hashtable<String, DynamicSpriteTemplate> load() throws UnearthException {
		Hashtable<String, DynamicSpriteTemplate> table = new Hashtable<String, DynamicSpriteTemplate>();
		FileHandle xmlFileHandle = Gdx.files.getFileHandle("data/engine/sprites.xml", Files.FileType.Internal);
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
		Document doc;
		Element root;
		NodeList nodes;
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities.
			try {
				// If the parser rejects the first feature, the second is never tried; the
				// exception is swallowed and parsing goes on with the parser's defaults.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ex) {
				// Parser does not support these features.
			}
			dbFactory.setExpandEntityReferences(false);
			dBuilder = dbFactory.newDocumentBuilder();
			// A missing file or malformed XML throws here and is rethrown below as
			// UnearthException.
			doc = dBuilder.parse(xmlFileHandle.read());
			root = doc.getDocumentElement();
			nodes = root.getChildNodes();
			// Fills the table in place, so a partly filled table is never returned: any error
			// skips the return.
			this.parseNodes(nodes, table);
			return table;
		} catch (Exception ex) {
			throw new UnearthException("could not read ad-hoc sprites", ex);
		}
	}
	

	private void parseNodes(NodeList nodes, Hashtable<String, DynamicSpriteTemplate> table) throws SpriteException {
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			// Only direct children of the root named sprite are read; whitespace text and any
			// other element are skipped.
			if (node.getNodeName().equals("sprite")) {
				this.parseSprite((Element)node, table);
			}
		}
	}

	private void parseSprite(Element element, Hashtable<String, DynamicSpriteTemplate> table) throws SpriteException {
		String name = element.getAttribute("name");
		String extendsType = element.getAttribute("extends");
		if (extendsType.isEmpty()) {
			extendsType = DEFAULT_EXTENDS_TYPE;
		}
		DynamicSpriteTemplate template = new DynamicSpriteTemplate(name, extendsType);
		// A later sprite with the same name replaces the earlier template in the table; the
		// template constructor has already thrown if the class could not be found.
		table.put(name, template);
		
		NodeList nodes = element.getChildNodes();
		String groupName;
		for (int i = 0; i < nodes.getLength(); i++) {
			 Node node = nodes.item(i);
			 groupName = node.getNodeName();
			 // Whitespace text and comments between children are skipped; each child element,
			 // whatever its tag, becomes one data group.
			 if (node instanceof Element) {
				 template.addDataGroup(groupName, (Element)node);
			 }
		}
	}
}
