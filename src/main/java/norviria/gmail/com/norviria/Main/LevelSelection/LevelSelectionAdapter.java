/*
 * Builds one tile view per level for the level scroller, and turns a finger lift on an unlocked
 * tile into a level start on the owning activity. The hosting context must be a
 * LevelSelectionState, because the constructor casts it and each touch listener calls its
 * selectLevel with the tile's 0-based position. Locked tiles show the lock drawable and still dim
 * on press, but start nothing.
 */
package norviria.gmail.com.norviria.Main.LevelSelection;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import norviria.gmail.com.norviria.R;

import java.util.ArrayList;

public class LevelSelectionAdapter extends ArrayAdapter<LevelItem> {

	private final Context context;

	private final int layoutId;

	private final LevelSelectionState activity;

	private ArrayList<LevelItem> levels;

	public LevelSelectionAdapter(final Context context, final int layoutId,
			final ArrayList<LevelItem> levels) {
		super(context, android.R.layout.simple_list_item_1, levels);
		this.context = context;
		// Throws ClassCastException unless the given context is a LevelSelectionState.
		activity = (LevelSelectionState) context;
		this.layoutId = layoutId;
		this.levels = levels;
	}

	@Override
	public int getCount() {
		return levels.size();
	}

	@Override
	public LevelItem getItem(final int position) {
		return levels.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final RelativeLayout gridView;

		// Only a fresh inflation gets its image and touch listener; a passed-in view is returned
		// unchanged. The scroller always passes null, so each tile is built for its own position.
		if (convertView == null) {
			gridView = (RelativeLayout) View.inflate(context, layoutId, null);

			final ImageButton imageButton = gridView
					.findViewById(R.id.grid_item_image);
			final LevelItem lvl = levels.get(position);
			imageButton.setImageResource(lvl.isUnlocked() ? lvl
					.getImageResId() : R.drawable.lvl_locked);
			imageButton.setOnTouchListener(new LevelTouchListener(imageButton,
					position, lvl.isUnlocked()));

		} else {
			gridView = (RelativeLayout) convertView;
		}

		return gridView;
	}

	private class LevelTouchListener implements View.OnTouchListener {

		private final ImageButton button;

		private final int position;

		private final boolean unlocked;

		LevelTouchListener(final ImageButton button, final int position,
				final boolean unlocked) {
			this.button = button;
			this.position = position;
			this.unlocked = unlocked;

		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Black at alpha 155 of 255 darkens the image while it is held; the alpha-0
				// filters below remove the tint again.
				button.setColorFilter(Color.argb(155, 0, 0, 0)); // dim
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				button.setColorFilter(Color.argb(0, 0, 0, 0));
				if (unlocked) {
					activity.selectLevel(position);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				button.setColorFilter(Color.argb(0, 0, 0, 0));
			}

			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}

	}
}
