package unearth.rooms;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unearth.Game;
import unearth.Log;
import unearth.UnearthException;
import unearth.state.EntityGrid;

/**
 * Rewrites only the "blocks" contents of an existing level file. All other elements are written
 * back as they were parsed.
 */
public class RoomWriter {
	/**
	 * Constructor.
	 */
	public RoomWriter() {
		
	}
	
	/**
	 * Write the room.
	 * @param roomName
	 * @throws UnearthException
	 */
	public void write(String roomName) throws UnearthException {
		Log.d("writing level: " + roomName);
		
		// The file must already exist. It is parsed first and then overwritten in place.
		try {
			File file = new File(String.format("data/levels/%s.xml", new RoomNameResolver(roomName).getFullName()));
	 
			// load xml file (just like parsing)
			Document doc;
			try (FileInputStream input = new FileInputStream(file)) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
			}
			
			// get root node
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			
			// get state
			EntityGrid grid = Game.getRoomState().getGrid();
			
			// parse each node
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("blocks")) {
					// remove existing blocks
					NodeList blocks = node.getChildNodes();
					// The NodeList is live and shrinks as children are removed, so index 0 is
					// removed until it is empty.
					while (blocks.getLength() != 0)
						node.removeChild(blocks.item(0));
					
					// for each block
					for (int x = 0; x < 100; x++) {
						for (int y = 0; y < 100; y++) {
							for (int z = 0; z < 100; z++) {
								// get block type
								int blockType = grid.getGridBlock(x, y, z);
								
								// if actually something
								if (blockType != 0) {
									Element e = doc.createElement("block");
									
									// set grid position
									e.setAttribute("pos", String.format("%d,%d,%d", x, y, z));
									
									// set block type
									e.setAttribute("type", Integer.toString(blockType));
									
									// append the new node
									node.appendChild(e);
								}
							}
						}
					}
				}
			}
			
			// so we can write out the file
			Transformer megatron = TransformerFactory.newInstance().newTransformer();
			
			// create transformation source and result
			DOMSource source = new DOMSource(doc);
			// This targets the same file that was read; the input stream was already closed before
			// this point.
			StreamResult result = new StreamResult(file);
	 
			// write the xml file
			 megatron.transform(source, result);
		}
		catch(Exception e) {
			throw new UnearthException("could not open level", e);
		}

		Log.d("level writer done");
	}
}
