package unearth.ai;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import unearth.Game;
import unearth.UnearthException;
import unearth.UnearthMath;
import unearth.events.EventType;
import unearth.events.args.PlaySoundArgs;
import unearth.sprites.Actor;
import unearth.sprites.Mob;
import unearth.sprites.Player;
import unearth.sprites.Sprite;
import unearth.sprites.utility.MobType;
import unearth.sprites.utility.SpriteException;

/**
 * Drives the current room's mobs by mob type: followers chase the player, mirrorers copy an actor,
 * all others walk at nearby actors.
 */
public abstract class MobAi extends SpriteAi<Mob>
{
	/**
	 * Minimum milliseconds between two attacks of one mob.
	 */
	private static final float ATTACK_FREQ = 500;
	/**
	 * World-distance limit for chasing the player or walking at another actor.
	 */
	private static final float ATTACK_WALK_RANGE = 384;
	/**
	 * Only one mob chases the player at a time; others can take over once this is unset.
	 */
	private Mob follower;
	private ArrayList<Vector3> playerPath;

	@Override
	public void create() throws UnearthException
	{
		playerPath = new ArrayList<>();
		
		super.create();
	}
	
	@Override
	public void update(float delta) throws UnearthException
	{
		// No sprites are registered for the current room, so drop the follower and let any mob
		// claim the role next.
		if (getSprites() == null)
		{
			follower = null;
		}
		else
		{
			for (Mob m : getSprites())
			{
				if (m.isAlive())
				{
					if (m.getMobType() == MobType.Follower)
					{
						followNearest(m);
					}
					else if (m.getMobType() == MobType.Mirrorer)
					{
						copyMovement(m);
					}
					else
					{
						// A mob attacks at most once per ATTACK_FREQ ms. The timestamp is only
						// updated when attackNearest returns normally.
						if (System.currentTimeMillis() - m.getLastAttack() > ATTACK_FREQ)
						{
							try
							{
								attackNearest(m);
								m.setLastAttack(System.currentTimeMillis());
							}
							catch (UnearthException e)
							{
								throw new SpriteException("could not attack");
							}
						}
					}
				}
				// A dead follower no longer chases, so another mob can take over.
				else if (follower == m)
				{
					follower = null;
				}
			}
		}
	}
	
	private void copyMovement(Mob mob) throws SpriteException
	{
		Actor mirrorTarget = mob.getMirrorTarget();
		// While the target jumps, its jump speed becomes the walk speed so the mirrorer keeps
		// pace.
		if(mirrorTarget.getJumpTarget()==null)
		{
			mob.setWalkSpeed(mirrorTarget.getWalkSpeed());
			mob.setDirection(mirrorTarget.getDirection());
		}
		else
		{
			mob.setWalkSpeed(mirrorTarget.getJumpSpeed());
			mob.setDirection(mirrorTarget.getDirection());
		}
	}

	private void followNearest(Mob m) throws SpriteException
	{
		// no follower set or is this mob us?  
		if (follower == null || follower == m)
		{
			// is this mob frozen?
			if (m.isFrozen())
			{
				// see if it was us that was following the player
				if (follower == m)
				{
					// unset us as the follower so another mob can take over
					follower = null;
				}
				
				// don't actually do any walking
			}
			else
			{
				// get the player's world position and distance from ourself
				Player player = Game.getInst().getPlayer();
				float distance = Game.getInst().getPlayer().getWorldPos().dst(m.getWorldPos());
				
				// mobs already walking?
				if (m.isWalking())
				{
					// yes.  player within range?
					if (distance <= ATTACK_WALK_RANGE)
					{
						// yes.  get our new target
						m.setWalkTarget(player.getWorldPos(), 0);
						
						// Queued path points are dropped because the mob now walks straight at the
						// player.
						playerPath.clear();
					}
					else
					{
						// no.  go back to where we started
						m.setWalkTarget(m.getOriginalPos(), 0);
					}
				}
				// no.  is the player in sight (or are we already following) and in range?
				else if ((isInSight(m, Game.getInst().getPlayer()) || follower == m) && distance <= ATTACK_WALK_RANGE)
				{
					// yes. do we have a sleep animator?
					if (m.hasAnimator("sleep"))
					{
						// yes. hide it
						m.hideAnimator("sleep");
					}
					
					if (m.hasAnimator("walk"))
					{
						m.startAnimator("walk");
					}
					
					m.setWalkTarget(player.getWorldPos(), 0);
					
					// set this bad boy as the follower
					follower = m;
					
					// play a "activate" sound
					Game.events().raise(EventType.PlaySound, new PlaySoundArgs("robot/activate"));
				}

				// Once the mob has stopped walking, it walks to the next queued path point, taken
				// from the front of the queue.
				if (!m.isWalking() && !playerPath.isEmpty())
				{
					m.setWalkTarget(UnearthMath.toWorldPos(playerPath.get(0)), 0);
					
					playerPath.remove(0);
				}
			}
		}
	}

	private void attackNearest(Mob m) throws UnearthException
	{
		// walk towards the first other actor within range
		for (Sprite sprite : Game.getRoomState().getSprites())
		{
			if (!(sprite instanceof Actor))
			{
				// continue loop
			}
			else if (m.isDead() || m.isDieing())
			{
				// break loop
				break;
			}
			else if (!m.isUseAi())
			{
				// break loop
				break;
			}
			else if (m == sprite)
			{
				// continue loop
			}
			else
			{
				// Takes the first actor in range in room order, which is not necessarily the
				// nearest.
				if (sprite.getWorldPos().dst(m.getWorldPos()) <= ATTACK_WALK_RANGE)
				{
					// attack the sprite
					m.setWalkTarget(sprite.getWorldPos(), 1);
					
					// break loop
					break;
				}
			}
		}
	}
	
	/**
	 * True when the sprite is ahead of the mob's facing and within 32 units either side of that
	 * axis; y is ignored. Example: facing +x, offset (100, 0, 20) is in sight and (100, 0, 40) is
	 * not.
	 */
	public boolean isInSight(Mob m, Sprite sprite)
	{
		boolean inSight = false;
		// vector pointing from the npc to the player
		Vector3 offset = sprite.getWorldPos().cpy().sub(m.getWorldPos());
		Vector3 facing = UnearthMath.directionToVector3(m.getDirection());
		// A positive dot product means the sprite is in front. Equal positions give 0 and are
		// never in sight.
		if (facing.dot(offset) > 0)
		{
			if (facing.x != 0)
			{
				if (offset.z > -32 && offset.z < 32)
				{
					inSight = true;
				}
			} else if (facing.z != 0)
			{
				if (offset.x > -32 && offset.x < 32)
				{
					inSight = true;
				}
			}
		}
		return inSight;
	}
}
