/*
 * Loads the shipped binary packs through the game's own loaders and checks their contents. Every
 * animation in every actor pack must have ordered boxes in banks 1 and 2 and a frame cursor that
 * returns to its start. Packs must read the same from a stream that yields one byte per read, and
 * a paletted sprite must draw and reject out-of-range frames. The tile map must block walls,
 * overlay cells and the area outside it, and rendering must work with a full bullet pool and again
 * after its buffer is released.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The shipped map and animation packs, as TileMap2, TileMap and PalettedSprite load them. */
public class DataTest {
    @Before
    public void setUp() {
        // Midp.world() resets the statics and reloads the level, so the packs and the map are
        // loaded before each test.
        Midp.world();
    }

    @Test
    public void everyAnimationOfEveryPackPlaysAndHasBoxes() {
        for (int k = 0; k < Actor.animPacks.length; k++) {
            TileMap pack = Actor.animPacks[k];
            assertTrue(pack.tileCount >= 39);
            for (int a = 0; a < pack.tileCount; a++) {
                assertTrue(pack.tileRowCounts[a] > 0);
                for (int row = 0; row < pack.tileRowCounts[a]; row++) {
                    for (byte bank = 1; bank <= 2; bank++) {
                        short[] box = pack.getBank(bank, a, row);
                        // Boxes are {left, top, right, bottom}, so a valid box has left <= right
                        // and top <= bottom.
                        assertTrue(box[0] <= box[2] && box[1] <= box[3]);
                    }
                }
                short[] cursor = new short[2];
                int frames = 0;
                do {
                    pack.advanceCursor((short) a, cursor);
                } while ((cursor[0] != 0 || cursor[1] != 0) && ++frames < 200);
                assertTrue(frames >= pack.tileRowCounts[a] - 1 && frames < 200); // it comes round again
            }
            short[] palette = pack.getPalette();
            palette[0] = 0x7777;
            // Writing into the returned palette must not change the pack's own palette.
            assertFalse(pack.getPalette()[0] == 0x7777); // callers get a copy
        }
    }

    @Test
    public void packsLoadTheSameFromAStreamThatGivesOneByteAtATime() throws Exception {
        TileMap pack = TileMap.load(new DataInputStream(new FilterInputStream("".getClass().getResourceAsStream("/bin/pack0.bin")) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping every read at one byte means the loader has to keep reading until each
                // buffer is full.
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        assertArrayEquals(Actor.animPacks[0].tileAttributes, pack.tileAttributes);
        assertArrayEquals(Actor.animPacks[0].getPalette(), pack.getPalette());
    }

    @Test
    public void spritesDecodeTheirPngAndRefuseUnknownPalettes() throws Exception {
        DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/bin/pack0.bin"));
        // The first byte must be positive, and PalettedSprite.load then reads from the position
        // right after it.
        assertTrue(in.readByte() > 0);
        PalettedSprite sprite = PalettedSprite.load(in);
        assertEquals(0, sprite.getState());
        Image image = Image.createImage(8, 8);
        sprite.draw(image.getGraphics(), 0, 0, 0, 20, 0);
        int[] px = new int[1];
        image.getRGB(px, 0, 1, 1, 1, 1, 1);
        // A mutable MIDP image starts all white, so a non-white pixel at (1, 1) shows that the
        // sprite drew there.
        assertTrue(px[0] != 0xffffffff);
        try {
            // setFrame must throw IllegalArgumentException when either argument is 127.
            sprite.setFrame(127, 0);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            sprite.setFrame(0, 127);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void mapBlocksWallsOverlayCellsAndTheOutside() {
        int w = TileMap2.tileWidth, cols = TileMap2.pixelWidth / w;
        assertEquals(w, TileMap2.tileHeight);
        // Tile column 16 is a wall, so a point one pixel into it on row 10 is blocked, while the
        // cell at column 14, row 12 is open.
        assertTrue(TileMap2.isBlocked(16 * w + 1, 10 * w)); // the wall column
        assertFalse(TileMap2.isBlocked(14 * w, 12 * w));
        // A y equal to pixelHeight is one row past the map, and the area outside the map counts as
        // blocked.
        assertTrue(TileMap2.isBlocked(0, TileMap2.pixelHeight));
        int overlay = 0;
        for (int cell = 0; cell < cols * (TileMap2.pixelHeight / w); cell++) {
            int x = cell % cols * w, y = cell / cols * w;
            // Every cell with a positive value on layer 2 must be blocked and hold -1 in the
            // obstacle map, and at least one such cell must exist.
            if (TileMap2.getLayerData((byte) 2, x, y) > 0) {
                overlay++;
                assertTrue(TileMap2.isBlocked(x, y));
                assertEquals(-1, TileMap2.getObstacleMap()[y / w][x / w]);
            }
        }
        assertTrue(overlay > 0);
    }

    @Test
    public void renderDrawsAFullPoolOfBulletsAndAfterTheBufferIsReleased() {
        int w = TileMap2.tileWidth;
        for (int i = 0; i < 40; i++) { // one cell each, all in view
            // Forty bullets go on distinct tiles, eight to a row, each one pixel inside its tile
            // and in the view that starts at panelX, panelY. Every spawn must succeed.
            assertNotNull(Bullet.spawn(null, 1, 0, 5, -1, GameWorld.panelX + i % 8 * w + 1, GameWorld.panelY + i / 8 * w + 1, 0, 0, 0, 0, null));
        }
        Graphics g = Image.createImage(240, 320).getGraphics();
        TileMap2.render(g, GameWorld.panelX, GameWorld.panelY);
        // After the buffer is released and map 0 is reloaded, render must be able to draw again.
        TileMap2.releaseBuffer();
        TileMap2.loadMap(0);
        TileMap2.render(g, GameWorld.panelX, GameWorld.panelY);
    }
}
