/*
 * Loads a room from an XML level file, plus an optional Lua script with the same resolved name,
 * into a Room. read resolves both paths and attaches the script. It then walks the whole DOM tree
 * through parseNodes, which hands room, player, blocks, event and sprite elements to their
 * parsers; each kind can be switched off with the load flags. Sprite types are looked up first in
 * the dynamic templates given to setSpriteTemplates and otherwise created by the SpriteProvider,
 * so the templates must be set before reading a file that has sprite elements. Any failure while
 * reading is rethrown as an UnearthException, and the room is then not marked initialized.
 */
package unearth.rooms;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unearth.Direction;
import unearth.Game;
import unearth.Log;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.blocks.Block;
import unearth.sprites.Actor;
import unearth.sprites.Checkpoint;
import unearth.sprites.CustomBoundingBox;
import unearth.sprites.Mob;
import unearth.sprites.Npc;
import unearth.sprites.Player;
import unearth.sprites.Sprite;
import unearth.sprites.dynamic.DynamicSpriteTemplate;
import unearth.sprites.utility.BlockAlign;
import unearth.sprites.utility.MobType;
import unearth.sprites.utility.SpriteProvider;
import unearth.state.StateException;

public class RoomReader {
	/**
	 * Store between sprites and XML elements.
	 */
	private Hashtable<Element, Sprite> spriteMap;
	
	/**
	 * Store between names and dynamic sprite templates.
	 */
	private Hashtable<String, DynamicSpriteTemplate> spriteTemplates;
	
	private SpriteProvider spriteProvider;
	/**
	 * Flags checked by parseNodes (loadLua by read). Each defaults to true. A false flag skips
	 * only its own element kind: the walk still descends into that element's children.
	 */
	private boolean loadSprites = true;
	private boolean loadBlocks = true;
	private boolean loadEvents = true;
	private boolean loadLua = true;
	private boolean loadPlayer = true;
	private boolean loadRoomInfo = true;
	
	public RoomReader(SpriteProvider spriteProvider) {
		this.spriteProvider = spriteProvider;
		// parseSprite adds one entry here per loaded sprite. spriteTemplates is not created here
		// and stays null until setSpriteTemplates is called.
		spriteMap = new Hashtable<Element, Sprite>();
	}
	
	public void setLoadSprites(boolean loadSprites) {
		this.loadSprites = loadSprites;
	}

	public void read(final String roomName, Room room) throws UnearthException {
		try {
			// The XML path and the Lua path both go through RoomNameResolver, so the level file
			// and the script share the same full name under different folders.
			FileHandle xmlFileHandle = Gdx.files.getFileHandle(String.format("data/levels/%s.xml", new RoomNameResolver(roomName).getFullName()), Files.FileType.Internal);			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(xmlFileHandle.read());
			
			// try to load lua
			FileHandle luaFileHandle = Gdx.files.getFileHandle(String.format("data/scripts/%s.lua", new RoomNameResolver(roomName).getFullName()), Files.FileType.Internal);
			// The script is optional: a missing file is skipped. It is attached before any element
			// is parsed.
			if (loadLua && luaFileHandle.exists()) {
				room.addScript(luaFileHandle.readString());
			}
			
			// parse the root element
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			parseNodes(nodes, room);
		}
		catch(Exception e) {
			// Parse, I/O and lookup errors all end here and are wrapped with the room name,
			// including bad enum names or bad numbers in attributes; setInitialized below is then
			// never reached.
			throw new UnearthException("could not open level, name=" + roomName, e);
		}
		
		room.setInitialized(true);
	}
	
	/**
	 * Depth-first walk. Every node is tested against all five names, and then its children are
	 * visited. Matching elements are therefore found at any depth, and a matched element's own
	 * children are walked too, for example the block elements under blocks, which match no name.
	 * Text and comment nodes have names such as "#text", so the casts to Element only run on
	 * elements.
	 */
	private void parseNodes(NodeList nodes, Room room) throws UnearthException {
		// parse each node
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String name = node.getNodeName();
			
			// parse room info
			if (loadRoomInfo && name.equals("room")) {
				parseRoomInfo((Element)node, room);
			}
			
			// parse player
			if (loadPlayer && name.equals("player")) {
				parsePlayer((Element)node, room);
			}
			
			// parse blocks
			if (loadBlocks && name.equals("blocks")) {
				parseBlocks((Element)node, room);
			}
			
			// parse events
			if (loadEvents && name.equals("event")) {
				parseEvent((Element)node, room);
			}
			
			// parse sprites
			if (loadSprites && name.equals("sprite")) {
				parseSprite((Element)node, room);
			}
			
			// Runs whatever the flags are, so a disabled element's descendants are still checked.
			parseNodes(node.getChildNodes(), room);
		}
	}

	/**
	 * The two 2D values lie on the ground plane: a parsed (a, b) becomes (a, 0, b), so the second
	 * component lands in z. A missing attribute leaves the room's current value unchanged.
	 */
	private void parseRoomInfo(Element element, Room room) {
		// load bottom-left corner
		if (element.hasAttribute("bottomLeftCorner")) {
			String bottomLeftCornerText = element.getAttribute("bottomLeftCorner");
			Vector2 gp = UnearthMath.parseVector2(bottomLeftCornerText);
			room.setBottomLeftCorner(new Vector3(gp.x, 0, gp.y));
		}
		
		// load its size
		if (element.hasAttribute("size")) {
			String sizeText = element.getAttribute("size");
			Vector2 size = UnearthMath.parseVector2(sizeText);
			room.setSize(new Vector3(size.x, 0, size.y));
		}
	}

	/**
	 * Each blocks element replaces the whole grid, because clearBlocks runs first; with two blocks
	 * elements only the second one's blocks remain. The type must be an integer, and non-numeric
	 * text throws NumberFormatException, which read wraps.
	 */
	private void parseBlocks(Element element, Room room) throws NumberFormatException, StateException {
		// clear current blocks
		room.getState().getGrid().clearBlocks();
		
		// for every 'block' element
		NodeList blocks = element.getChildNodes();
		for (int i = 0; i < blocks.getLength(); i++) {
			// Text between the block elements, such as indentation, is skipped.
			if (blocks.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element block = (Element)blocks.item(i);
			
			// grid position
			String pos = block.getAttribute("pos");
			
			// block type
			String type = block.getAttribute("type");
			
			// add block to the grid
			room.getState().getGrid().setGridBlock(Integer.parseInt(type), UnearthMath.parseVector3(pos));
		}
	}
	
	/**
	 * Only the name attribute is used, and the event is stored as that string.
	 */
	private void parseEvent(Element element, Room room) throws UnearthException {
		String event = element.getAttribute("name");
		room.addEvent(event);
	}
	
	/**
	 * Builds one sprite from an element, then applies settings chosen by its class: a Checkpoint
	 * gets isMajor, a Player becomes the room's active actor, an Npc gets its AI flags, mob type
	 * and original position, and a CustomBoundingBox gets a collision serial. The sprite is added
	 * to the room only after all attributes are applied.
	 */
	private void parseSprite(Element element, Room room) throws UnearthException {
		// retrieve the sprite type
		String typeName = element.getAttribute("type");
		Log.d("level: loading sprite: type=%s", typeName);
		
		// get the sprite name
		String name = element.getAttribute("name");
		Sprite sprite;
		
		// dynamic sprites?
		if (spriteTemplates.containsKey(typeName)) {
			// Templates are checked first, so a template shadows a provider type with the same
			// name.
			sprite = spriteTemplates.get(typeName).create();
		} else {
			// create a new sprite
			sprite = spriteProvider.create(typeName);
		}
		
		// set its name
		sprite.setName(name);
		
		// set its position from string
		String posText = element.getAttribute("pos");
		// Sprite positions are written in grid coordinates and converted by toWorldPos;
		// parsePlayer, by contrast, stores the spawn position without conversion.
		Vector3 pos = UnearthMath.toWorldPos(UnearthMath.parseVector3(posText));
		sprite.setWorldPos(pos);
		
		// set its direction from string if applicable
		if (element.hasAttribute("direction")) {
			// Enum.valueOf needs the exact constant name; anything else throws
			// IllegalArgumentException and ends the read.
			Direction direction = Enum.valueOf(Direction.class, element.getAttribute("direction"));
			sprite.setDirection(direction);
		}
		
		// if has "movePoints"
		if (element.hasAttribute("movePoints")) {
			// split points
			String movePointsText = element.getAttribute("movePoints");
			// Points are written back to back in braces. For example, "{1,2,3}{4,5,6}" splits on
			// '}' into "{1,2,3" and "{4,5,6", and each piece loses its leading '{' before parsing.
			// A piece whose first character is not '{' is skipped.
			String[] pointTexts = movePointsText.split("\\}");
			for (String pointText : pointTexts) {
				if (pointText.charAt(0) == '{') {
					pointText = pointText.substring(1);
					Vector3 pointPos = UnearthMath.toWorldPos(UnearthMath.parseVector3(pointText));
					sprite.addMovePoint(pointPos);
				}
			}
		}
		
		// if has "moveSpeed"
		if (element.hasAttribute("moveSpeed")) {
			String moveSpeedText = element.getAttribute("moveSpeed");
			sprite.setMoveSpeed(Float.valueOf(moveSpeedText));
		}
		
		// if has "isMajor"
		if (sprite instanceof Checkpoint && element.hasAttribute("isMajor")) {
			((Checkpoint)sprite).setMajor(Boolean.parseBoolean(element.getAttribute("isMajor")));
		}
		
		// set as active actor if applicable
		if (sprite instanceof Player) {
			// A Player element therefore sets the active actor in addition to being added as a
			// sprite.
			room.setActiveActor((Actor)sprite);
		}
		
		// if has "useAi"
		if (sprite instanceof Npc) {
			if (element.hasAttribute("useAi")) {
				((Npc)sprite).setUseAi(Boolean.parseBoolean(element.getAttribute("useAi")));
			}
			
			// if has "smartAi"
			if (element.hasAttribute("smartAi")) {
				((Npc)sprite).setSmartAi(Boolean.parseBoolean(element.getAttribute("smartAi")));
			}
			
			// if has "mobType"
			if (element.hasAttribute("mobType")) {
				String mobTypeText = element.getAttribute("mobType");
				((Mob)sprite).setMobType(Enum.valueOf(MobType.class, mobTypeText));
			}
			
			// if has "originalPos"
			if (element.hasAttribute("originalPos")) {
				String originalPosText = element.getAttribute("originalPos");
				Vector3 originalPos = UnearthMath.toWorldPos(UnearthMath.parseVector3(originalPosText));
				((Npc)sprite).setOriginalPos(originalPos);
			}
		}
		
		if (sprite instanceof CustomBoundingBox) {
			CustomBoundingBox customBoundingBox = ((CustomBoundingBox)sprite);
			
			// if has collisionSerial
			if (element.hasAttribute("collisionSerial")) {
				// Integer.parseInt throws on non-numeric text, which ends the whole read.
				int serialNumber = Integer.parseInt(element.getAttribute("collisionSerial"));
				customBoundingBox.setCollisionSerial(serialNumber);
			}
		}
		
		// add to the room
		room.addSprite(sprite);
		
		// add the sprite to the hash table
		spriteMap.put(element, sprite);
	}
	
	/**
	 * Sets the spawn point in grid units and the player's fall threshold. The threshold goes to
	 * the game's player object, not to the room.
	 */
	private void parsePlayer(Element element, Room room) {
		// retrieve position
		String posText = element.getAttribute("pos");
		room.setSpawnGridPos(UnearthMath.parseVector3(posText));
		
		// retrieve alignment?
		String alignText = element.getAttribute("align");
		// getAttribute returns an empty string for a missing attribute, so the alignment is only
		// set when align is present.
		if (!alignText.isEmpty()) {
			room.setSpawnAlign(Enum.valueOf(BlockAlign.class, alignText));
		}
		
		// set fall threshold from attribute, or the default
		if (element.hasAttribute("fallThreshold")) {
			// get values from attributes
			String fallThresholdText = element.getAttribute("fallThreshold");
			// The attribute is in blocks and is scaled to world units: a value of 2 becomes 2 *
			// Block.WORLD_SIZE.
			float fallThreshold = Float.valueOf(fallThresholdText) * Block.WORLD_SIZE;
			
			Game.getInst().getPlayer().setFallThreshold(fallThreshold);
		} else {
			// When the attribute is missing a fixed fallback is set, so a threshold from a
			// previously loaded room does not carry over.
			Game.getInst().getPlayer().setFallThreshold(3136f);
		}
	}
	
	public void setSpriteTemplates(Hashtable<String, DynamicSpriteTemplate> spriteTemplates) {
		// Stored by reference, so changes the caller makes to the table later are seen by later
		// reads.
		this.spriteTemplates = spriteTemplates;
	}

	public boolean isLoadBlocks() {
		return loadBlocks;
	}

	public void setLoadBlocks(boolean loadBlocks) {
		this.loadBlocks = loadBlocks;
	}

	public boolean isLoadEvents() {
		return loadEvents;
	}

	public void setLoadEvents(boolean loadEvents) {
		this.loadEvents = loadEvents;
	}

	public boolean isLoadLua() {
		return loadLua;
	}

	public void setLoadLua(boolean loadLua) {
		this.loadLua = loadLua;
	}

	public boolean isLoadPlayer() {
		return loadPlayer;
	}

	public void setLoadPlayer(boolean loadPlayer) {
		this.loadPlayer = loadPlayer;
	}
}
