package unearth.sprites.modifiers;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import unearth.Game;
import unearth.events.EventType;
import unearth.events.args.MoveToCellArgs;
import unearth.sprites.Actor;
import unearth.sprites.Sprite;
import unearth.sprites.utility.SpriteException;

public class MovementController extends SpriteModifier {
	private MovementMode mode = MovementMode.Reverse;
	ArrayList<Vector3> Points = new ArrayList<Vector3>();
	Sprite owner;	
	int pointsIndex;
	int indexInc;

	public MovementController(Sprite value) {
		this.owner = value;
		// Starts at -1 so the first advance selects point 0.
		pointsIndex = -1;
		indexInc = 1;	
	}
	
	public void add(Vector3 movePoint){
		this.Points.add(movePoint.cpy());
	}

	// Picks the next point and raises an event to move there.
	@Override
	public void update(float deltaTime) throws SpriteException {
		if (!this.Points.isEmpty()){ 
			// A new point is chosen only after the previous move finished and while the position
			// is unlocked.
			if(owner.getMoveTarget() == null && !owner.isPositionLocked()){
				// Actor must move between tiles first.
				if (this.owner instanceof Actor) {
					if (((Actor)this.owner).isWalking()) {
						return;
					}
				}
				updatePointsIndex();				
				Game.events().raise(EventType.MoveToCell, 
						new MoveToCellArgs(owner.getId(), Points.get(pointsIndex)));
			}
		}
		super.update(deltaTime);
	}
	
	private void updatePointsIndex() {
		// With 3 points, Reverse visits 0, 1, 2, 1, 0, 1, ...; Repeat visits 0, 1, 2, 0, ...
		pointsIndex += indexInc;
		if (pointsIndex >= Points.size()) {
			switch (this.mode) {
			case Repeat:
				pointsIndex = 0;
				// position in middle of tile by default
				Vector3 offset = new Vector3(64.0f, 0, 64.0f);
				offset.sub(owner.getWorldSize()).mul(0.5f);
				offset.y = 0;
				owner.setWorldPos(Points.get(pointsIndex).cpy().add(offset));
				break;
			case Reverse:
				indexInc = -1;
				// Steps back from the last point to the one before it, or stays on a single point.
				pointsIndex = Math.max(Points.size() - 2, 0);
				break;
			}
		} else if (pointsIndex < 0) {
			indexInc = 1;
			// Bounces off the first point to point 1, or stays on a single point.
			pointsIndex = Math.min(1, Points.size() - 1);
		}
	}
	
	public MovementMode getMode(){ return this.mode; }
	
	/**
	 * Must match a constant name exactly, otherwise IllegalArgumentException.
	 */
	public void setMode(String value){ this.mode = MovementMode.valueOf(value); }
}
