// Stand-in for the native card detector, which no registry serves: see ZPassport.
package cvlib.zcard;

public class zcardany extends ZPassport
{
	public int detectBuffer(int[] argb, int width, int height)
	{
		return detectCard(argb, width, height);
	}

	/**
	 * The card scaled to the given height, its aspect kept.
	 */
	public int[] crop(int height)
	{
		return cropCard(Math.max(1, Math.round((float) getBoxWidth() * height / getBoxHeight())), height);
	}
}
