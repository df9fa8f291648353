package unearth.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unearth.Game;
import unearth.Log;
import unearth.UnearthMath;
import unearth.sprites.Player;

/**
 * Writes the saved game: the current slot on every save, and the major slot at major checkpoints.
 */
public class StateWriter {

	static final String FILE_NAME = "save.xml";
	static final String CURRENT = "current";
	static final String MAJOR = "major";

	/**
	 * Saves the current room, the player's grid position and direction, and the music track.
	 * @param major also save into the major slot
	 */
	public void write(boolean major) throws StateException {
		Log.d("writing state: major=%s", major);
		try {
			FileHandle file = Gdx.files.local(FILE_NAME);
			Document doc;
			// The existing file is kept, so a minor save leaves the major slot as it was.
			if (file.exists()) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.read());
			} else {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				doc.appendChild(doc.createElement("state"));
			}
			
			setSlot(doc, CURRENT);
			if (major) {
				setSlot(doc, MAJOR);
			}
			
			try (OutputStream out = file.write(false)) {
				TransformerFactory.newInstance().newTransformer().transform(
						new DOMSource(doc), new StreamResult(out));
			}
		} catch (Exception e) {
			throw new StateException("could not write state", e);
		}
	}

	private void setSlot(Document doc, String slotName) {
		Element root = doc.getDocumentElement();
		Element slot = (Element) root.getElementsByTagName(slotName).item(0);
		if (slot == null) {
			slot = doc.createElement(slotName);
			root.appendChild(slot);
		}
		
		Game game = Game.getInst();
		Player player = game.getPlayer();
		slot.setAttribute("currentRoom", game.getCurrentRoom());
		slot.setAttribute("playerPos", UnearthMath.toStringInt(player.getGridPos()));
		slot.setAttribute("playerDir", player.getDirection().name());
		slot.setAttribute("musicTrack", Integer.toString(game.getAudio().getMusicTrack()));
	}

	/**
	 * Deletes the saved game; there is nothing to do when there is none.
	 */
	public void erase() {
		Log.d("erasing state");
		Gdx.files.local(FILE_NAME).delete();
	}
}
