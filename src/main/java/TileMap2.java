/*
 * Loads one tile map from /bin/map.bin and renders it for a 240 by 320 screen at a given camera.
 * loadMap reads the ground, wall and overlay layers and their sprite sheets, then sets up a
 * wrapping off-screen buffer and the obstacle grid. updateView paints ground tiles into that
 * buffer, and render copies it to the screen in up to four clipped pieces. drawTiles then draws
 * build tiles, actors grouped in wall cells and bullets named by the object layer on top. While
 * drawing, it rebuilds obstacleMap around the view; getObstacleMap hands that grid to
 * ChaseMonster's path planning.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap2 {
    /**
     * Each of the 122 wall groups lists up to 5 actor ids in objectIds starting at group * 5;
     * groupSizes holds the count.
     */
    public static byte[] groupSizes = new byte[122];
    public static short[] objectIds = new short[610];
    public static byte tileMode;
    public static short[] groupCells = new short[122];
    private static short mapWidth;
    private static short mapHeight;
    public static byte tileWidth;
    public static byte tileHeight;
    public static short pixelWidth;
    public static short pixelHeight;
    /**
     * Layers are row-major, mapWidth * mapHeight bytes, with cell index y * mapWidth + x in tiles.
     */
    private static byte[] groundLayer;
    /**
     * In this layer -1 is empty, 0 and up index buildLayerData, and -2 to -123 name group -value -
     * 2; isBlocked treats -124 and below as solid.
     */
    private static byte[] wallLayer;
    private static byte[] overlayLayer;
    /**
     * Not read from the file and starts zeroed; values from -127 to -88 name Bullet.pool entries 0
     * to 39.
     */
    private static byte[] objectLayer;
    private static byte tileSetCount;
    private static PalettedSprite[] tileSets;
    /**
     * Pairs (sheet, frame) into tileSets. overlayTileRefs holds pairs (index of a groundTileRefs
     * pair, transform), and ground layer values index those pairs.
     */
    private static byte[] groundTileRefs;
    private static byte[] overlayTileRefs;
    private static byte buildTileSetCount;
    private static PalettedSprite[] buildTileSets;
    /**
     * Pairs (sheet, frame) into buildTileSets; buildLayerData holds 4 bytes per part for each
     * build tile.
     */
    private static byte[] buildTileRefs;
    private static byte[][] buildLayerData;
    /**
     * Camera and tile range of the current frame: render sets them, and drawTiles reads them and
     * widens the range in place.
     */
    private static int cameraX;
    private static int cameraY;
    private static int firstTileX;
    private static int firstTileY;
    private static int offsetX;
    private static int offsetY;
    private static int lastTileX;
    private static int lastTileY;
    /**
     * Screen size in tiles, plus one for a partly scrolled edge tile.
     */
    private static byte tilesAcross;
    private static byte tilesDown;
    /**
     * Indexed [row][column]; 0 is free and -1 is blocked.
     */
    private static short[][] obstacleMap;
    private static int[] drawQueue = new int[120];
    private static short drawQueueSize;
    /**
     * Size of the ring buffer in pixels; map pixels map into it modulo these values.
     */
    private static int bufferWidth;
    private static int bufferHeight;
    private static Image buffer;
    private static Graphics bufferGraphics;
    /**
     * Inclusive tile ranges already painted into the buffer; updateView compares against them to
     * paint only new columns and rows.
     */
    private static int viewTileX;
    private static int viewTileEndX;
    private static int viewTileY;
    private static int viewTileEndY;
    /**
     * Makes the next render repaint the whole buffer.
     */
    private static boolean needsInit;

    /**
     * Visits rows top to bottom and columns left to right, so cells further down or right paint
     * over earlier ones.
     */
    private static void drawTiles(Graphics g) {
        drawQueueSize = 0;
        // The unwidened first tile stays the origin for screen positions, so the cell at
        // startTileX lands at offsetX.
        int startTileY = firstTileY;
        int startTileX = firstTileX;
        // A 4-tile margin on every side lets walls and actors whose cell is just off screen still
        // be drawn and marked in obstacleMap.
        firstTileY -= 4;
        lastTileY += 4;
        firstTileX -= 4;
        lastTileX += 4;

        for(int tileY = firstTileY; tileY < lastTileY; ++tileY) {
            if (tileY < 0) {
                continue;
            }

            if (tileY >= mapHeight) {
                break;
            }

            int rowStart = tileY * mapWidth;

            for(int tileX = firstTileX; tileX < lastTileX; ++tileX) {
                if (tileX < 0) {
                    continue;
                }

                if (tileX >= mapWidth) {
                    break;
                }

                int cell = rowStart + tileX;
                byte wall = wallLayer[cell];
                // Each visited cell is first reset from the overlay, then raised to -1 by a build
                // tile or a solid actor.
                if (overlayLayer[tileY * mapWidth + tileX] == 0) {
                    obstacleMap[tileY][tileX] = 0;
                } else {
                    obstacleMap[tileY][tileX] = -1;
                }

                if (wall != -1) {
                    if (wall > -1) {
                        drawBuildTile(g, (tileX - startTileX) * tileWidth + offsetX, (tileY - startTileY) * tileHeight + offsetY, wall);
                        obstacleMap[tileY][tileX] = -1;
                    } else if (wall > -128) {
                        // Example: wall -2 is group 0 and wall -5 is group 3.
                        int group = -wall - 2;

                        for(int n = 0; n < groupSizes[group]; ++n) {
                            Actor actor;
                            short id;
                            // Ids below 120 are indexes into the actor table; 120 and up are
                            // indexes into itemSlots.
                            if ((id = objectIds[group * 5 + n]) < 120) {
                                actor = GameWorld.actors[GameWorld.actorIndex[id]];
                            } else {
                                actor = GameWorld.itemSlots[id - 120];
                            }

                            actor.paint(g, actor.stats[8] - cameraX, actor.stats[9] - cameraY);
                            // Actors whose stats[4] is 0 or 100 are drawn but leave the cell free.
                            if (actor.stats[4] != 0 && actor.stats[4] != 100) {
                                obstacleMap[tileY][tileX] = -1;
                            }
                        }
                    }
                }

                byte objectCell;
                // Example: -88 gives pool index 39 and -127 gives index 0.
                if ((objectCell = objectLayer[cell]) < -87) {
                    int bulletIndex = objectCell + 127;
                    Bullet bullet;
                    // Bullets with attrs[2] bit 2 are drawn in cell order; the rest are queued and
                    // drawn after every cell, so they appear above all walls and actors.
                    if (((bullet = Bullet.pool[bulletIndex]).attrs[2] & 2) == 2) {
                        bullet.draw(g, Bullet.pool[bulletIndex].attrs[6] - cameraX, Bullet.pool[bulletIndex].attrs[7] - cameraY);
                    } else {
                        // Each queue entry takes three ints (index, x, y); 120 slots hold all 40
                        // bullets of the pool.
                        drawQueue[drawQueueSize++] = bulletIndex;
                        drawQueue[drawQueueSize++] = Bullet.pool[bulletIndex].attrs[6] - cameraX;
                        drawQueue[drawQueueSize++] = Bullet.pool[bulletIndex].attrs[7] - cameraY;
                    }
                }
            }
        }

        int queuePos = 0;
        while(queuePos < drawQueueSize) {
            // Arguments evaluate left to right, so each call reads index, x and y in that order.
            Bullet.pool[drawQueue[queuePos++]].draw(g, drawQueue[queuePos++], drawQueue[queuePos++]);
        }

    }

    /**
     * Each build tile is a run of 4-byte parts (ref, transform, dx, dy). ref picks a (sheet,
     * frame) pair in buildTileRefs, drawn at the cell position plus the offset. Example: 8 bytes
     * give 2 parts, and ref 3 reads buildTileRefs[6] and [7].
     */
    private static void drawBuildTile(Graphics g, int x, int y, int buildIndex) {
        int partCount = buildLayerData[buildIndex].length >> 2;

        for(int part = 0; part < partCount; ++part) {
            int pos = part << 2;
            byte ref = buildLayerData[buildIndex][pos++];
            byte transform = buildLayerData[buildIndex][pos++];
            byte dx = buildLayerData[buildIndex][pos++];
            byte dy = buildLayerData[buildIndex][pos];
            int refPos = ref << 1;
            byte sheet = buildTileRefs[refPos++];
            byte frame = buildTileRefs[refPos];
            buildTileSets[sheet].draw(g, frame, x + dx, y + dy, Graphics.TOP | Graphics.LEFT, transform);
        }

    }

    /**
     * The file holds count-prefixed offset tables followed by sections for maps, tile sets and
     * build sets. Each section is entered by skipping to the chosen entry's offset and left by
     * skipping from the next entry's offset to the last one. A record must therefore be exactly as
     * long as its offsets say, or later reads go astray. Any exception is printed, and initLayers
     * still runs with whatever was set.
     */
    public static final void loadMap(int mapIndex) {
        try {
            InputStream resource = "".getClass().getResourceAsStream("/bin/map.bin");
            DataInputStream stream = new DataInputStream(resource);
            // This first table is read only to move past it.
            byte headerCount = stream.readByte();
            int[] headerOffsets = new int[headerCount + 1];

            int i;
            for(i = 0; i < headerOffsets.length; ++i) {
                headerOffsets[i] = stream.readInt();
            }

            byte mapCount = stream.readByte();
            int[] mapOffsets = new int[mapCount + 1];

            for(i = 0; i < mapOffsets.length; ++i) {
                mapOffsets[i] = stream.readInt();
            }

            // Map offsets count from the end of the map offset table; the same holds for the tile
            // set and build set tables below.
            stream.skip((long)mapOffsets[mapIndex]);
            // Masked so sizes up to 255 stay positive.
            mapWidth = (short)(stream.readByte() & 255);
            mapHeight = (short)(stream.readByte() & 255);
            tileWidth = stream.readByte();
            tileHeight = stream.readByte();
            pixelWidth = (short)(mapWidth * tileWidth);
            pixelHeight = (short)(mapHeight * tileHeight);
            byte tileSetIndex = stream.readByte();
            byte buildSetIndex = stream.readByte();
            groundLayer = new byte[mapWidth * mapHeight];
            stream.readFully(groundLayer);
            wallLayer = new byte[mapWidth * mapHeight];
            stream.readFully(wallLayer);
            overlayLayer = new byte[mapWidth * mapHeight];
            stream.readFully(overlayLayer);
            objectLayer = new byte[overlayLayer.length];
            stream.skip((long)(mapOffsets[mapCount] - mapOffsets[mapIndex + 1]));
            byte tileSetTotal = stream.readByte();
            int[] tileSetOffsets = new int[tileSetTotal + 1];

            for(i = 0; i < tileSetOffsets.length; ++i) {
                tileSetOffsets[i] = stream.readInt();
            }

            stream.skip((long)tileSetOffsets[tileSetIndex]);
            tileSetCount = stream.readByte();
            tileSets = new PalettedSprite[tileSetCount];

            for(i = 0; i < tileSetCount; ++i) {
                tileSets[i] = PalettedSprite.load(stream);
            }

            // Stored counts are of pairs, hence the doubling.
            groundTileRefs = new byte[stream.readByte() << 1];
            stream.readFully(groundTileRefs);
            overlayTileRefs = new byte[stream.readByte() << 1];
            stream.readFully(overlayTileRefs);
            stream.skip((long)(tileSetOffsets[tileSetTotal] - tileSetOffsets[tileSetIndex + 1]));
            byte buildSetTotal = stream.readByte();
            int[] buildSetOffsets = new int[buildSetTotal + 1];

            for(i = 0; i < buildSetOffsets.length; ++i) {
                buildSetOffsets[i] = stream.readInt();
            }

            stream.skip((long)buildSetOffsets[buildSetIndex]);
            buildTileSetCount = stream.readByte();
            buildTileSets = new PalettedSprite[buildTileSetCount];

            for(i = 0; i < buildTileSetCount; ++i) {
                buildTileSets[i] = PalettedSprite.load(stream);
            }

            buildTileRefs = new byte[stream.readByte() << 1];
            stream.readFully(buildTileRefs);
            byte buildCount;
            // Each build record is prefixed by its part count, and each part takes 4 bytes.
            buildLayerData = new byte[buildCount = stream.readByte()][];

            for(i = 0; i < buildCount; ++i) {
                byte partCount = stream.readByte();
                buildLayerData[i] = new byte[partCount << 2];
                stream.readFully(buildLayerData[i]);
            }

            stream.skip((long)(buildSetOffsets[buildSetTotal] - buildSetOffsets[buildSetIndex + 1]));
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initLayers();
    }

    /**
     * Example with 16-pixel tiles: 240 / 16 = 15 and 320 / 16 = 20 with no remainder, and one more
     * each gives 16 by 21.
     */
    private static void initLayers() {
        tilesAcross = (byte)(240 / tileWidth);
        tilesDown = (byte)(320 / tileHeight);
        if (240 % tileWidth != 0) {
            ++tilesAcross;
        }

        if (320 % tileHeight != 0) {
            ++tilesDown;
        }

        ++tilesAcross;
        ++tilesDown;
        needsInit = true;
        allocBuffer();
        obstacleMap = new short[mapHeight][mapWidth];
        initObstacles();
    }

    /**
     * Takes pixel coordinates. Example with 16-pixel tiles and mapWidth 50: (40, 33) is cell 2 *
     * 50 + 2 = 102. An unknown layer returns -1, and the cell is not bounds-checked.
     */
    public static final byte getLayerData(byte layer, int x, int y) {
        int cell = y / tileHeight * mapWidth + x / tileWidth;
        switch (layer) {
            case 0:
                return groundLayer[cell];
            case 1:
                return wallLayer[cell];
            case 2:
                return overlayLayer[cell];
            case 3:
                return objectLayer[cell];
            default:
                return -1;
        }
    }

    /**
     * Pixel-coordinate write. Only ground and wall values are checked, against the number of
     * entries they index: overlayTileRefs pairs and buildLayerData records. Negative values, such
     * as -1 for an empty wall or a group code, always pass, as does any value for layers 2 and 3.
     * Returns the cell index, or -1 after printing an error.
     */
    public static final short setLayerData(byte layer, int x, int y, byte value) {
        int maxCount = 0;
        if (layer == 0) {
            maxCount = overlayTileRefs.length >> 1;
        } else if (layer == 1) {
            maxCount = buildLayerData.length;
        }

        if (layer != 0 && layer != 1 || value <= maxCount - 1) {
            int cell = y / tileHeight * mapWidth + x / tileWidth;
            setLayerValue(layer, value, cell);
            return (short)cell;
        } else {
            String layerName = layer == 0 ? "MAP" : (layer == 1 ? "BUILD" : "DATA");
            System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + layerName + "\", value=" + value);
            return -1;
        }
    }

    /**
     * Unknown layers are ignored.
     */
    private static void setLayerValue(byte layer, byte value, int cell) {
        switch (layer) {
            case 0:
                groundLayer[cell] = value;
                return;
            case 1:
                wallLayer[cell] = value;
                return;
            case 2:
                overlayLayer[cell] = value;
                break;
            case 3:
                objectLayer[cell] = value;
        }

    }

    /**
     * Tile-coordinate version that applies the bound to every layer; for layers 2 and 3 the bound
     * stays 0, so only negative values are written there.
     */
    public static final short setLayerDataChecked(byte layer, int tileX, int tileY, byte value) {
        int maxCount = 0;
        if (layer == 0) {
            maxCount = overlayTileRefs.length >> 1;
        } else if (layer == 1) {
            maxCount = buildLayerData.length;
        }

        if (value > maxCount - 1) {
            String layerName = layer == 0 ? "MAP" : (layer == 1 ? "BUILD" : "DATA");
            System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + layerName + "\", value=" + value);
            return -1;
        } else {
            int cell = tileY * mapWidth + tileX;
            setLayerValue(layer, value, cell);
            return (short)cell;
        }
    }

    /**
     * Writes a precomputed cell, such as one returned by the setters above, without any check.
     */
    public static final short setLayerDataAt(byte layer, short cell, byte value) {
        setLayerValue(layer, value, cell);
        return cell;
    }

    /**
     * Pixel-coordinate walkability test. A cell outside the arrays, a positive overlay, a build
     * tile or a wall of -124 and below blocks, and an empty wall does not. A group blocks when it
     * holds 5 members or when any member has stats[4] other than 0 and 100. The check ends with
     * false at the first member that resolves to null. Example: members with stats[4] of 0 and 7
     * block the cell.
     */
    public static final boolean isBlocked(int x, int y) {
        int cell;
        if ((cell = y / tileHeight * mapWidth + x / tileWidth) >= 0 && cell < groundLayer.length) {
            byte wall;
            if (overlayLayer[cell] > 0) {
                return true;
            } else if ((wall = wallLayer[cell]) == -1) {
                return false;
            } else if (wall > -2 || -124 >= wall) {
                return true;
            } else {
                int group = -wall - 2;
                if (groupSizes[group] == 5) {
                    return true;
                } else {
                    for(int n = 0; n < groupSizes[group]; ++n) {
                        Actor actor;
                        short id;
                        if ((id = objectIds[group * 5 + n]) < 120) {
                            actor = GameWorld.actors[GameWorld.actorIndex[id]];
                        } else {
                            actor = GameWorld.itemSlots[id - 120];
                        }

                        if (actor == null) {
                            return false;
                        }

                        if (actor.stats[4] != 0 && actor.stats[4] != 100) {
                            return true;
                        }
                    }

                    return false;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Drops map data and sprite sheets; the screen buffer, obstacle grid and group tables are
     * kept, and releaseBuffer frees the buffer.
     */
    public static final void release() {
        groundLayer = null;
        wallLayer = null;
        overlayLayer = null;
        objectLayer = null;
        if (tileSets != null) {
            for(int i = 0; i < tileSetCount; ++i) {
                tileSets[i] = null;
            }

            tileSets = null;
        }

        groundTileRefs = null;
        overlayTileRefs = null;
        if (buildTileSets != null) {
            for(int i = 0; i < buildTileSetCount; ++i) {
                buildTileSets[i] = null;
            }

            buildTileSets = null;
        }

        buildTileRefs = null;
        buildLayerData = null;
    }

    /**
     * srcX is where the screen's left edge lies in the ring buffer and wrapX is where its right
     * edge lies. When wrapX is not past srcX the view wraps, so it is copied in two pieces, or
     * four when both axes wrap. Example with bufferWidth 256 and camX 100: srcX is 100 and wrapX
     * is 84, so buffer columns 100 to 255 fill screen x 0 to 155 and columns 0 to 83 fill the
     * rest.
     */
    public static final void render(Graphics g, int camX, int camY) {
        cameraX = camX;
        cameraY = camY;
        firstTileY = camY / tileHeight;
        firstTileX = camX / tileWidth;
        lastTileY = firstTileY + tilesDown;
        lastTileX = firstTileX + tilesAcross;
        // Negative remainder: camY 20 with 16-pixel tiles puts the first row at y = -4.
        offsetY = -(camY % tileHeight);
        offsetX = -(camX % tileWidth);
        int srcX = camX % bufferWidth;
        int srcY = camY % bufferHeight;
        int wrapX = (240 + camX) % bufferWidth;
        int wrapY = (320 + camY) % bufferHeight;
        // Only the first render after initLayers repaints the buffer here; on later frames render
        // does not refresh it by itself.
        if (needsInit) {
            updateView(camX, camY, needsInit);
            needsInit = !needsInit;
        }

        if (wrapX > srcX) {
            if (wrapY > srcY) {
                drawBufferClip(g, srcX, srcY, 240, 320, 0, 0);
            } else {
                drawBufferClip(g, srcX, srcY, 240, 320 - wrapY, 0, 0);
                drawBufferClip(g, srcX, 0, 240, wrapY, 0, 320 - wrapY);
            }
        } else if (wrapY > srcY) {
            drawBufferClip(g, srcX, srcY, 240 - wrapX, 320, 0, 0);
            drawBufferClip(g, 0, srcY, wrapX, 320, 240 - wrapX, 0);
        } else {
            drawBufferClip(g, srcX, srcY, 240 - wrapX, 320 - wrapY, 0, 0);
            drawBufferClip(g, srcX, 0, 240 - wrapX, wrapY, 0, 320 - wrapY);
            drawBufferClip(g, 0, srcY, wrapX, 320 - wrapY, 240 - wrapX, 0);
            drawBufferClip(g, 0, 0, wrapX, wrapY, 240 - wrapX, 320 - wrapY);
        }

        // Drawn after the ground copy so walls, actors and bullets overlay it.
        drawTiles(g);
    }

    /**
     * Keeps the buffer at least one tile wider and taller than the screen so a partly scrolled
     * tile fits. Example: 16-pixel tiles give 256 by 352, and 18-pixel tiles give (13 + 2) * 18 =
     * 270 wide.
     */
    private static void allocBuffer() {
        int width;
        if (240 % tileWidth == 0) {
            width = 240 + tileWidth;
        } else {
            width = (240 / tileWidth + 2) * tileWidth;
        }

        int height;
        if (320 % tileHeight == 0) {
            height = 320 + 2 * tileHeight;
        } else {
            height = (320 / tileHeight + 2) * tileHeight;
        }

        // Reallocates when either size changes or the buffer was released.
        if (width != bufferWidth || height != bufferHeight || buffer == null) {
            bufferWidth = width;
            bufferHeight = height;
            buffer = Image.createImage(bufferWidth, bufferHeight);
            bufferGraphics = buffer.getGraphics();
        }

    }

    public static final void releaseBuffer() {
        bufferGraphics = null;
        buffer = null;
    }

    /**
     * Paints only the tile columns and rows that entered the view since the last call. Because
     * they share buffer positions modulo its size, they overwrite the ones that left. Ranges are
     * inclusive. Example with 16-pixel tiles: camX moving from 0 to 20 shifts columns 0-15 to
     * 1-16, so only column 16 is painted.
     */
    public static final void updateView(int camX, int camY, boolean redrawAll) {
        int tileX = camX / tileWidth;
        int tileEndX = tileX + (240 + tileWidth - 1) / tileWidth;
        int tileY = camY / tileHeight;
        int tileEndY = tileY + 320 / tileHeight + 1;
        if (redrawAll) {
            drawBufferRegion(tileX, tileY, tileEndX, tileEndY);
            viewTileX = tileX;
            viewTileY = tileY;
            viewTileEndX = tileEndX;
            viewTileEndY = tileEndY;
        }

        int from;
        int to;
        // The horizontal change is painted over the new row range, then the vertical change over
        // the new column range.
        if (viewTileX != tileX || viewTileEndX != tileEndX) {
            if (viewTileX < tileX) {
                from = viewTileEndX + 1;
                to = tileEndX;
            } else {
                from = tileX;
                to = viewTileX - 1;
            }

            drawBufferRegion(from, tileY, to, tileEndY);
            viewTileX = tileX;
            viewTileEndX = tileEndX;
        }

        if (viewTileY != tileY || viewTileEndY != tileEndY) {
            if (viewTileY < tileY) {
                from = viewTileEndY + 1;
                to = tileEndY;
            } else {
                from = tileY;
                to = viewTileY - 1;
            }

            drawBufferRegion(tileX, from, tileEndX, to);
            viewTileY = tileY;
            viewTileEndY = tileEndY;
        }

    }

    /**
     * Clamps the inclusive range to the map, then paints each ground tile at its map position
     * modulo the buffer size, so a tile always lands in the same buffer spot. Negative ground
     * values are skipped and leave the earlier pixels. Example: column 17 with 16-pixel tiles and
     * width 256 goes to x = 272 % 256 = 16.
     */
    private static void drawBufferRegion(int fromX, int fromY, int toX, int toY) {
        if (fromX < 0) {
            fromX = 0;
        }

        if (fromY < 0) {
            fromY = 0;
        }

        if (toX >= mapWidth) {
            toX = mapWidth - 1;
        }

        if (toY >= mapHeight) {
            toY = mapHeight - 1;
        }

        int bufferY = fromY * tileHeight % bufferHeight;

        for(int tileY = fromY; tileY <= toY; ++tileY) {
            int bufferX = fromX * tileWidth % bufferWidth;

            for(int tileX = fromX; tileX <= toX; ++tileX) {
                byte tile;
                if ((tile = groundLayer[mapWidth * tileY + tileX]) > -1) {
                    byte ref = overlayTileRefs[tile << 1];
                    byte transform = overlayTileRefs[(tile << 1) + 1];
                    int refPos = ref << 1;
                    byte sheet = groundTileRefs[refPos++];
                    byte frame = groundTileRefs[refPos];
                    tileSets[sheet].draw(bufferGraphics, frame, bufferX, bufferY, Graphics.TOP | Graphics.LEFT, transform);
                }

                // Subtracting once is enough because one tile step is smaller than the buffer.
                if ((bufferX += tileWidth) >= bufferWidth) {
                    bufferX -= bufferWidth;
                }
            }

            if ((bufferY += tileHeight) >= bufferHeight) {
                bufferY -= bufferHeight;
            }
        }

    }

    /**
     * Clips to the destination and offsets the whole image, so buffer point (srcX, srcY) lands on
     * (destX, destY); the full-screen clip is then restored.
     */
    private static void drawBufferClip(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
        g.setClip(destX, destY, width, height);
        g.drawImage(buffer, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    private static void initObstacles() {
        initObstacleRegion(0, 0, obstacleMap.length - 1, obstacleMap[0].length - 1);
    }

    /**
     * Rebuilds entries from the overlay only, over an inclusive range. from must be strictly below
     * to on both axes, so a single-row or single-column range is refused with a message. Rows and
     * columns outside the grid are skipped.
     */
    private static void initObstacleRegion(int fromRow, int fromCol, int toRow, int toCol) {
        if (fromRow < toRow && fromCol < toCol) {
            for(int row = fromRow; row <= toRow; ++row) {
                if (row >= 0) {
                    if (row >= obstacleMap.length) {
                        return;
                    }

                    for(int col = fromCol; col <= toCol; ++col) {
                        if (col >= 0) {
                            if (col >= obstacleMap[0].length) {
                                break;
                            }

                            if (overlayLayer[row * mapWidth + col] == 0) {
                                obstacleMap[row][col] = 0;
                            } else {
                                obstacleMap[row][col] = -1;
                            }
                        }
                    }
                }
            }

        } else {
            System.out.println("initObsruct:parameter error!");
        }
    }

    /**
     * Returns the live grid, which drawTiles rewrites around the view on each render.
     */
    public static final short[][] getObstacleMap() {
        return obstacleMap;
    }
}
