package norviria.gmail.com.norviria.Main.LevelSelection;

/**
 * Represents a level in the "level select" scroller
 */
public class LevelItem {

	/**
	 * The resource ID of the level's icon
	 */
	private final int imageResId;

	/***
	 * Whether this level is unlocked.
	 */
	private boolean unlocked;

	/**
	 * Create a new level item
	 * 
	 * @param resId
	 *            the resource Id of the level's artwork
	 */
	LevelItem(final int resId) {
		imageResId = resId;
	}

	int getImageResId() {
		return imageResId;
	}

	boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * New items start locked because the field defaults to false. Unlocking is one-way.
	 */
	void unlock() {
		unlocked = true;
	}
}
