/**
 * 村民角色类。主角进入范围后开始计时，计时结束后改变标记。
 */
public final class Villager extends Actor {
	public int timer;

	public final void onReset() {
		this.clearFlag(16);
	}

	public final void onStand() {
		short[] b;
		if (hasFlag(16)) {
			this.timer++;
			// After about 72 ticks in flag 16 it sets 256 and clears 8 and 16; timer is not reset,
			// so a later re-entry ends on the next stand.
			if (timer > 71) {
				// 计时结束：设置标记 256，清除标记 8 和 16
				this.setFlag(256);
				this.clearFlag(8);
				this.clearFlag(16);
			}
		} else if (Collision.contains(GameWorld.player.stats[8], GameWorld.player.stats[9], (b = this.getBounds())[0],
			b[1], b[2], b[3])) {
			this.setFlag(16);
		}
	}

	public final byte[][] getFrameTable() {
		return null;
	}

	public final void onStateChanged() {
	}
}
