/**
 * Actor that, when stats[7] is 1, makes itself GameWorld.activeTrigger once the player stands
 * inside its bounds or forceActivate is set. With stats[7] 0 it stops updating once finished.
 */
public final class TriggerZone extends Actor {
	public boolean forceActivate = false;

	public final void onReset() {
	}

	public final void onStateChanged() {
	}

	public final boolean update() {
		if ((stats[7] == 0) && (isFinished())) {
			return false;
		}
		if ((stats[7] == 1) && (GameWorld.activeTrigger != this)) {
			Actor player = GameWorld.player;
			short[] box = getBounds();
			if ((forceActivate)
					|| (Collision.contains(player.stats[8], player.stats[9],
							box[0], box[1], box[2], box[3]))) {
				// Replacing another active trigger clears its path index and takes it out of play
				// before this one takes over.
				if ((GameWorld.activeTrigger != null) && (GameWorld.activeTrigger != this)) {
					GameWorld.activeTrigger.pathIndex = -1;
					GameWorld.activeTrigger.setFlag(256);
				}
				// Loads the script found by stats[1] and restarts it at step -1. It then puts
				// flagged heroes among the first two into state 0 and resets key input.
				GameWorld.activeScript = GameWorld
						.findScript(stats[1]);
				GameWorld.activeTrigger = this;
				GameWorld.scriptStep = -1;
				for (int i = 0; i < 2; i++) {
					if (GameWorld.heroes[i].hasFlag(8)) {
						GameWorld.heroes[i].setState((short) 0);
					}
				}
				KeyInput.reset();
			}
		}
		return true;
	}

	public final byte[][] getFrameTable() {
		if (stats[7] == 1) {
			return new byte[][] { Actor.flagCodes, new byte[0] };
		}
		return null;
	}
}
