package unearth.sprites;

import com.badlogic.gdx.math.Vector3;

import unearth.sprites.local.Line;
import unearth.sprites.utility.SpriteException;

public class CustomBoundingBox extends Sprite {
	
	private static final int SUB_BOUNDINGBOX_ROWS = 2;
	private static final int SUB_BOUNDINGBOX_COLUMNS = 2;
	
	private int collisionSerial = 0;

	public CustomBoundingBox() {
		
		// each sub box covers half of the sprite size
		getWorldSize().mul(.5f);	// X+Z
		getWorldSize().y = 64;		// Y
		setCenterOnCreate(false);
		
	}

	/**
	 * divide the boundingbox into zones - each zone can have different collision behavior.
	 * each decimal digit of the serial number (from the thousands down) enables one zone
	 * when it is 1.
	 */
	public void setCollisionSerial(int serialNumber) {
		collisionSerial = serialNumber;
	}

	@Override
	public boolean collides(Vector3 otherPos, Vector3 otherSize) {
		int sn = collisionSerial;
		// Digits are read from the thousands down in x-major order: zones (0,0), (0,1), (1,0),
		// (1,1). Serial 1001 enables (0,0) and (1,1). Only a digit of exactly 1 enables a zone.
		int mask = 1000;
		
		Vector3 originalWorldPos = getWorldPos().cpy();
		// super.collides reads the live world position, so it is shifted per zone and then
		// restored from the copy.
		Vector3 wp = getWorldPos();
		
		for (int x=0;x<SUB_BOUNDINGBOX_COLUMNS;x++)
			for (int z=0;z<SUB_BOUNDINGBOX_ROWS;z++) {
				
				if (sn / mask == 1) {
					wp.x += x * getWorldSize().x;
					wp.z += z * getWorldSize().z;
					boolean result = super.collides(otherPos, otherSize);
					// Restored before any early return, so the sprite never stays shifted.
					setWorldPos(originalWorldPos);
					if (result)
						return true;
				}
				
				sn = sn % mask;
				mask /= 10;
			}
		
		// No enabled zone hit; serial 0 never collides.
		return false;
	}

	@Override
	public void render() throws SpriteException {
		if (showDebugFrame()) {
			
			int sn = collisionSerial;
			int mask = 1000;
			
			Vector3 originalWorldPos = getWorldPos().cpy();
			Vector3 wp = getWorldPos();
				
			for (int x=0;x<SUB_BOUNDINGBOX_COLUMNS;x++)
				for (int z=0;z<SUB_BOUNDINGBOX_ROWS;z++) {
					
					if (sn / mask == 1) {
						wp.x += x * getWorldSize().x;
						wp.z += z * getWorldSize().z;
						// Debug lines are rebuilt at each shifted zone position, so one frame is
						// drawn per enabled zone.
						updateDebugFrame();
						for (Line line : getDebugLines()) {
							line.render();
						}
						setWorldPos(originalWorldPos);
					}
					
					sn = sn % mask;
					mask /= 10;
		}
		}
	}

}
