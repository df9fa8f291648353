package unearth.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unearth.Game;
import unearth.Log;

/**
 * Reads the saved game that StateWriter writes.
 */
public class StateReader {

	/**
	 * @return the saved state, from the major slot when a major checkpoint is to be loaded, or
	 * null when there is no saved game (or no major slot in it).
	 */
	public GameState read() throws StateException {
		FileHandle file = Gdx.files.local(StateWriter.FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		
		String slotName = StateWriter.CURRENT;
		if (Game.getInst().isLoadMajorCheckPoint()) {
			slotName = StateWriter.MAJOR;
			Game.getInst().setLoadMajorCheckPoint(false);
		}
		Log.d("reading state: slot=%s", slotName);
		
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.read());
			Element slot = (Element) doc.getDocumentElement().getElementsByTagName(slotName).item(0);
			if (slot == null) {
				return null;
			}
			
			GameState state = new GameState();
			state.setCurrentRoom(slot.getAttribute("currentRoom"));
			state.setPlayerPos(slot.getAttribute("playerPos"));
			state.setPlayerDir(slot.getAttribute("playerDir"));
			state.setMusicTrack(slot.getAttribute("musicTrack"));
			return state;
		} catch (Exception e) {
			throw new StateException("could not read state", e);
		}
	}

	public boolean hasSaveFile() {
		return Gdx.files.local(StateWriter.FILE_NAME).exists();
	}
}
