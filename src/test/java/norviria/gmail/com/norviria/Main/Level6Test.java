package norviria.gmail.com.norviria.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.game.lawn.MowerAppearSprite;
import app.game.lawn.Mower.MowerMode;
import app.sprites.LaneSprite;
import app.sprites.SpiderSprite;

import java.lang.reflect.Field;
import java.util.List;

import norviria.gmail.com.norviria.GameHost;
import norviria.gmail.com.norviria.Main.BaseActivity.GameStatus;
import norviria.gmail.com.norviria.Main.Level6.Level6GameView;
import norviria.gmail.com.norviria.Main.Level6.Level6State;
import norviria.gmail.com.norviria.Main.Level7.Level7State;
import norviria.gmail.com.norviria.Main.LevelSelection.LevelSelectionState;
import norviria.gmail.com.norviria.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Level 6 on its map yard6: the player starts at (2,2) facing down, grass (id 1) lies
 * at (4..6,2), water at (26,7) (id 23), (1,10) (id 25) and (26,11) (id 18).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.", "norviria.gmail.com.norviria.Main." })
public class Level6Test
{
    private ActivityController<Level6State> controller;
    private Level6GameView view;

    @Before
    public void setUp() throws Exception
    {
        GameHost.setUp();
        controller = Robolectric.buildActivity(Level6State.class).setup();
        view = GameHost.afterHelp(controller.get());
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
    }

    private Object field(String name) throws Exception
    {
        Field f = Level6GameView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    @Test
    public void flingsSteerThePlayerWhoStepsOnTheGrassAndLevel7Starts()
    {
        GameHost.fling(view, 0, -300);
        GameHost.tick(view, 30);
        assertEquals(3, view.remainingTargets);

        GameHost.fling(view, 0, 300);
        GameHost.tick(view, 200);
        assertEquals(GameStatus.LEVEL_COMPLETED, view.getState());
        assertTrue(GameHost.shows(view, R.drawable.level_cleared));

        GameHost.idle(2000);
        assertTrue(controller.get().isFinishing());
        assertEquals("true", GameHost.get(controller.get(), R.string.level7));
        assertEquals(Level7State.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }

    /** A spider that catches the player kills him: game over, then the selection. */
    @Test
    @SuppressWarnings("unchecked")
    public void aSpiderThatCatchesThePlayerEndsTheGame() throws Exception
    {
        SpiderSprite spider = ((List<SpiderSprite>) field("enemies")).get(0);
        view.mower.setPosition(spider.getX(), spider.getY());
        GameHost.tick(view, 2);
        assertEquals(GameStatus.GAME_OVER, view.getState());
        assertTrue(GameHost.shows(view, R.drawable.game_over));

        GameHost.idle(2000);
        assertEquals(LevelSelectionState.class.getName(), GameHost.startedName(GameHost.nextStarted()));
    }

    /**
     * The first crocodile peeks out of a random water cell: it is put at (26,11), and the player
     * walks up to it along its row until it takes the mower (no time passes).
     */
    @SuppressWarnings("unchecked")
    private void letACrocodileTakeTheMower() throws Exception
    {
        int tile = view.tileMap.getTileSize();
        ((List<LaneSprite>) field("peekers")).get(0).setPosition(11 * tile, 26 * tile);
        view.mower.setCell(26, 10);
        GameHost.fling(view, 300, 0);
        for (int i = 0; i < 20 && view.mower.getMode() == MowerMode.NORMAL; i++)
            view.update();
        assertEquals(MowerMode.WITHOUT_MOWER, view.mower.getMode());
    }

    /** The mower is still in the water after the first wait and comes out during the second (the 4 s count). */
    private void waitForTheMowerToComeOut(long inWater, long comingOut) throws Exception
    {
        MowerAppearSprite appearing = (MowerAppearSprite) field("mowerAppear");
        GameHost.idle(inWater);
        assertEquals(1, appearing.getState());
        GameHost.idle(comingOut);
        assertEquals(2, appearing.getState());
    }

    /** The mower comes out of the water as the game runs, and the player picks it up. */
    private void seeTheMowerComeBackAndPickItUp() throws Exception
    {
        int tile = view.tileMap.getTileSize();
        for (int i = 0; i < 200 && !view.mowerSprite.isEnabled(); i++)
            GameHost.tick(view, 1);
        assertTrue(view.mowerSprite.isEnabled());
        // It comes out of the nearest water with lawn above it, (26,7), and drives up.
        assertEquals(7, view.mowerSprite.getX() / tile);
        assertTrue(view.mowerSprite.movingUp);

        // The player on foot picks it up again.
        view.mower.setPosition(view.mowerSprite.getX(), view.mowerSprite.getY());
        view.update();
        assertEquals(MowerMode.NORMAL, view.mower.getMode());
    }

    @Test
    public void aCrocodileTakesTheMowerWhichComesBackOutOfTheWaterAfterFourSeconds() throws Exception
    {
        letACrocodileTakeTheMower();
        waitForTheMowerToComeOut(3999, 1);
        seeTheMowerComeBackAndPickItUp();
    }

    /**
     * Recreated while the crocodile holds the mower, the level counts 4 s again from its
     * restore; the pause dialog stays open for five seconds, past that count, and the mower
     * still comes out once the player continues.
     */
    @Test
    public void recreatedWhileACrocodileHoldsTheMowerItStillComesBack() throws Exception
    {
        letACrocodileTakeTheMower();
        GameHost.idle(1000);
        controller.recreate();
        view = GameHost.shownGame(controller.get());
        assertFalse(view.mowerSprite.isEnabled());
        waitForTheMowerToComeOut(3900, 1100);
        controller.get().dialog.findViewById(R.id.continueButton).performClick();
        seeTheMowerComeBackAndPickItUp();
    }
}
