// Stand-in for the native card and passport detector, which no registry serves: a small detector
// in Java that finds the card by its colour against the background.
package cvlib.zcard;

/**
 * The background is the colour of the image's first corner pixel; a pixel belongs to the card when
 * one of its red, green or blue values differs from the background's by more than THRESHOLD. The
 * card is the bounding box of those pixels, and it counts only when it covers at least an eighth
 * of the image.
 */
public class ZPassport
{
	private static final int THRESHOLD = 48;

	private int[] pixels;
	private int imageWidth;
	private int left;
	private int top;
	private int boxWidth;
	private int boxHeight;
	private int cropWidth;
	private int cropHeight;

	public void create()
	{
	}

	public void release()
	{
		pixels = null;
	}

	public int getCropWidth()
	{
		return cropWidth;
	}

	public int getCropHeight()
	{
		return cropHeight;
	}

	/**
	 * Returns 1 when a card is found, else 0.
	 */
	protected int detectCard(int[] argb, int width, int height)
	{
		pixels = null;
		cropWidth = 0;
		cropHeight = 0;
		int background = argb[0];
		int minX = width, minY = height, maxX = -1, maxY = -1;
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				if (differs(argb[y * width + x], background))
				{
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		if (maxX < 0 || (long) (maxX - minX + 1) * (maxY - minY + 1) * 8 < (long) width * height)
			return 0;
		pixels = argb;
		imageWidth = width;
		left = minX;
		top = minY;
		boxWidth = maxX - minX + 1;
		boxHeight = maxY - minY + 1;
		return 1;
	}

	private static boolean differs(int a, int b)
	{
		for (int shift = 0; shift <= 16; shift += 8)
		{
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > THRESHOLD)
				return true;
		}
		return false;
	}

	/**
	 * The found card scaled to the given size (nearest pixel), rows packed; null when none was
	 * found.
	 */
	protected int[] cropCard(int width, int height)
	{
		if (pixels == null)
			return null;
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			int row = (top + (int) ((long) y * boxHeight / height)) * imageWidth + left;
			for (int x = 0; x < width; x++)
				out[y * width + x] = pixels[row + (int) ((long) x * boxWidth / width)];
		}
		cropWidth = width;
		cropHeight = height;
		return out;
	}

	protected int getBoxWidth()
	{
		return boxWidth;
	}

	protected int getBoxHeight()
	{
		return boxHeight;
	}
}
