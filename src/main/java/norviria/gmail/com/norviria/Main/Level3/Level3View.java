/*
 * Runs one game level on a tile map: a mower, three geese and a park worker. Either startLevel
 * builds a fresh level or restoreState rebuilds one from a Bundle, and both end by creating a
 * GameLoop that is given this view as its Updatable. The getters encode sprite directions as "l",
 * "r", "u" or "d" and expose pixel positions, and restoreState decodes those same codes. update
 * and onDraw are both synchronized on the view, so a frame is never drawn while the game state is
 * half updated.
 */
package norviria.gmail.com.norviria.Main.Level3;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import app.game.core.Point2;
import app.game.lawn.HealthIndicator;
import app.game.lawn.Mower;
import app.game.lawn.MowerSprite;
import app.sprites.GooseSprite;
import app.sprites.WorkerSprite;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.ScriptSequence;
import norviria.gmail.com.norviria.Main.Sprite;
import norviria.gmail.com.norviria.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class Level3View extends GameView implements Updatable
{
	/**
	 * Time in milliseconds the worker stays put before relocating. It is 0.0 until
	 * randomizeMoveInterval first runs.
	 */
	private double moveIntervalMillis;
	private Random random;
	private long lastMoveNanos;
	private Vector<Point2> parkTiles;
	private WorkerSprite parkworker;
	private ArrayList<GooseSprite> geese;
	/**
	 * Set when the worker enters PLANTING mode and read to end that mode after three seconds.
	 */
	private long plantingStartNanos;

	/**
	 * Creates exactly three geese at fixed cells, two facing left and one facing right.
	 * restoreState relies on this order, mapping list indices 0, 1 and 2 to the saved keys goose1,
	 * goose2 and goose3.
	 */
	private void createGeese()
	{
		geese = new ArrayList<>();

		GooseSprite gooseSprite = new GooseSprite(tileMap, context, mower, Sprite.Direction.LEFT, 1.7d);
		gooseSprite.setCell(10, 10);
		geese.add(gooseSprite);
		gooseSprite = new GooseSprite(tileMap, context, mower, Sprite.Direction.LEFT, 2.0d);
		gooseSprite.setCell(2, 16);
		geese.add(gooseSprite);
		gooseSprite = new GooseSprite(tileMap, context, mower, Sprite.Direction.RIGHT, 2.2d);
		gooseSprite.setCell(7, 2);
		geese.add(gooseSprite);
	}

	private void placeParkworkerRandomly()
	{
		// The index is floor(random * size), which always falls in 0..size-1; with 20 tiles, for
		// example, it is 0 to 19. parkTiles must be non-empty or get fails.
		parkworker.setAnchorCell(parkTiles.get((int)(Math.random() * parkTiles.size())).toArray());
	}

	private void randomizeMoveInterval()
	{
		// nextInt(5001) yields 0..5000, so the interval ranges from 5000 to 10000 ms inclusive.
		moveIntervalMillis = 5000 + random.nextInt(5001);
	}

	public String getGooseDirection(int idx)
	{
		String dir;

		// Checks the flags in the order left, right, up, and reports "d" when none is set. The
		// result feeds the direction switches in restoreState.
		if (geese.get(idx).movingLeft)
			dir = "l";
		else if (geese.get(idx).movingRight)
			dir = "r";
		else if (geese.get(idx).movingUp)
			dir = "u";
		else
			dir = "d";

		return dir;
	}


	public String getParkworkerDir()
	{
		String dir;

		if (parkworker.movingLeft)
			dir = "l";
		else if (parkworker.movingRight)
			dir = "r";
		else if (parkworker.movingUp)
			dir = "u";
		else
			dir = "d";

		return dir;
	}

	public int[] getGoosePos(int idx)
	{
		// Returns a new array holding x then y on every call.
		return new int[]{geese.get(idx).getX(), geese.get(idx).getY()};
	}

	public int[] getParkworkerPos()
	{
		return new int[]{parkworker.getX(), parkworker.getY()};
	}

	public Level3View(Context context)
	{
		super(context);
	}

	@Override
	protected void restoreState(Bundle savedInstanceState, int level)
	{
		// Assigned before the superclass restore runs, so the value is already in place when that
		// call executes. startLevel uses 7 instead.
		topRowTiles = 3;

		super.restoreState(savedInstanceState, level);

		playSoundFx = savedInstanceState.getBoolean("playSoundFx");
		String parkworkerDirection = savedInstanceState.getString("parkworkerDirection");
		ScriptSequence parkworkerSequencer = new ScriptSequence(ScriptSequence.Scene.PARKWORKER, ScriptSequence.Stage.LEVEL_3);
		parkworkerSequencer.setPosition(savedInstanceState.getInt("parkworkerMovementIndex"));
		parkworker = new WorkerSprite(tileMap, context);
		parkworker.setPosition(savedInstanceState.getInt("parkworkerXPos"), savedInstanceState.getInt("parkworkerYPos"));
		parkTiles = tileMap.findOneCells();
		// Overrides the worker's restored anchor cell with a random cell from parkTiles.
		placeParkworkerRandomly();

		random = new Random();

		// Switching on a null String throws, so the saved bundle must contain this key. Any code
		// other than l, r or u falls through to DOWN.
		switch (parkworkerDirection)
		{
			case "l":
				parkworker.setDirection(Sprite.Direction.LEFT);
				break;
			case "r":
				parkworker.setDirection(Sprite.Direction.RIGHT);
				break;
			case "u":
				parkworker.setDirection(Sprite.Direction.UP);
				break;
			default:
				parkworker.setDirection(Sprite.Direction.DOWN);
				break;
		}

		// The geese must exist before the index-based restores below. Each goose is created at its
		// default cell and then moved to its saved position.
		createGeese();
		geese.get(0).setPosition(savedInstanceState.getInt("goose1XPos"), savedInstanceState.getInt("goose1YPos"));
		String dir = savedInstanceState.getString("goose1Direction");

		switch (dir)
		{
			case "l":
				geese.get(0).setDirection(Sprite.Direction.LEFT);
				break;
			case "r":
				geese.get(0).setDirection(Sprite.Direction.RIGHT);
				break;
			case "u":
				geese.get(0).setDirection(Sprite.Direction.UP);
				break;
			default:
				geese.get(0).setDirection(Sprite.Direction.DOWN);
				break;
		}

		geese.get(1).setPosition(savedInstanceState.getInt("goose2XPos"), savedInstanceState.getInt("goose2YPos"));
		dir = savedInstanceState.getString("goose2Direction");

		switch (dir)
		{
			case "l":
				geese.get(1).setDirection(Sprite.Direction.LEFT);
				break;
			case "r":
				geese.get(1).setDirection(Sprite.Direction.RIGHT);
				break;
			case "u":
				geese.get(1).setDirection(Sprite.Direction.UP);
				break;
			default:
				geese.get(1).setDirection(Sprite.Direction.DOWN);
				break;
		}

		geese.get(2).setPosition(savedInstanceState.getInt("goose3XPos"), savedInstanceState.getInt("goose3YPos"));
		dir = savedInstanceState.getString("goose3Direction");

		switch (dir)
		{
			case "l":
				geese.get(2).setDirection(Sprite.Direction.LEFT);
				break;
			case "r":
				geese.get(2).setDirection(Sprite.Direction.RIGHT);
				break;
			case "u":
				geese.get(2).setDirection(Sprite.Direction.UP);
				break;
			default:
				geese.get(2).setDirection(Sprite.Direction.DOWN);
				break;
		}

		gameLoop = new GameLoop(this);
	}

	public void startLevel(boolean playSoundFx)
	{
		tilesetResId = R.drawable.tiles3;
		mapResId = R.raw.yard3;
		topRowTiles = 7;

		loadMap();

		this.playSoundFx = playSoundFx;
		status = BaseActivity.GameStatus.GAME_ONGOING;
		mowerSprite = new MowerSprite(tileMap, context);
		mower = new Mower(context, mowerSprite, tileMap, Sprite.Direction.RIGHT);
		mower.setCell(13, 1);
		// Offsets the map so the mower sits at the screen centre; for example, a 1080-pixel-wide
		// screen with the mower at x=300 gives an x offset of 240.
		tileMap.moveToward((displayMetrics.widthPixels / 2) - mower.getX(), (displayMetrics.heightPixels / 2) - mower.getY());

		parkworker = new WorkerSprite(tileMap, context);
		parkworker.setCell(3, 10);
		parkTiles = tileMap.findOneCells();
		// Must follow setCell and findOneCells, because placement picks from parkTiles and
		// overrides the initial cell.
		placeParkworkerRandomly();

		random = new Random();

		createGeese();

		healthIndicator = new HealthIndicator(mowerSprite, context);
		gameLoop = new GameLoop(this);
	}

	@Override
	public synchronized void update()
	{
		// Once the status leaves GAME_ONGOING, for example after completion or game over, every
		// later update does nothing.
		if (status == BaseActivity.GameStatus.GAME_ONGOING)
		{
			if (mowerSprite.hasEnergy())
			{
				tileMap.moveToward((displayMetrics.widthPixels / 2) - mower.getX(), (displayMetrics.heightPixels / 2) - mower.getY());

				// check if the mower has collided with the park worker
				if (mower.collideWorker(parkworker) && playSoundFx)
					soundManager.playSound(5);

				// check if the mower has collided with any goose
				if (mower.collideGeese(geese))
				{
					// On a goose hit with the mower attached, the sprite copies the mower's single
					// direction flag, the mower detaches, and the sprite is left at the mower's
					// position.
					if (mower.getMode() != Mower.MowerMode.WITHOUT_MOWER)
					{
						if (mower.movingLeft)
						{
							mowerSprite.setLeft(true);
							mowerSprite.setRight(false);
							mowerSprite.setUp(false);
							mowerSprite.setDown(false);
						}
						else if (mower.movingRight)
						{
							mowerSprite.setRight(true);
							mowerSprite.setLeft(false);
							mowerSprite.setUp(false);
							mowerSprite.setDown(false);
						}
						else if (mower.movingUp)
						{
							mowerSprite.setRight(false);
							mowerSprite.setLeft(false);
							mowerSprite.setUp(true);
							mowerSprite.setDown(false);
						}
						else
						{
							mowerSprite.setRight(false);
							mowerSprite.setLeft(false);
							mowerSprite.setUp(false);
							mowerSprite.setDown(true);
						}

						mower.setMode(Mower.MowerMode.WITHOUT_MOWER);
						mowerReady = false;
						// mowerReady stays false for 500 ms. Without this delay, the mower, which
						// sits on the sprite's position, could collide with it at once and
						// re-attach immediately.
						handler.postDelayed(enableMowerRunnable, 500);
						mowerSprite.setPosition(mower.getX(), mower.getY());
					}

					// The mower reverses on every goose hit, whether or not it still had the
					// mower.
					mower.reverseDirection();
					if (playSoundFx)
						soundManager.playSound(4);
				}
				// Re-attachment needs all three conditions: detached, the delay elapsed, and
				// touching the left-behind sprite.
				if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER && mowerReady && mower.collideMower(mowerSprite))
					mower.setMode(Mower.MowerMode.NORMAL);
				parkworker.updateAnimation();
				// Starts the planting timer on the frame the worker captures a cell.
				if (parkworker.capturePlantingCell())
				{
					parkworker.setMode(WorkerSprite.WorkerMode.PLANTING);
					plantingStartNanos = System.nanoTime();
				}
				if (parkworker.getMode() == WorkerSprite.WorkerMode.PLANTING)
				{
					// The elapsed nanoseconds are converted to milliseconds. Once planting has
					// lasted more than 3000 ms, the worker resumes and adds one more target to
					// cut.
					if (((System.nanoTime() - plantingStartNanos) / 1000000) > 3000)
					{
						parkworker.setMode(WorkerSprite.WorkerMode.NORMAL);
						remainingTargets++;
					}
				}
				else if (parkworker.getMode() == WorkerSprite.WorkerMode.NORMAL && (((System.nanoTime() - lastMoveNanos) / 1000000) > moveIntervalMillis || parkworker.isMoving()))
				{
					placeParkworkerRandomly();
					randomizeMoveInterval();
					lastMoveNanos = System.nanoTime();
				}
				if (mower.updateMower() && playSoundFx)
					soundManager.playSound(1);
				// update geese
				for (int i = 0; i < geese.size(); i++)
					geese.get(i).update();

				// check if the mower is cutting
				if (mower.getMode() == Mower.MowerMode.NORMAL && mower.cutGrass())
				{
					if (playSoundFx)
						soundManager.playSound(0);
					remainingTargets--;
					if (remainingTargets <= 0)
					{
						status = BaseActivity.GameStatus.LEVEL_COMPLETED;
						handler.postDelayed(endRunnable, 2000);
					}
				}
				// The detached sprite advances only while the mower is detached.
				if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER && mowerSprite.update())
				{
					if (playSoundFx)
						soundManager.playSound(1);
				}
			}
			else
			{
				// Running out of energy ends the game: the callback receives 0 and endRunnable
				// runs after 2 s.
				status = BaseActivity.GameStatus.GAME_OVER;
				gameCallback.onValue(0);
				handler.postDelayed(endRunnable, 2000);
			}
		}
	}

	@Override
	public synchronized void onDraw(Canvas canvas)
	{
		if (canvas != null)
		{
			// Layers are drawn back to front: tiles, geese, mower, the detached sprite, worker,
			// health indicator, and then any end-of-game overlay.
			tileMap.drawTiles(canvas);
			for (int i = 0; i < geese.size(); i++)
				geese.get(i).draw(canvas);
			mower.draw(canvas);
			if (mower.getMode() == Mower.MowerMode.WITHOUT_MOWER)
				mowerSprite.draw(canvas);
			parkworker.draw(canvas);
			healthIndicator.draw(canvas);
			if (status == BaseActivity.GameStatus.GAME_OVER)
				drawGameOver(canvas, context);
			else if (status == BaseActivity.GameStatus.LEVEL_COMPLETED)
				drawLevelCompleted(canvas, context);
			// The smoothing request is consumed by a single frame.
			if (smoothingPending)
			{
				smoothingPending = false;
				tileMap.setSmoothing(0.1d);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// cancel the game loop
		gameLoop.cancel(true);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		// Starts the loop only if it is not already running, so repeated visibility changes do not
		// start it twice. This also requires gameLoop to be set.
		if (visibility == View.VISIBLE && !gameLoop.isRunning())
			gameLoop.start();
	}

	@Override
	public void setGameCallback(ValueListener gameCallback)
	{
		this.gameCallback = gameCallback;
	}

	/**
	 * Posted with a 500 ms delay after a goose knocks the mower off; it allows the mower to be
	 * picked up again.
	 */
	private final Runnable enableMowerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mowerReady = true;
		}
	};

}
