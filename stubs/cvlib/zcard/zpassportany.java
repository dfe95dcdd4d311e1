// Stand-in for the native passport detector, which no registry serves: see ZPassport.
package cvlib.zcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class zpassportany extends ZPassport
{
	/**
	 * The flags select the native detector's document types; this stand-in finds any card.
	 */
	public int detect(int[] argb, int width, int height, int flags)
	{
		return detectCard(argb, width, height);
	}

	public int detectFromFile(String path, int flags)
	{
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm == null)
			return 0;
		int[] argb = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(argb, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return detect(argb, bm.getWidth(), bm.getHeight(), flags);
	}

	/**
	 * The passport at its own size.
	 */
	public int[] crop()
	{
		return cropCard(getBoxWidth(), getBoxHeight());
	}
}
