import javax.microedition.lcdui.Canvas;

/* Static utility class for keyboard input and user key.
 **/
public final class KeyInput {

	/* Keys currently held down.
	  */
    private static int heldKeys = 0;
    /* Keys that were just pressed this frame.
      */
    private static int pressedKeys = 0;
    /* Key detected as a repeated press within a few frames.
      */
    private static int tapKey = 0;
    /* Last pressed key value used for tap detection.
      */
    private static int lastPressed = 0;
    /* Frame counter used for tap timing.
      */
    private static int tapFrames = 0;
    /* The key state returned when the queue is empty.
      */
    public static int idleState = 0;
    /* Ring buffer of queued key states.
      */
    private static int[] keyQueue = new int[6];
    /**
     * queueWrite == queueRead means the queue is empty, so at most five of the six slots can hold
     * unread states.
     */
    private static int queueWrite = 0;
    private static int queueRead = 0;

    /* Resets all key state variables and the ring buffer.
     */
    public static final void reset() {
        KeyInput.heldKeys = 0;
        KeyInput.pressedKeys = 0;
        KeyInput.tapKey = 0;
        KeyInput.lastPressed = 0;
        KeyInput.tapFrames = 0;
        KeyInput.idleState = 0;
        int i = 0;
        while (i < 6) {
            KeyInput.keyQueue[i] = 0;
            i++;
        }
        KeyInput.queueRead = 0;
        KeyInput.queueWrite = 0;
    }

    /* Retrieves the next key state from the ring buffer.
      */
    private static int nextKey() {
        // With nothing queued the idle state is returned, so a key held in idleState keeps
        // reporting as held.
        if (KeyInput.queueWrite == KeyInput.queueRead) {
            return KeyInput.idleState;
        }
        int keystate = KeyInput.keyQueue[KeyInput.queueRead];
        // Wraps within the six slots; for example read index 5 becomes 0.
        KeyInput.queueRead = (KeyInput.queueRead + 1) % 6;
        return keystate;
    }

    /* Updates the frame-based key state; also determines new presses and tap detection.
     **/
    public static final void update() {
        int keystate = KeyInput.nextKey();
        // A key counts as pressed only on the frame its bit appears; for example held 1 and new
        // state 3 give pressed 2.
        KeyInput.pressedKeys = keystate & ~KeyInput.heldKeys;
        KeyInput.heldKeys = keystate;
        KeyInput.tapFrames++;
        if (KeyInput.pressedKeys != 0) {
            // A tap needs the same key mask pressed again within three frames of the first press;
            // lastPressed is cleared so a third press starts a new pair.
            if (KeyInput.lastPressed != 0 && KeyInput.tapFrames < 4 && KeyInput.lastPressed == KeyInput.pressedKeys) {
                KeyInput.tapKey = KeyInput.pressedKeys;
                KeyInput.lastPressed = 0;
            } else {
                // Any other press restarts the timing window and becomes the new first press.
                KeyInput.tapFrames = 0;
                KeyInput.tapKey = 0;
                KeyInput.lastPressed = KeyInput.pressedKeys;
            }
        } else if (KeyInput.tapKey != 0) {
            KeyInput.tapKey = 0;
        }
    }

    /**
     * Determines whether the specified key is currently held.
     **/
    public static final boolean isHeld(int key) {
        return (KeyInput.heldKeys & key) != 0;
    }

    /**
     * Determines whether any key was pressed this frame.
     **/
    public static final boolean anyPressed() {
        return KeyInput.pressedKeys != 0;
    }

    /**
     * Determines whether the specified key was pressed this frame.
     **/
    public static final boolean isJustPressed(int key) {
        // Passing 0 asks whether nothing was pressed this frame.
        return key == 0 && KeyInput.pressedKeys == 0 || (KeyInput.pressedKeys & key) != 0;
    }

    /**
     * Converts a key code (MIDP) to its corresponding bitmask value.
     **/
    public static final int keyToBit(int keyCode) {
        // Direction codes and their keypad digits map to the same bit, so either key gives the
        // same input; unknown codes give 0 and are ignored.
        switch (keyCode) {
            case -1:
                return 32768;
            case 1:
            case Canvas.KEY_NUM2:
                return 1;
            case 2:
            case Canvas.KEY_NUM8:
                return 2;
            case 3:
            case Canvas.KEY_NUM4:
                return 4;
            case 4:
            case Canvas.KEY_NUM6:
                return 8;
            case 5:
            case Canvas.KEY_NUM5:
                return 16384;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case Canvas.KEY_POUND:
                return 2048;
            case Canvas.KEY_STAR:
                return 1024;
            case Canvas.KEY_NUM0:
                return 16;
            case Canvas.KEY_NUM1:
                return 32;
            case Canvas.KEY_NUM3:
                return 64;
            case Canvas.KEY_NUM7:
                return 256;
            case Canvas.KEY_NUM9:
                return 512;
            default:
                return 0;
        }
    }
}
