/*
 * Finds the sprites under a screen point by stepping diagonally through grid cells from a world
 * start position and returning the sprites of the first occupied cell. findAtScreen2D turns the
 * screen point into that start using the camera and an offset, then hands it to scanDepth. Each
 * step moves one cell down in x and y and one up in z. When a cell is empty, the step can also
 * test the neighbouring cells to the left, right and behind. The grid is read from the current
 * room state on every lookup.
 */
package unearth.sprites.utility;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import unearth.Camera;
import unearth.Game;
import unearth.Log;
import unearth.Settings;
import unearth.UnearthMath;
import unearth.sprites.Sprite;
import unearth.state.EntityCell;
import unearth.state.EntityGrid;

public class SpriteFinder
{
	private Camera camera;
	
	public SpriteFinder(Camera camera)
	{
		this.camera = camera;
	}
	
	/**
	 * The step count is the frustum depth in whole cells, truncated: a depth of 1000 gives 15
	 * steps.
	 */
	public List<Sprite> findAtScreen2D(Vector2 screen)
	{
		// determine the maximum possible depth we could possible be on
		int blockDepth = (int)(this.camera.getFrustumDepth() / 64f);
		
		// determine from the block depth what the starting x, y, z should be to start probing for the sprites
		float yIsometricOffset = 80;
		// The fatFinger setting is added on top of the fixed 80 offset before projecting.
		float yOffset = Settings.inst().fatFinger + yIsometricOffset;
		Vector3 start3 = UnearthMath.toWorldVector(screen, this.camera, blockDepth, yOffset);
		start3.x -= 8f;
		start3.z += 10f;
		
		// Side tests are always enabled for screen lookups.
		return this.scanDepth(blockDepth, start3, true);
	}
	
	public List<Sprite> scanDepth(int depth, Vector3 startWorldPos, boolean blockSideTest)
	{
		float x = startWorldPos.x;
		float y = startWorldPos.y;
		float z = startWorldPos.z;
		
		// grid position
		int dx = (int)Math.ceil(x / 64f);
		// x rounds up while y and z round down: x=100 gives cell 2, y=100 gives cell 1.
		int dy = (int)Math.floor(y / 64f);
		int dz = (int)Math.floor(z / 64f);
		
		// adjusted position
		Vector3 worldPos = new Vector3();
		ArrayList<Sprite> hits = new ArrayList<>();
		
		// start scanning
		for(int d = 0; d < depth; d++, dx--, dy--, dz++)
		{
			int worldX = dx * 64;
			int worldY = dy * 64;
			int worldZ = dz * 64;
			worldPos.set(worldX, worldY, worldZ);
			// getWorldCell only returns cells holding at least one sprite, so any non-null cell is
			// a hit.
			EntityCell cell = this.getGrid().getWorldCell(worldX, worldY, worldZ);
			
			if(this.cellIsUseful(cell))
			{
				hits.addAll(cell.getSprites());
				// Stops at the nearest hit, so cells further along the diagonal are never
				// reported.
				break;
			}
			else if(blockSideTest)
			{
				// calculate the point within this cell
				Vector3 o = new Vector3(x % 64f, 0, z % 64f);
				
				// Java's % keeps the sign of the dividend, so x=-10 gives -10, corrected here to
				// 54.
				if(o.x < 0)
					o.x += 64f;
				if(o.z < 0)
					o.z += 64f;
				
				// get p from our current location within the block to test against this block
				Vector3 p = new Vector3(worldX + o.x, worldY, worldZ + o.z);
				// b and c are the corners shared by both triangles; the two choices of a split the
				// cell's square along the b–c diagonal.
				Vector3 b = new Vector3(worldX, worldY, worldZ + 64);
				Vector3 c = new Vector3(worldX + 64, worldY, worldZ);
				
				// perform tests on surrounding cells
				EntityCell leftCell = this.getGrid().getWorldCell(worldX - 64, worldY, worldZ);
				
				if(this.cellIsUseful(leftCell))
				{
					Log.v("left?");
					Vector3 a = new Vector3(worldX, worldY, worldZ);
					
					Log.v("o: " + UnearthMath.toStringInt(o));
					Log.v("p: " + UnearthMath.toStringInt(p));
					Log.v("a: " + UnearthMath.toStringInt(a));
					Log.v("b: " + UnearthMath.toStringInt(b));
					Log.v("c: " + UnearthMath.toStringInt(c));
					
					if(UnearthMath.pointInTriangle(p, a, b, c))
					{
						Log.v("pinpoly left!");
						hits.addAll(leftCell.getSprites());
						break;
					}
				}
				
				EntityCell rightCell = this.getGrid().getWorldCell(worldX, worldY, worldZ + 64);
				
				if(this.cellIsUseful(rightCell))
				{
					Log.v("right?");
					Vector3 a = new Vector3(worldX + 64, worldY, worldZ + 64);
					
					Log.v("o: " + UnearthMath.toStringInt(o));
					Log.v("p: " + UnearthMath.toStringInt(p));
					Log.v("a: " + UnearthMath.toStringInt(a));
					Log.v("b: " + UnearthMath.toStringInt(b));
					Log.v("c: " + UnearthMath.toStringInt(c));										
					
					if(UnearthMath.pointInTriangle(p, a, b, c))
					{
						Log.v("pinpoly right!");													
						hits.addAll(rightCell.getSprites());
						break;
					}
				}
				
				// The behind cell is accepted without any triangle test.
				EntityCell behindCell = this.getGrid().getWorldCell(worldX - 64, worldY, worldZ + 64);
				
				if(this.cellIsUseful(behindCell))
				{
					Log.v("behind!");
					hits.addAll(behindCell.getSprites());
					break;
				}
			}
		}
		
		// The list is empty if no occupied cell is met within the depth steps.
		return hits;
	}
	
	private EntityGrid getGrid()
	{
		return Game.getRoomState().getGrid();
	}
	
	private boolean cellIsUseful(EntityCell cell)
	{
		// A null check is enough, because getWorldCell already drops cells without sprites.
		return cell != null;
	}
}
