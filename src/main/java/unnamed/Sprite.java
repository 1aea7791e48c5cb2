/*
 * Describes one frame of an image atlas: a source region drawn at an (x, y) origin relative to an
 * anchor, plus one hit box given by an offset and bound size. Geometry comes from a ten-entry
 * short array through setFromArray, and the shared Image from loadImages. The flip argument is the
 * MIDP transform passed to Graphics.drawRegion: the value-2 bit mirrors horizontally, the value-1
 * bit vertically, and toRect swaps axes when the value-4 bit is set. The static helpers apply the
 * same mirror and flip to row-major int or byte pixel buffers.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Drawable {
	public short x;
	public short y;
	public short width;
	public short height;
	public short offsetX;
	public short offsetY;
	public short boundWidth;
	public short boundHeight;
	public byte mirrored;
	/**
	 * Top-left of this frame's region inside image.
	 */
	short srcX;
	short srcY;
	Image image;
	static final short flipBits[] = new short[]{0, 16384, 8192, 24576};
	private static int seed = 55524;

	Sprite()
	{
	}

	/**
	 * Copies geometry and the mirrored flag only; target keeps its own srcX, srcY and image.
	 */
	void copyTo(Sprite target)
	{
		target.x = x;
		target.y = y;
		target.width = width;
		target.height = height;
		target.offsetX = offsetX;
		target.offsetY = offsetY;
		target.boundWidth = boundWidth;
		target.boundHeight = boundHeight;
		target.mirrored = mirrored;
	}

	/**
	 * Layout: x, y, srcX, srcY, width, height, offsetX, offsetY, packed bound width, boundHeight.
	 */
	void setFromArray(short data[])
	{
		x = data[0];
		y = data[1];
		srcX = data[2];
		srcY = data[3];
		width = data[4];
		height = data[5];
		offsetX = data[6];
		offsetY = data[7];
		// data[8] holds the bound width in its low 15 bits and the mirrored flag in bit 15
		boundWidth = (short)(data[8] & 32767);
		boundHeight = data[9];
		// The short is sign-extended before >>>, so a set bit 15 yields -1, not 1; for data[8] =
		// (short)0x8010 boundWidth is 16 and mirrored -1, and readers test mirrored != 0.
		mirrored = (byte)(data[8] >>> 15);
	}

	public boolean isSolid()
	{
		return false;
	}

	public void update(int alpha)
	{
	}

	public Sprite copy()
	{
		ResourceLoader.warmUp();
		return new TintedSprite(this);
	}

	public static void replaceWithCopies(Sprite sprites[])
	{
		// The first element decides for the whole array and elements are replaced in place; an
		// empty array is left unchanged.
		if (sprites.length > 0 && !sprites[0].isSolid())
		{
			for (int i = 0; i < sprites.length; i++)
			{
				sprites[i] = sprites[i].copy();
			}
			return;
		}
	}

	/**
	 * Mirroring reflects the region about the anchor: x = 2 and width = 10 covers 2..12 unflipped
	 * and -12..-2 with the value-2 bit set.
	 */
	public int getOriginX(int flip)
	{
		return ((flip & 2) == 0) ? (x) : (-(x + width));
	}

	public int getOriginY(int flip)
	{
		return ((flip & 1) == 0) ? (y) : (-(y + height));
	}

	public int getWidthValue(int flip)
	{
		return width;
	}

	public int getHeightValue(int flip)
	{
		return height;
	}

	/**
	 * Same reflection as getOriginX, applied to the hit box at x + offsetX with boundWidth.
	 */
	public final int getHitX(int flip)
	{
		return ((flip & 2) == 0) ? (x + offsetX) : (-((x + offsetX) + boundWidth));
	}

	public final int getHitY(int flip)
	{
		return ((flip & 1) == 0) ? (y + offsetY) : (-((y + offsetY) + boundHeight));
	}

	public final int getHitWidth(int flip)
	{
		return boundWidth;
	}

	public final int getHitHeight(int flip)
	{
		return boundHeight;
	}

	/**
	 * With the value-4 bit set the axes swap: the vertically reflected offset becomes rect.x and
	 * the sizes trade places. The rect is filled even for an empty box; the result tells whether
	 * it has area.
	 */
	public boolean toRect(CollisionBox rect, int offsetX, int offsetY, int flip)
	{
		if (flip == 0)
		{
			rect.x = (x + this.offsetX);
			rect.y = (y + this.offsetY);
			rect.width = boundWidth;
			rect.height = boundHeight;
		}
		else if ((flip & 4) == 0)
		{
			rect.x = ((flip & 2) == 0) ? (x + this.offsetX) : (-((x + this.offsetX) + boundWidth));
			rect.y = ((flip & 1) == 0) ? (y + this.offsetY) : (-((y + this.offsetY) + boundHeight));
			rect.width = boundWidth;
			rect.height = boundHeight;
		}
		else
		{
			rect.x = ((flip & 1) == 0) ? (y + this.offsetY) : (-((y + this.offsetY) + boundHeight));
			rect.y = ((flip & 2) == 0) ? (x + this.offsetX) : (-((x + this.offsetX) + boundWidth));
			rect.width = boundHeight;
			rect.height = boundWidth;
		}
		rect.group = -1;
		rect.kind = mirrored != 0 ? 4 : 3;
		rect.x += offsetX;
		rect.y += offsetY;
		return (boundWidth > 0 && boundHeight > 0);
	}

	/**
	 * Empty regions are skipped; the reflected top-left matches what getOriginX and getOriginY
	 * report.
	 */
	public void draw(Graphics g, int offsetX, int offsetY, int flip)
	{
		int x = (offsetX + (((flip & 2) == 0) ? (this.x) : (-(this.x + width))));
		int y = (offsetY + (((flip & 1) == 0) ? (this.y) : (-(this.y + height))));
		if (width > 0 && height > 0)
			g.drawRegion(image, srcX, srcY, width, height, flip, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * A Sprite has at most one hit box, so the count is 0 or 1 and boxes[0] is written only when
	 * the array has room.
	 */
	public int fillBoxes(int flip, CollisionBox boxes[], int type)
	{
		int count = 0;
		if (boundWidth > 0 && boundHeight > 0)
		{
			count++;
			if (count == 1 && boxes.length >= 1)
				toRect(boxes[0], 0, 0, flip);
		}
		return count;
	}

	/**
	 * Writes x, y, width, height and -1 into rect[0..4], so rect needs at least five entries.
	 */
	public int fillPixels(int flip, int rect[], int type)
	{
		int count = 0;
		if (boundWidth > 0 && boundHeight > 0)
		{
			count++;
			if (count == 1 && rect.length >= 5)
			{
				rect[0] = getHitX(flip);
				rect[1] = getHitY(flip);
				rect[2] = getHitWidth(flip);
				rect[3] = getHitHeight(flip);
				rect[4] = -1;
			}
		}
		return count;
	}

	public int getSegmentCount()
	{
		return (boundWidth > 0 && boundHeight > 0) ? 1 : 0;
	}

	static void loadImages(Sprite sprites[], int id, byte data[], DataInputStream stream)
	{
		// Every sprite in the set shares this one decoded image.
		Image image = ResourceLoader.loadImage(id, data);
		for (int i = 0; i < sprites.length; i++)
			sprites[i].image = image;
	}

	public int getKind()
	{
		return 0;
	}

	/**
	 * Buffers are row-major, width * height long. Transform 3, a half turn, is one full reversal,
	 * equal to mirroring then flipping: 2x2 [a b c d] becomes [d c b a].
	 */
	static void transformInts(int data[], int width, int height, int transform)
	{
		if (transform == 3)
			reverseInts(data, width, height);
		else
		{
			if ((transform & 2) != 0)
				mirrorInts(data, width, height);
			if ((transform & 1) != 0)
				flipInts(data, width, height);
		}
	}

	static void reverseInts(int data[], int width, int height)
	{
		for (int i = 0, j = data.length - 1; i < j; i++, j--)
		{
			int temp = data[i];
			data[i] = data[j];
			data[j] = temp;
		}
	}

	static void mirrorInts(int data[], int width, int height)
	{
		for (int p = 0, y = 0; y < height; y++)
		{
			int p1 = p;
			int p2 = p + width - 1;
			// width >>> 1 swaps per row; an odd width leaves the middle pixel, e.g. width 5 swaps
			// 0 with 4 and 1 with 3.
			for (int x = 0; x < width >>> 1; x++)
			{
				int temp = data[p1];
				data[p1] = data[p2];
				data[p2] = temp;
				p1++;
				p2--;
			}
			p += width;
		}
	}

	static void flipInts(int data[], int width, int height)
	{
		for (int x = 0; x < width; x++)
		{
			int p1 = x;
			// p2 starts on the last row and the pointers meet mid-column; an odd height leaves the
			// middle row in place.
			int p2 = x + width * (height - 1);
			for (int y = 0; y < height >>> 1; y++)
			{
				int temp = data[p1];
				data[p1] = data[p2];
				data[p2] = temp;
				p1 += width;
				p2 -= width;
			}
		}
	}

	/**
	 * Byte-per-pixel counterpart of transformInts with the same rules.
	 */
	static void transformBytes(byte data[], int width, int height, int transform)
	{
		if (transform == 3)
			reverseBytes(data, width, height);
		else
		{
			if ((transform & 2) != 0)
				mirrorBytes(data, width, height);
			if ((transform & 1) != 0)
				flipBytes(data, width, height);
		}
	}

	static void reverseBytes(byte data[], int width, int height)
	{
		for (int i = 0, j = data.length - 1; i < j; i++, j--)
		{
			byte temp = data[i];
			data[i] = data[j];
			data[j] = temp;
		}
	}

	static void mirrorBytes(byte data[], int width, int height)
	{
		for (int p = 0, y = 0; y < height; y++)
		{
			int p1 = p;
			int p2 = p + width - 1;
			for (int x = 0; x < width >>> 1; x++)
			{
				byte temp = data[p1];
				data[p1] = data[p2];
				data[p2] = temp;
				p1++;
				p2--;
			}
			p += width;
		}
	}

	static void flipBytes(byte data[], int width, int height)
	{
		for (int x = 0; x < width; x++)
		{
			int p1 = x;
			int p2 = x + width * (height - 1);
			for (int y = 0; y < height >>> 1; y++)
			{
				byte temp = data[p1];
				data[p1] = data[p2];
				data[p2] = temp;
				p1 += width;
				p2 -= width;
			}
		}
	}
}
