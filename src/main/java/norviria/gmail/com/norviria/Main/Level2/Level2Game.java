package norviria.gmail.com.norviria.Main.Level2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import app.game.core.Point2;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;
import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.sprites.LevelTwoSprite;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The game view for level 2 of the game
 */

public class Level2Game extends GameView implements Updatable
{
	/**
	 * Two rows of eight tiles in the actor sheet; the two rows are the sets returned by
	 * getTileBitmaps.
	 */
	private static final int TILE_COUNTS[] = {8, 8};

	// Tile bitmaps used by the actors
	private ArrayList<Bitmap[]> tileBitmaps;
	// The dimensions of each tile in the tileBitmaps
	private int tileWidth;
	private int tileHeight;

	// The locations where actors are spawned
	private Vector<Point2> spawnPoints;

	// The actors currently in play
	private ArrayList<LevelTwoSprite> actors;
	private long lastSpawnTime;

	public Level2Game(Context context)
	{
		super(context);
	}

	// Spawns a single actor at a random spawn point
	private void spawnActor()
	{
		// Each actor has an even chance of being created horizontal or not.
		boolean isHorizontal = Math.random() < 0.5;
		LevelTwoSprite actor = new LevelTwoSprite(tileMap, context, this, isHorizontal);
		// Give the actor the size of one tile
		actor.setSize(tileWidth, tileHeight);

		// Uniform index in 0..size-1; an empty spawn point list makes get throw
		// IndexOutOfBoundsException.
		int randomSpawnPointIdx = (int) (Math.random() * spawnPoints.size());
		int yx[] = spawnPoints.get(randomSpawnPointIdx).toArray();

		// The point holds row then column, so x comes from yx[1] and y from yx[0]. E.g. row 3,
		// column 5 with 32 px tiles gives (160, 96).
		actor.setPosition(yx[1] * tileMap.getTileSize(), yx[0] * tileMap.getTileSize());

		actors.add(actor);
	}

	// Loads the bitmaps used by the actors
	private void loadTileBitmaps()
	{
		// First only read the bounds of the image
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode returns no bitmap, just outWidth and outHeight, so tile sizes are
		// known before the full decode.
		options.inJustDecodeBounds = true;
		// Unscaled, so sizes are in the image's own pixels and match the full decode below.
		options.inScaled = false;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.gh, options);

		// The sheet is split into 8 columns and 2 rows, e.g. a 256 x 64 image gives 32 x 32 tiles.
		tileWidth = options.outWidth / TILE_COUNTS[0];
		tileHeight = options.outHeight / 2;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;

		try
		{
			Bitmap tilesBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gh, opt);

			tileBitmaps = new ArrayList<>();

			for (int row = 0; row < TILE_COUNTS.length; row++)
			{
				Bitmap rows[] = new Bitmap[TILE_COUNTS[row]];

				for (int col = 0; col < TILE_COUNTS[row]; col++)
				{
					rows[col] = Bitmap.createBitmap(tilesBitmap, col * tileWidth, row * tileHeight, tileWidth,
					tileHeight);
				}

				tileBitmaps.add(rows);
			}

			// Recycled only after every tile has been cut from it.
			tilesBitmap.recycle();
		} catch (Exception e)
		{
			// A failed decode is only logged; tileBitmaps may then be null or partly filled.
			e.printStackTrace();
		}
	}

	@Override protected void restoreState(Bundle savedInstanceState, int level)
	{
		topRowTiles = 3;

		super.restoreState(savedInstanceState, level);
		// Taken from the saved bundle, not from the caller as in startGame.
		playSoundFx = savedInstanceState.getBoolean("playSoundFx");

		loadTileBitmaps();

		// Load all the spawn points
		spawnPoints = tileMap.findOneCells();
		actors = new ArrayList<>();

		spawnActor();

		gameLoop = new GameLoop(this);
	}

	public void startGame(boolean soundFxEnabled)
	{
		tilesetResId = R.drawable.tiles2;
		mapResId = R.raw.yard2;
		topRowTiles = 3;

		// Reset the game view
		loadMap();

		// Set the starting time
		lastSpawnTime = System.nanoTime();

		// Whether sound effects are played
		this.playSoundFx = soundFxEnabled;
		// So that our game loop will run
		status = BaseActivity.GameStatus.GAME_ONGOING;
		mowerSprite = new MowerSprite(tileMap, context);
		// We need a mower object that goes along with the mower sprite
		mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.RIGHT);
		mower.setCell(1, 1);
		// Ensure the map is displayed centered on the mower at the start
		tileMap.moveToward((displayMetrics.widthPixels / 2) - mower.getX(), (displayMetrics.heightPixels / 2) -
		mower.getY());
		healthIndicator = new HealthIndicator(mowerSprite, context);

		loadTileBitmaps();

		// Load all the spawn points
		spawnPoints = tileMap.findOneCells();
		actors = new ArrayList<>();

		spawnActor();

		gameLoop = new GameLoop(this);
	}

	public Bitmap[] getTileBitmaps(int row)
	{
		// 1 selects the second sprite row; any other value falls back to the first.
		if (row == 1)
		{
			return tileBitmaps.get(1);
		} else
		{
			return tileBitmaps.get(0);
		}
	}

	/**
	 * Synchronized with onDraw on this view, so the actor list is not changed while it is being
	 * drawn.
	 */
	@Override public synchronized void update()
	{
		if (status == BaseActivity.GameStatus.GAME_ONGOING)
		{
			if (mowerSprite.hasEnergy())
			{
				// Recentres on the mower every frame; e.g. a 1080 px wide display and a mower at
				// x 64 give an x offset of 476.
				tileMap.moveToward((displayMetrics.widthPixels / 2) - mower.getX(), (displayMetrics.heightPixels / 2)
				- mower.getY());

				if (mower.updateMower())
				{
					if (playSoundFx)
					{
						soundManager.playSound(1);
					}
				}

				if (mower.getMode() == Mower.MowerMode.NORMAL)
				{
					if (mower.cutGrass())
					{
						if (playSoundFx)
						{
							soundManager.playSound(0);
						}
						remainingTargets--;
						// status leaves GAME_ONGOING here, so endRunnable is posted once and
						// later updates do nothing.
						if (remainingTargets <= 0)
						{
							status = BaseActivity.GameStatus.LEVEL_COMPLETED;
							handler.postDelayed(endRunnable, 2000);
						}
					}
					// Collisions with actors are checked only while the mower is in NORMAL mode.
					if (mower.collideLevelTwos(actors))
					{
						if (playSoundFx)
						{
							soundManager.playSound(2);
						}
					}
				}
				for (int i = 0; i < actors.size(); i++)
				{
					actors.get(i).update();
					if (actors.get(i).isFinished())
					{
						actors.remove(i);
						i--;
					}
				}
				// Nanoseconds to milliseconds: a new actor spawns after more than 500 ms, e.g.
				// 600,000,000 ns elapsed gives 600.
				if ((System.nanoTime() - lastSpawnTime) / 1000000 > 500)
				{
					spawnActor();
					lastSpawnTime = System.nanoTime();
				}

				if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER)
				{
					if (mowerSprite.update() && playSoundFx)
					{
						soundManager.playSound(1);
					}
				}
			} else
			{
				status = BaseActivity.GameStatus.GAME_OVER;
				gameCallback.onValue(0);
				handler.postDelayed(endRunnable, 2000);
			}
		}
	}

	@Override protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the running game loop
		gameLoop.cancel(true);
	}

	@Override public synchronized void onDraw(Canvas canvas)
	{
		// The canvas may be null
		if (canvas != null)
		{
			// Draw order sets layering: map, then actors, mower, health indicator, and the
			// end-of-game overlay on top.
			tileMap.drawTiles(canvas);
			for (int i = 0; i < actors.size(); i++)
			{
				actors.get(i).draw(canvas);
			}
			mower.draw(canvas);
			if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER)
			{
				mowerSprite.draw(canvas);
			}
			healthIndicator.draw(canvas);
			if (status == BaseActivity.GameStatus.GAME_OVER)
			{
				drawGameOver(canvas, context);
			} else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED)
			{
				drawLevelCompleted(canvas, context);
			}
			// A pending smoothing is applied after all the sprites have been drawn
			if (smoothingPending)
			{
				// Cleared first so the smoothing is applied once, after this frame's sprites are drawn.
				smoothingPending = false;
				tileMap.setSmoothing(0.1);
			}
		}
	}

	@Override protected void onWindowVisibilityChanged(int visibility)
	{
		// gameLoop is created in startGame or restoreState, both of which run before the view is
		// set as content, so it exists here.
		if (visibility == View.VISIBLE)
		{
			// Start the loop if it is not running yet
			if (!gameLoop.isRunning())
			{
				gameLoop.start();
			}
		}
	}

	@Override public void setGameCallback(final ValueListener callback)
	{
		gameCallback = callback;
	}
}
