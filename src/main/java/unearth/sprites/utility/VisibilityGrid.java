package unearth.sprites.utility;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import unearth.Game;
import unearth.Settings;
import unearth.events.Events;
import unearth.graphics.DebugWireframe;
import unearth.state.EntityGrid;

/**
 * Records the blocks visible from a point, reading block types from the wrapped grid and writing
 * them through its own setWorldBlock.
 */
public class VisibilityGrid extends EntityGrid
{
	private final EntityGrid grid;

	/***********************************************************************************************
	 * Creates a new VisibilityGrid instance.
	 **********************************************************************************************/
	public VisibilityGrid(EntityGrid grid, Events events)
	{
		super(grid.getSize(), events);
		this.grid = grid;
	}

	/***********************************************************************************************
	 * Updates the visibility grid around a point.
	 **********************************************************************************************/
	public void update(Vector3 p)
	{
		// 512 world units is eight 64-unit blocks.
		this.updateVisibleBlocks(p, 512);
	}

	/***********************************************************************************************
	 * Performs an expensive visibility calculation from a point. Updates the visibility grid.
	 **********************************************************************************************/
	public void updateVisibleBlocks(Vector3 pos, float distance)
	{
		DebugWireframe wf = Game.getInst().getVisibilityWireframe();
		boolean debug = Settings.inst().debugFov;

		if(debug)
			wf.reset();

		// With distance 512: 128 rays, each turn about 0.049 radians, and traceStep 1/8, so eight
		// samples per ray.
		double resolution = distance / 4f;
		double traceStep = 1 / (distance / 64f); // one block at a time
		double turn = (Math.PI * 2) / resolution;

		Vector3 t = new Vector3();
		// Adding 32 moves the source half a block on every axis, to the block centre when pos is
		// block-aligned.
		Vector3 source = pos.cpy().add(32);

		final float red = Color.toFloatBits(1, 0, 0, 1);
		final float green = Color.toFloatBits(0, 1, 0, 1);
		final float blue = Color.toFloatBits(0, 0, 1, 1);

		for(double angle = 0; angle < Math.PI * 2; angle += turn)
		{
			// Rays run only in the horizontal x-z plane; every sample stays at the source height.
			t.set((float)Math.cos(angle), 0, (float)Math.sin(angle));
			t.mul(distance);
			t.add(source);
			Vector3 c = new Vector3();

			boolean hit = false;

			for(float fraction = 0; fraction < 1; fraction += traceStep)
			{
				c.set(source.cpy().lerp(t, fraction));

				// if we hit a block we set it, otherwise we set the blocks above and below
				int type = grid.getWorldBlock(c);

				// Type 0 is empty. Any other type is recorded and ends this ray.
				if(type != 0)
				{
					hit = true; // we have a ray stopper
					this.setWorldBlock(type, c);

					if(debug)
					{
						Vector3 c2 = c.cpy();
						snapToGrid(c2);
						wf.showCursor(c2);
						wf.showLine(source, c, green);
						wf.showLine(c, t, blue);
					}
				}
				else
				{
					// make sure to include the colliding blocks above and below us that are in our visible range
					Vector3 ca = c.cpy().add(0, 64, 0);
					int typeAbove = grid.getWorldBlock(ca);

					if(typeAbove != 0)
						this.setWorldBlock(typeAbove, ca);

					// One block above and one below are always checked. The block two below is
					// checked only when the block one below is empty.
					Vector3 cb = c.cpy().sub(0, 64, 0);
					int typeBelow = grid.getWorldBlock(cb);

					if(typeBelow != 0)
						this.setWorldBlock(typeBelow, cb);
					else
					{
						Vector3 cb2 = cb.cpy().sub(0, 64, 0);
						int typeBelow2 = grid.getWorldBlock(cb2);

						if(typeBelow2 != 0)
							this.setWorldBlock(typeBelow2, cb2);
					}
				}

				if(hit)
					break;
			}

			if(debug)
			{
				if(!hit)
					wf.showLine(source, t, red);
			}
		}
	}
}
