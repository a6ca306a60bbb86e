package norviria.gmail.com.norviria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import app.sprites.TurtleSprite;

import java.lang.reflect.Field;
import java.util.List;

import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Level7.Level7GameView;
import norviria.gmail.com.norviria.Main.Level7.Level7State;
import norviria.gmail.com.norviria.Main.Level8.Level8State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Level 7 is played to its end, which unlocks and starts level 8; a turtle hit costs 10
 * energy and sends the turtle into its shell.
 */
@RunWith(RobolectricTestRunner.class)
public class Level7Test
{
    private ActivityController<Level7State> controller;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
    }

    @After
    public void tearDown()
    {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void clearingTheYardUnlocksAndStartsLevel8()
    {
        controller = Robolectric.buildActivity(Level7State.class).setup();
        GameHost.idle(1000);
        Level7GameView view = (Level7GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // The player walks right along his row, over the grass (the view's own game loop runs too,
        // in real time; either way the walk ends the level).
        for (int i = 0; i < 200 && view.getState() == GameStatus.GAME_ONGOING; i++) view.update();
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());
        GameHost.idle(2000);
        assertTrue(controller.get().isFinishing());
        assertEquals("true", GameHost.get(controller.get(), R.string.level8));
        assertEquals(Level8State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }

    /**
     * The view alone (never attached, so its real-time game loop does not run): the player turns
     * down his column and meets the turtle patrolling row 11 toward the left wall; the hit puts
     * him back on his start cell (8,1).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void turtleHitCostsTenRespawnsThePlayerAndTheTurtleHides() throws Exception
    {
        Level7GameView view = new Level7GameView(RuntimeEnvironment.getApplication());
        view.startLevel(false);
        Field f = Level7GameView.class.getDeclaredField("turtles");
        f.setAccessible(true);
        TurtleSprite turtle = ((List<TurtleSprite>) f.get(view)).get(1);
        int[] start = view.getPlayerPos();
        GameHost.fling(view, 0, 300);
        for (int i = 0; i < 60 && view.getMowerEnergy() == 120; i++) view.update();
        assertEquals(110, view.getMowerEnergy());
        assertArrayEquals(start, view.getPlayerPos());
        int x = turtle.getX();
        for (int i = 0; i < 10; i++) view.update();
        assertEquals(x, turtle.getX());
        assertEquals(110, view.getMowerEnergy());
    }
}
