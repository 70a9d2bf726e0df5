/*
 * Loads sprite data from a binary stream and draws frames tile by tile through
 * GameCanvas.graphics, using the attached renderer or drawRegion when none is set. read must run
 * first: it fills the tile size table, each frame's tile entries with start offset and count,
 * optional bounds and the sequence tables. Both draw methods turn each four-byte entry into a tile
 * index, position and flip mode and skip tiles off the 240 by 320 screen; they differ only in the
 * renderer call and the clip reset.
 */
import java.io.DataInputStream;

public final class SpriteSet {

	public final void read(DataInputStream dis) {
		formatVersion = GameCanvas.readInt(dis);
		// Read and discarded.
		GameCanvas.readUnsignedShort(dis);

		int numTileRects = GameCanvas.readUnsignedShort(dis);
		tileRects = new short[numTileRects << 1];
		// Forced true, so each tile rectangle read is a width and height pair and the four-short
		// branches are not taken.
		compactFormat = true;

		for (int i = 0, count = compactFormat ? 2 : 4; i < numTileRects; i++)
			for (int j = 0; j < count; j++)
				tileRects[i * count + j] = GameCanvas.readShort(dis);

		int numFrames = GameCanvas.readUnsignedShort(dis);
		frameBounds = new short[numFrames << 3];
		frameTileCount = new byte[numFrames];
		frameStart = new short[numFrames];

		short offset = 0;
		tileData = new byte[GameCanvas.readUnsignedShort(dis) << 2];

		for (int i = 0; i < numFrames; i++) {
			int numTiles;
			int flags = GameCanvas.readSignedByte(dis);
			frameTileCount[i] = (byte) (numTiles = GameCanvas
					.readSignedByte(dis));
			// Offsets count tiles and pos scales them to bytes: a first frame of 3 tiles puts the
			// second frame's entries at byte 12.
			frameStart[i] = offset;

			int pos = offset << 2;
			offset += numTiles;

			for (numTiles = numTiles << 2; --numTiles >= 0;)
				tileData[pos++] = GameCanvas.readByte(dis);

			// Bit 0x80 fills the first four of this frame's eight bounds slots and 0x40 the last
			// four; others stay 0.
			if ((flags & 0x80) != 0) {
				frameBounds[i << 3] = GameCanvas.readByte(dis);
				frameBounds[(i << 3) + 1] = GameCanvas.readByte(dis);
				frameBounds[(i << 3) + 2] = GameCanvas.readByte(dis);
				frameBounds[(i << 3) + 3] = GameCanvas.readByte(dis);
			}

			if ((flags & 0x40) != 0) {
				frameBounds[(i << 3) + 4] = GameCanvas.readByte(dis);
				frameBounds[(i << 3) + 5] = GameCanvas.readByte(dis);
				frameBounds[(i << 3) + 6] = GameCanvas.readByte(dis);
				frameBounds[(i << 3) + 7] = GameCanvas.readByte(dis);
			}
		}

		int numSequences = GameCanvas.readUnsignedShort(dis);
		sequenceLengths = new byte[numSequences];
		sequenceData = new byte[numSequences][];
		sequenceTimes = new byte[numSequences];

		for (int i = 0; i < numSequences; i++) {
			sequenceLengths[i] = GameCanvas.readSignedByte(dis);
			sequenceData[i] = new byte[sequenceLengths[i] << 1];
			GameCanvas.readBytes(dis, sequenceData[i], 0, sequenceData[i].length);
			sequenceTimes[i] = GameCanvas.readSignedByte(dis);
		}

		// Stored as one less than the rectangle count.
		numSequences = (GameCanvas.readSignedByte(dis) + 1);
		sequenceRects = new short[numSequences << 2];

		for (int i = 0; i < numSequences; i++) {
			sequenceRects[i << 2] = GameCanvas.readShort(dis);
			sequenceRects[(i << 2) + 1] = GameCanvas.readShort(dis);
			sequenceRects[(i << 2) + 2] = GameCanvas.readShort(dis);
			sequenceRects[(i << 2) + 3] = GameCanvas.readShort(dis);
		}
	}

	public final void drawFrame(int paletteIndex, int frameIndex, int offsetX,
			int offsetY, boolean flipX, boolean flipY) {
		int startPos, endPos;
		int i;
		int tdx, tdy;

		byte[] data = tileData;

		for (i = (startPos = frameStart[frameIndex] << 2), endPos = startPos
				+ (frameTileCount[frameIndex] << 2); i < endPos; i += 4) {
			int rx = 0, ry = 0, rw, rh;
			// The top two bits are the flip mode; the low six are the high bits of the tile index.
			int tile = 0, mode = (data[i + 1] & 0xff) >> 6;

			if (compactFormat) {
				// Since + binds tighter than <<, the whole index is doubled into a tileRects
				// offset: bytes 0x05 and 0x41 give mode 1, index 261, offset 522.
				tile = (data[i] & 0xff)
						+ ((data[i + 1] & 0x3f) << 8) << 1;
				rw = tileRects[tile];
				rh = tileRects[tile + 1];
			} else {
				tile = (data[i] & 0xff) << 2;
				rx = tileRects[tile];
				ry = tileRects[tile + 1];
				rw = tileRects[tile + 2];
				rh = tileRects[tile + 3];
			}

			tdx = offsetX;
			tdy = offsetY;

			// Bytes 2 and 3 are signed offsets; flipping negates one and toggles the matching mode
			// bit, which drawRegion takes as its transform.
			if (flipX) {
				tdx -= data[i + 2];
				mode ^= 2;
			} else
				tdx += data[i + 2];

			if (flipY) {
				tdy -= data[i + 3];
				mode ^= 1;
			} else
				tdy += data[i + 3];

			// A mirrored tile is shifted back by its size, so with flipX its span mirrors the
			// unflipped one about offsetX.
			if ((mode & 2) != 0)
				tdx -= rw;

			if ((mode & 1) != 0)
				tdy -= rh;

			int cx1 = tdx;
			int cy1 = tdy;
			int cx2 = tdx + rw;
			int cy2 = tdy + rh;

			if (cx2 > 240)
				cx2 = 240;

			if (cy2 > 320)
				cy2 = 320;

			// Only right and bottom edges are clamped, so partly visible tiles draw: tdx 235,
			// width 16 leaves 5 pixels, while tdx 240 leaves 0 and is skipped.
			if (cx2 > 0 && cy2 > 0 && cx2 - cx1 > 0 && cy2 - cy1 > 0) {
				if (renderer != null) {
					renderer.setLayer(paletteIndex);

					if (compactFormat)
						renderer.drawTile(GameCanvas.graphics, tile >> 1, tdx, tdy, mode);
					else
						renderer.drawTile(GameCanvas.graphics, tile >> 2, tdx, tdy, mode);
				} else
					GameCanvas.graphics.drawRegion(null, rx, ry, rw, rh, mode, tdx, tdy, 20);
			}

			GameCanvas.graphics.setClip(0, 0, 240, 320);
		}
	}

	public final void drawFrameDirect(int paletteIndex, int frameIndex,
			int offsetX, int offsetY, boolean flipX, boolean flipY) {
		int startPos, endPos;
		int i;
		int tdx, tdy;

		byte[] data = tileData;

		for (i = (startPos = frameStart[frameIndex] << 2), endPos = startPos
				+ (frameTileCount[frameIndex] << 2); i < endPos; i += 4) {
			int rx = 0, ry = 0, rw, rh;
			int tile = 0, mode = (data[i + 1] & 0xff) >> 6;

			if (compactFormat) {
				tile = (data[i] & 0xff)
						+ ((data[i + 1] & 0x3f) << 8) << 1;
				rw = tileRects[tile];
				rh = tileRects[tile + 1];
			} else {
				tile = (data[i] & 0xff) << 2;
				rx = tileRects[tile];
				ry = tileRects[tile + 1];
				rw = tileRects[tile + 2];
				rh = tileRects[tile + 3];
			}

			tdx = offsetX;
			tdy = offsetY;

			if (flipX) {
				tdx -= data[i + 2];
				mode ^= 2;
			} else
				tdx += data[i + 2];

			if (flipY) {
				tdy -= data[i + 3];
				mode ^= 1;
			} else
				tdy += data[i + 3];

			if ((mode & 2) != 0)
				tdx -= rw;

			if ((mode & 1) != 0)
				tdy -= rh;

			int cx1 = tdx;
			int cy1 = tdy;
			int cx2 = tdx + rw;
			int cy2 = tdy + rh;

			if (cx2 > 240)
				cx2 = 240;

			if (cy2 > 320)
				cy2 = 320;

			// The same visibility test as drawFrame, inverted, and this loop never resets the
			// clip.
			if (cx2 <= 0 || cy2 <= 0 || cx2 - cx1 <= 0 || cy2 - cy1 <= 0)
				continue;

			if (renderer != null) {
				renderer.setLayer(paletteIndex);

				if (compactFormat)
					renderer.drawTileDirect(GameCanvas.graphics, tile >> 1, tdx, tdy, mode);
				else
					renderer.drawTileDirect(GameCanvas.graphics, tile >> 2, tdx, tdy, mode);
			} else
				GameCanvas.graphics.drawRegion(null, rx, ry, rw, rh, mode, tdx, tdy, 20);
		}
	}

	private boolean compactFormat;
	private short[] tileRects;
	public short[] frameBounds;
	private byte[] frameTileCount;
	private short[] frameStart;
	private byte[] tileData;
	public byte[] sequenceLengths;
	public byte[][] sequenceData;
	private byte[] sequenceTimes;
	private short[] sequenceRects;
	public SpriteRenderer renderer;
	public static int[] scratchInts;
	public static long[] scratchLongs;

	public int formatVersion;
}
