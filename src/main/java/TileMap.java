/*
 * Holds a tile set read from a stream: paletted sprite banks, a sprite table, cells made of
 * positioned sprite entries, and per-tile rows of attribute pairs. load fills every table in
 * stream order and then caches the sprites' starting frames. draw applies a frame set to the
 * sprites, and drawCells paints one tile row's cell entry by entry. The attribute pairs also feed
 * the solidity test, four nibble lookups, two rectangle banks and a row cursor.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
	public short spriteCount;
	private PalettedSprite[] sprites;
	private short spriteInfoCount;
	private short[] spriteInfo;
	private short cellCount;
	private byte[] cellBankIndex;
	private byte[] cellEntryCounts;
	private short[] cellEntryStart;
	private short entryCount;
	private int[] entries;
	public short tileCount;
	private byte[] tileRowData;
	public byte[] tileRowCounts;
	public short[] tileStart;
	private short attributeCount;
	public short[] tileAttributes;
	private short bankACount;
	private short bankBCount;
	private short[] bankA;
	private short[] bankB;
	private short animCount;
	private byte[] animTable;
	private short[] cachedPalette;
	private static short[] secondScratch = new short[4];
	private static short[] firstScratch = new short[4];

	public TileMap() {
	}

	public final void draw(Graphics graphics, int tile, int layer, int x, int y, boolean mirror,
			short[] palette) {
		// A null palette falls back to the cache. Each entry's high and low bytes go to the
		// matching sprite's setFrame.
		short[] frames = palette == null ? cachedPalette : palette;
		for (int k = 0; k < spriteCount; k++) {
			sprites[k].setFrame(frames[k] >> 8 & 0xff, frames[k] & 0xff);
		}

		drawCells(graphics, tile, layer, x, y, mirror);
	}

	public final void draw(Graphics graphics, int tile, int layer, int x, int y, boolean mirror) {
		draw(graphics, tile, layer, x, y, mirror, cachedPalette);
	}

	public final void drawCells(Graphics g, int tile, int layer, int x, int y, boolean mirror) {
		// Each row has two attribute shorts at tileStart[tile] + layer*2. The first holds the cell
		// index in bits 0-9 and a count in bits 10-14; the second holds flags.
		int cell = tileAttributes[tileStart[tile] + (layer << 1)] >> 0 & 0x3ff;

		for (int j = 0; j < cellEntryCounts[cell]; j++) {
			// each entry packs a sprite reference, signed 9-bit offsets and a transform
			int off = cellEntryStart[cell] + j;
			// Bits 18-27 hold the sprite reference, 9-17 dx, 0-8 dy and 28-30 the transform code.
			int spriteRef = entries[off] >> 18 & 0x3ff;
			int dx = entries[off] >> 9 & 0x1ff;
			int dy = entries[off] & 0x1ff;
			int flip = (entries[off] >> 28) & 0x07;

			// Sign-extends the 9-bit offsets; e.g. 0x1F0 (496) becomes -16.
			if ((dx & 0x100) != 0)
				dx |= 0xfffffe00;
			if ((dy & 0x100) != 0)
				dy |= 0xfffffe00;

			// references from 700 on point into the shared pack
			TileMap pack;
			// E.g. reference 705 reads entry 5 of the shared pack.
			if (spriteRef < 700) {
				pack = this;
			} else {
				pack = Actor.animPacks[0];
				spriteRef -= 700;
			}

			// The top three bits pick the pack's sprite bank and the low 13 bits the frame within
			// it.
			int bankIdx = pack.spriteInfo[spriteRef] >> 13 & 0x7;
			int spriteNo = pack.spriteInfo[spriteRef] & 0x1fff;

			if (mirror) {
				// Swaps codes 0 and 4 and codes 2 and 5, sends 1 to 6 and 3 to 7, and leaves 6 and
				// 7 unchanged.
				flip = flip == 0 ? 4
						: flip == 4 ? 0
								: flip == 2 ? 5
										: flip == 5 ? 2 : flip == 1 ? 6 : flip == 3 ? 7 : flip;

				// Reflects the offset about the anchor using the drawn extent, which is frame
				// height for codes 6 and 7 and width otherwise; e.g. dx 4 with width 10 becomes
				// -14.
				if (flip != 6 && flip != 7) {
					dx = -dx - pack.sprites[bankIdx].getFrameWidth(spriteNo);
				} else {
					dx = -dx - pack.sprites[bankIdx].getFrameHeight(spriteNo);
				}
			}

			pack.sprites[bankIdx].draw(g, spriteNo, x + dx, y + dy, Graphics.TOP | Graphics.LEFT, flip);
		}
	}

	public final short[] getPalette() {
		// Built once from each sprite's getState; load calls this so the cache exists before any
		// draw with a null palette.
		if (cachedPalette == null) {
			cachedPalette = new short[spriteCount];
			for (int i = 0; i < spriteCount; i++) {
				cachedPalette[i] = sprites[i].getState();
			}

		}
		// Callers get a copy, so changing it leaves the cache intact.
		short[] copy = new short[cachedPalette.length];
		System.arraycopy(cachedPalette, 0, copy, 0, cachedPalette.length);
		return copy;
	}

	public final short[] getBank(byte bank, int tile, int layer) {
		// The row's low 10 bits index the cell. Each cell has two bytes in cellBankIndex, one per
		// bank, read unsigned and multiplied by four; e.g. byte 0x83 gives offset 524. Any bank
		// other than 1 or 2 returns null.
		int spriteRef = tileAttributes[tileStart[tile] + (layer << 1)] >> 0 & 0x3ff;
		int offset;
		switch (bank) {
		default:
			return null;

		case 1:
			offset = (cellBankIndex[spriteRef << 1] & 0xff) << 2;
			// The four shorts land in a shared static scratch array, so the next call for the same
			// bank overwrites the result.
			System.arraycopy(bankA, offset, firstScratch, 0, 4);
			return firstScratch;

		case 2:
			offset = (cellBankIndex[(spriteRef << 1) + 1] & 0xff) << 2;
			System.arraycopy(bankB, offset, secondScratch, 0, 4);
			return secondScratch;
		}
	}

	public final boolean isSolid(int tile, int layer) {
		// Tests the second short; a value with bit 15 set is negative and so reads as not solid.
		return tileAttributes[tileStart[tile] + ((layer << 1) + 1)] > 0;
	}

	public final int getLowNibble(int tile, int layer) {
		return tileAttributes[tileStart[tile] + ((layer << 1) + 1)] & 0xf;
	}

	public final int getSecondNibble(int tile, int layer) {
		return (tileAttributes[tileStart[tile] + ((layer << 1) + 1)] & 0xf0) >> 4;
	}

	public final int getThirdNibble(int tile, int layer) {
		short value;

		return ((value = tileAttributes[tileStart[tile] + ((layer << 1) + 1)]) & 0xf00) >> 8;
	}

	public final int getFourthNibble(int tile, int layer) {
		short value;

		return ((value = tileAttributes[tileStart[tile] + ((layer << 1) + 1)]) & 0xf000)
				>> 12;
	}

	public final void advanceCursor(short tile, short[] cursor) {
		cursor[1]++;
		// cursor[0] is the row and cursor[1] counts within it up to the count in bits 10-14; past
		// the last row it wraps to row 0. E.g. with a count of 2 the cursor goes (0,0), (0,1),
		// (1,0).
		if (cursor[1] < (tileAttributes[tileStart[tile] + (cursor[0] << 1)] >> 10 & 0x1f))
			return;
		cursor[1] = 0;
		cursor[0]++;
		if (cursor[0] < tileRowCounts[tile])
			return;
		cursor[0] = 0;
		return;
	}

	public static final TileMap load(DataInputStream stream) throws Exception {
		TileMap map = new TileMap();

		// Reads must follow the stream layout exactly. The cell and tile start tables hold count +
		// 1 shorts, the attribute table two shorts per entry, each bank four shorts per entry and
		// the animation table five bytes per entry.
		map.spriteCount = (short) stream.readByte();
		map.sprites = new PalettedSprite[map.spriteCount];
		for (int i = 0; i < map.spriteCount; i++) {
			map.sprites[i] = PalettedSprite.load(stream);
		}

		map.spriteInfoCount = stream.readShort();
		map.spriteInfo = new short[map.spriteInfoCount];
		for (int i = 0; i < map.spriteInfoCount; i++) {
			map.spriteInfo[i] = stream.readShort();
		}

		map.cellCount = stream.readShort();
		map.cellBankIndex = new byte[map.cellCount << 1];
		stream.readFully(map.cellBankIndex);
		map.cellEntryCounts = new byte[map.cellCount];
		stream.readFully(map.cellEntryCounts);
		map.cellEntryStart = new short[map.cellCount + 1];
		for (int i = 0; i < map.cellEntryStart.length; i++) {
			map.cellEntryStart[i] = stream.readShort();
		}

		map.entryCount = stream.readShort();
		map.entries = new int[map.entryCount];
		for (int i = 0; i < map.entryCount; i++) {
			map.entries[i] = stream.readInt();
		}

		map.tileCount = stream.readShort();
		map.tileRowData = new byte[map.tileCount];
		stream.readFully(map.tileRowData);
		map.tileRowCounts = new byte[map.tileCount];
		stream.readFully(map.tileRowCounts);
		map.tileStart = new short[map.tileCount + 1];
		for (int i = 0; i < map.tileStart.length; i++) {
			map.tileStart[i] = stream.readShort();
		}

		map.attributeCount = stream.readShort();
		map.tileAttributes = new short[map.attributeCount << 1];
		for (int i = 0; i < map.tileAttributes.length; i++) {
			map.tileAttributes[i] = stream.readShort();
		}

		map.bankACount = stream.readShort();
		map.bankBCount = stream.readShort();

		map.bankA = new short[map.bankACount << 2];
		map.bankB = new short[map.bankBCount << 2];
		for (int i = 0; i < map.bankA.length; i++) {
			map.bankA[i] = stream.readShort();
		}
		for (int i = 0; i < map.bankB.length; i++) {
			map.bankB[i] = stream.readShort();
		}

		map.animCount = stream.readShort();
		map.animTable = new byte[map.animCount * 5];
		stream.readFully(map.animTable);

		map.getPalette();

		return map;
	}

	public final void release() {
		// After this the map must not be drawn or queried, because the sprites and tables are
		// null.
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				sprites[i].release();
			}
			sprites = null;
		}
		spriteInfo = null;
		cellBankIndex = null;
		cellEntryCounts = null;
		entries = null;
		tileRowData = null;
		tileRowCounts = null;
		tileAttributes = null;
		bankA = null;
		bankB = null;
		animTable = null;
	}
}
