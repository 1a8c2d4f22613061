import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas: the world state every actor reads, the game loop thread, the view and the HUD.
 * The level (/bin/level.bin) names the animation packs, the per-type flags, the world switches and
 * the actors; /bin/script.bin holds the lines the trigger zones play.
 */
public final class GameWorld extends Canvas implements Runnable {
    /** heroes[0] is the key-controlled hero, heroes[1] the companion. */
    public static Hero[] heroes = new Hero[2];
    public static Hero player;
    /** The actor table (heroes included); ids below 120 reach it through actorIndex. */
    public static Actor[] actors = new Actor[120];
    public static byte[] actorIndex = new byte[120];
    public static int actorCount;
    /** Per-type bits: 1 hero blows and bullets strike it, 2 and 4 the companion may target it. */
    public static byte[] actorFlags;
    /** World switches, written to RMS_VARIATES on exit. */
    public static byte[] gameFlags;
    /** The pickups; the map reaches them as object id 120 + slot. */
    public static Actor[] itemSlots = new Actor[20];
    /** [1] is the animation pack of the pickups. */
    public static int[] packIndices = new int[2];
    /** KeyInput bits of the keys 1, 3, 7, 9 and *. */
    public static int[] hotkeys = {32, 64, 256, 512, 1024};
    /** Skill id 0..8, or 13 + consumable index, or -1 for none; written to RMS_CONFIG_test. */
    public static byte[] hotkeyTargets = {0, 16, 13, 25, 20};
    public static int gameMode;
    public static int turnCount;
    /** Top-left of the 240x320 view in world pixels. */
    public static int panelX;
    public static int panelY;
    /** The view as {left, top, right, bottom}. */
    public static int[] viewBounds = new int[4];
    public static String[] activeScript;
    public static int scriptStep;
    public static Actor activeTrigger;
    private static String[][] scripts;
    private static int groupCount;
    private static int effectCode;
    private static int effectTime;
    private static final int FRAME_MS = 60;
    /** Pack transform codes 0..7 as MIDP Sprite transforms. */
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
        Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270,
        Sprite.TRANS_MIRROR_ROT90};

    public GameWorld() {
        setFullScreenMode(true);
        // The level loads before the thread starts, so the loop never steps an empty world.
        loadLevel();
        new Thread(this).start();
    }

    public final void run() {
        while (CMIDlet.midlet != null) {
            long start = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            // Frames are paced to 60 ms. Worked example: a 45 ms frame sleeps 15 ms. An overrun
            // still sleeps 1 ms so other threads get to run.
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Loads the map, the animation packs, the level's actors and the scripts. */
    public static final void loadLevel() {
        TileMap2.loadMap(0);
        try {
            DataInputStream in = open("/bin/level.bin");
            // Counts are single bytes, read in this order: packs, pickup pack, type flags,
            // switches, actors.
            Actor.animPacks = new TileMap[in.readByte()];
            for (int i = 0; i < Actor.animPacks.length; i++) {
                // Pack 0 comes first: sprite references from 700 on point into it.
                Actor.animPacks[i] = TileMap.load(open(new StringBuffer("/bin/pack").append(i).append(".bin").toString()));
            }
            packIndices[1] = in.readByte();
            actorFlags = new byte[in.readByte()];
            in.readFully(actorFlags);
            gameFlags = new byte[in.readByte()];
            in.readFully(gameFlags);
            actorCount = in.readByte();
            for (int i = 0; i < actorCount; i++) {
                // Each actor is its class code and argument, then a length byte and that many
                // shorts for stats.
                Actor actor = create(in.readByte(), in.readByte());
                actor.stats = new short[in.readByte()];
                for (int k = 0; k < actor.stats.length; k++) {
                    actor.stats[k] = in.readShort();
                }
                register(actor, i);
                // ChaseMonster is tested before Hero because it is also a Hero and would otherwise
                // take heroes[0].
                if (actor instanceof ChaseMonster) {
                    heroes[1] = (Hero) actor;
                } else if (actor instanceof Hero) {
                    heroes[0] = (Hero) actor;
                } else if (actor instanceof Circler) {
                    Circler.instance = (Circler) actor;
                }
            }
            // player is whatever was read into heroes[0]; it is null if the level has no plain
            // Hero.
            player = heroes[0];
            in = open("/bin/script.bin");
            scripts = new String[in.readByte()][];
            for (int i = 0; i < scripts.length; i++) {
                scripts[i] = new String[in.readByte()];
                for (int k = 0; k < scripts[i].length; k++) {
                    scripts[i][k] = in.readUTF();
                }
            }
        } catch (Exception e) {
            // A read failure leaves the level partly loaded; objects and camera are still set up
            // below.
            e.printStackTrace();
        }
        placeObjects();
        moveCamera();
    }

    private static DataInputStream open(String name) {
        // Resource paths are absolute from the archive root.
        return new DataInputStream("".getClass().getResourceAsStream(name));
    }

    private static Actor create(int classCode, int arg) {
        switch (classCode) {
            case 0: return new Hero();
            case 1: return new ChaseMonster();
            case 2: return new Enemy(arg);
            case 3: return new Monster(arg);
            case 4: return new Brute();
            case 5: return new Chaser();
            case 6: return new Hunter();
            case 7: return Spawner.create();
            case 8: return new Tank();
            case 9: return new Boss();
            case 10: return new PathChaser(arg);
            case 11: return new TargetChaser(arg);
            case 12: return new Turret(arg);
            case 13: return new Guardian();
            case 14: return new Idler();
            case 15: return new Circler();
            case 16: return new BorderWalker();
            case 17: return new WaitingActor();
            case 18: return new Villager();
            // Any unlisted class code becomes a TriggerZone.
            default: return new TriggerZone();
        }
    }

    /** Resets an actor whose stats are set, with its home where it starts, into table slot i. */
    private static void register(Actor actor, int i) {
        actor.homeX = actor.stats[8];
        actor.homeY = actor.stats[9];
        // onReset runs only after stats and home are set, and the first onStateChanged follows it.
        actor.onReset();
        actor.onStateChanged();
        actors[i] = actor;
        actorIndex[i] = (byte) i;
    }

    /** A new Spawner with the source's stats, in the slot of a clone out of play or a new one. */
    public static final Actor spawnActor(Actor source) {
        int slot = actorCount;
        for (int i = 0; i < actorCount; i++) {
            // A clone that is out of play is reused, but never the source itself. Otherwise the
            // clone is appended at actorCount.
            if (actors[i] instanceof Spawner && actors[i].hasFlag(256) && actors[i] != source) {
                slot = i;
                break;
            }
        }
        Spawner clone = Spawner.create();
        clone.stats = new short[source.stats.length];
        System.arraycopy(source.stats, 0, clone.stats, 0, clone.stats.length);
        // Flags become exactly 8 and 16 (in play and shown), dropping every other bit of the
        // source, and the clone starts standing.
        clone.stats[2] = 24;
        clone.stats[3] = 0;
        register(clone, slot);
        if (slot == actorCount) {
            actorCount++;
        }
        return clone;
    }

    /** One frame of play. */
    public static final void step() {
        KeyInput.update();
        if (activeScript != null) {
            // A running script holds the world; 5 shows its next line, and after the last one
            // play goes on. The trigger stays active so it does not fire again at once.
            if (scriptStep < 0 || KeyInput.isJustPressed(16384)) {
                if (++scriptStep >= activeScript.length) {
                    activeScript = null;
                }
            }
        } else if (!player.hasFlag(256)) {
            // Once the player has died and left play, the world stands still.
            for (int i = 0; i < actorCount; i++) {
                Actor actor = actors[actorIndex[i]];
                if (actor != null) {
                    actor.update();
                }
            }
            for (int i = 0; i < itemSlots.length; i++) {
                if (itemSlots[i] != null) {
                    itemSlots[i].update();
                }
            }
            Bullet.moveAll();
        }
        // Objects and camera are rebuilt even while a script runs or the world is stopped.
        placeObjects();
        moveCamera();
        if (effectTime > 0) {
            effectTime--;
        }
        turnCount++;
    }

    /**
     * Rebuilds the map's object groups from where every actor in play stands now, since several
     * classes write positions directly. The map draws and blocks actors only through these groups.
     */
    private static void placeObjects() {
        for (int g = 0; g < groupCount; g++) {
            // Each group's cell marker goes back to -1 before rebuilding; otherwise stale markers
            // would keep blocking and drawing.
            TileMap2.setLayerDataAt((byte) 1, TileMap2.groupCells[g], (byte) -1);
            TileMap2.groupSizes[g] = 0;
        }
        groupCount = 0;
        for (int i = 0; i < actorCount; i++) {
            place(actors[actorIndex[i]], i);
        }
        for (int i = 0; i < itemSlots.length; i++) {
            place(itemSlots[i], 120 + i);
        }
    }

    private static void place(Actor actor, int id) {
        if (actor == null || !actor.hasFlag(8) || actor.hasFlag(256) || actor.stats[8] < 0 || actor.stats[9] < 0
                || actor.stats[8] >= TileMap2.pixelWidth || actor.stats[9] >= TileMap2.pixelHeight) {
            return;
        }
        int wall = TileMap2.getLayerData((byte) 1, actor.stats[8], actor.stats[9]);
        int group;
        // -1 marks an empty cell. Any other value outside -2..-123 keeps the actor out of the
        // groups.
        if (wall == -1) {
            // When every group is taken, further actors are left unplaced this frame.
            if (groupCount == TileMap2.groupSizes.length) {
                return;
            }
            group = groupCount++;
            // The marker encodes the group. Worked example: group 0 writes -2, group 3 writes -5.
            TileMap2.groupCells[group] = TileMap2.setLayerData((byte) 1, actor.stats[8], actor.stats[9], (byte) (-group - 2));
        } else if (wall <= -2 && wall > -124) {
            group = -wall - 2;
        } else {
            return;
        }
        // Each cell lists at most 5 ids, stored 5 per group in objectIds; extra actors on the cell
        // are dropped.
        if (TileMap2.groupSizes[group] < 5) {
            TileMap2.objectIds[group * 5 + TileMap2.groupSizes[group]++] = (short) id;
        }
    }

    /** Centres the view on the player, inside the map. */
    private static void moveCamera() {
        // Worked example: a player at x 100 gives min(width - 240, -20), clamped to 0. A map
        // narrower than the view also pins to 0.
        panelX = Math.max(0, Math.min(TileMap2.pixelWidth - 240, player.stats[8] - 120));
        panelY = Math.max(0, Math.min(TileMap2.pixelHeight - 320, player.stats[9] - 160));
        viewBounds[0] = panelX;
        viewBounds[1] = panelY;
        viewBounds[2] = panelX + 240;
        viewBounds[3] = panelY + 320;
    }

    public static final String[] findScript(int id) {
        return scripts[id];
    }

    /** Starts the screen effect; effect 4 shakes the view for duration milliseconds. */
    public static final void showEffect(int effect, int duration) {
        effectCode = effect;
        // Milliseconds become frames. Worked example: 600 ms gives 10 frames, while anything under
        // 60 ms gives 0 and shows nothing.
        effectTime = duration / FRAME_MS;
    }

    /** Draws a region of a pack image; transform is the pack's code 0..7. */
    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int w, int h, int dstX, int dstY,
            int anchor, int transform) {
        g.drawRegion(image, srcX, srcY, w, h, TRANSFORMS[transform], dstX, dstY, anchor);
    }

    /** The first free pickup slot, or -1 when all are taken. */
    public static final int findFreeSlot() {
        for (int i = 0; i < itemSlots.length; i++) {
            if (itemSlots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Writes the hotkey bindings (RMS_CONFIG_test) or the world switches (RMS_VARIATES) as record recordId. */
    public static final void saveRecordStore(String name, int recordId) {
        // Any name other than RMS_VARIATES writes the hotkey bindings.
        byte[] data = "RMS_VARIATES".equals(name) ? gameFlags : hotkeyTargets;
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // addRecord takes the next free id, which equals recordId only when the store holds
            // recordId - 1 records.
            if (store.getNumRecords() < recordId) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(recordId, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void keyPressed(int keyCode) {
        // Negative key codes are folded to positive before they are mapped to a bit.
        KeyInput.idleState |= KeyInput.keyToBit(keyCode < 0 ? -keyCode : keyCode);
    }

    protected final void keyReleased(int keyCode) {
        KeyInput.idleState &= ~KeyInput.keyToBit(keyCode < 0 ? -keyCode : keyCode);
    }

    protected final void paint(Graphics g) {
        // Effect 4 shakes the view sideways while it lasts.
        int shake = effectCode == 4 && effectTime > 0 ? (turnCount & 1) * 6 - 3 : 0;
        // The offset alternates between -3 and +3 each frame. Only the map shakes, because the HUD
        // is drawn after the translate is undone.
        g.translate(shake, 0);
        TileMap2.updateView(panelX, panelY, false);
        TileMap2.render(g, panelX, panelY);
        g.translate(-shake, 0);
        g.setFont(UiFonts.fontSmall10);
        if (GameMenu.showBars) {
            for (int i = 0; i < 2; i++) {
                Hero hero = heroes[i];
                int y = 2 + i * 14;
                bar(g, 2, y, hero.params[4], hero.params[5], 0xd02020);
                bar(g, 66, y, hero.params[6], hero.params[7], 0x2040e0);
                g.setColor(0xffffff);
                g.drawString(new StringBuffer().append(hero.params[4]).append('/').append(hero.params[5]).toString(),
                    130, y - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (GameMenu.showLevel) {
            g.setColor(0xffffff);
            // Masking shows the gold as unsigned, 0..65535.
            g.drawString(new StringBuffer("Lv").append(player.params[0]).append(" EXP ").append(player.params[12])
                .append('/').append(player.params[25]).append(" $").append(player.params[13] & 0xffff).toString(),
                2, 30, Graphics.TOP | Graphics.LEFT);
        }
        if (GameMenu.showHotkeys) {
            String keys = "1379*";
            for (int i = 0; i < hotkeys.length; i++) {
                int x = 60 + i * 24;
                g.setColor(0x202020);
                g.fillRect(x, 296, 22, 22);
                g.setColor(0xc0c0c0);
                g.drawRect(x, 296, 22, 22);
                g.drawChar(keys.charAt(i), x + 2, 297, Graphics.TOP | Graphics.LEFT);
                int target = hotkeyTargets[i];
                // Targets at or past the consumable count show the item count; lower targets show
                // a running cooldown, and -1 shows nothing.
                if (target >= Item.consumableInfo.length) {
                    g.drawString(String.valueOf(player.itemCounts[target - Item.consumableInfo.length]), x + 20, 318, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (target >= 0 && player.cooldowns[target] > 0) {
                    g.setColor(0xff4040);
                    g.drawString(String.valueOf(player.cooldowns[target]), x + 20, 318, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        }
        // A script at step -1 holds the world but shows no box.
        if (activeScript != null && scriptStep >= 0) {
            g.setColor(0x000040);
            g.fillRect(4, 240, 232, 50);
            g.setColor(0xffffff);
            g.drawRect(4, 240, 232, 50);
            g.drawString(activeScript[scriptStep], 10, 246, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void bar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x404040);
        g.fillRect(x, y, 60, 8);
        g.setColor(color);
        // Worked example: 150 of 200 fills 45 pixels. A maximum of 0 draws the bar empty.
        g.fillRect(x, y, max > 0 ? value * 60 / max : 0, 8);
    }
}
