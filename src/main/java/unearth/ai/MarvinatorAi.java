package unearth.ai;

public class MarvinatorAi extends MobAi
{
	/**
	 * Creates the marvinator AI.
	 */
	public MarvinatorAi()
	{
		// Must equal the simple class name of the sprites this AI controls.
		setType("Marvinator");
	}
}
