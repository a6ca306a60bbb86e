/*
 * Runs the title screen: a tile map kept centred on a scripted sprite, plus a start button in the
 * top-right corner. init must run before the view is shown, because it loads the map, builds the
 * sprite and the two button bitmaps, and creates the loop that onWindowVisibilityChanged starts
 * and onDetachedFromWindow cancels. When the sprite finishes its first script stage, update gives
 * it the second stage, switches phase from WRITING to SCROLLING and shows the button. update and
 * onDraw are both synchronized on the view, so they never run at the same time. A completed tap on
 * the button reports 2 to the listener set through setGameCallback.
 */
package norviria.gmail.com.norviria.Main.StartScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import app.game.lawn.DudeSprite;
import app.game.lawn.engine.listener.Updatable;
import app.sprite.listener.ValueListener;

import norviria.gmail.com.norviria.Main.BaseActivity;
import norviria.gmail.com.norviria.Main.GameLoop;
import norviria.gmail.com.norviria.Main.GameView;
import norviria.gmail.com.norviria.Main.ScriptSequence;
import norviria.gmail.com.norviria.R;

public class StartScreenView extends GameView implements Updatable
{
	private Bitmap buttonBitmap, pressedBitmap;
	private float buttonX, buttonY;
    private int buttonWidth, buttonHeight;

	private DudeSprite writer;	
	private boolean pressed, introVisible;

	private enum Phase
	{
		WRITING,
		SCROLLING
	} // end enum Phase
	private Phase phase;
	
	private GameLoop scrollTask;  
    
	public StartScreenView(Context context) 
	{
		super(context, false);
	} // end constructor StartScreenView

    /**
     * Makes the darkened look of the button by passing buttonBitmap through an ImageButton with a
     * translucent black colour filter (alpha 155 of 255). The drawable is then painted onto a new
     * ARGB_8888 bitmap of the same size. Returns null if the button yields no drawable. It reads
     * buttonBitmap, so it must run after that bitmap is decoded.
     */
    private Bitmap createPressedBitmap()
    {
        ImageButton button;
        button = new ImageButton(context);
        button.setImageBitmap(buttonBitmap);
        button.setColorFilter(Color.argb(155, 0, 0, 0));

        Drawable pressedDrawable;
        pressedDrawable = button.getDrawable();
        if (pressedDrawable != null)
        {
    		Bitmap result;
    		result = Bitmap.createBitmap(buttonBitmap.getWidth(), buttonBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas;
            canvas = new Canvas(result);  
            pressedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            pressedDrawable.draw(canvas);
    
            return result;
        } // end if
        return null;
    } // end method createPressedBitmap
	
	/**
	 * showIntro decides whether the button is visible before the sprite's first script ends. phase
	 * always restarts at WRITING.
	 */
	public void init(Context appContext, boolean showIntro) 
	{		
		setFocusable(true);
		setFocusableInTouchMode(true);		
		
    	introVisible = showIntro;
    	phase = Phase.WRITING;

    	// init the GameView with the assigned game sprites
        tilesetResId = R.drawable.title_tiles;
        mapResId = R.raw.intro;
        topRowTiles = 4;
        loadMap();
        
        writer = new DudeSprite(tileMap, context,
				new ScriptSequence(ScriptSequence.Scene.INTRO, ScriptSequence.Stage.INTRO1));
        writer.setCell(10, 0);
        // Centres the grid on the writer: half the screen minus its position. For example, 1080 / 2 -
        // 100 = 440.
        tileMap.moveToward(displayMetrics.widthPixels/2 - writer.getX(), displayMetrics.heightPixels/2 - writer.getY());
        tileMap.setSmoothing(0.1);

        try
        {
            buttonBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_btn);
        } // end try
        catch (Exception e) 
        {
            e.printStackTrace();
        } // end catch
        
        pressedBitmap = createPressedBitmap(); 
        // Right-aligns the button on the top edge. For example, a 1080-pixel-wide screen and a
        // 200-pixel button give buttonX 880 and buttonY 0.
        buttonX = displayMetrics.widthPixels - buttonBitmap.getWidth();
        buttonY = 0;
        buttonWidth = buttonBitmap.getWidth();
        buttonHeight = buttonBitmap.getHeight();
        
        scrollTask = new GameLoop(StartScreenView.this);
	} // end method init

    @Override
    public synchronized void update() 
    {
    	if (status == BaseActivity.GameStatus.GAME_ONGOING)
    	{
    		int positionX, positionY;
            // Recomputed every frame, so the grid keeps the writer centred as it walks.
            positionX = (displayMetrics.widthPixels/2) - writer.getX();
            positionY = (displayMetrics.heightPixels/2) - writer.getY();
    		tileMap.moveToward(positionX, positionY);
            
            // The sprite's end of script is the one trigger for the second stage. That same
            // trigger reveals the button.
            if (writer.isFinished())
            {
            	writer.setScript(new ScriptSequence(ScriptSequence.Scene.INTRO,
            										ScriptSequence.Stage.INTRO2));
            	phase = Phase.SCROLLING;            	
            	introVisible = true;
            } // end if
            
            writer.update();
            // Collisions are checked only while the first stage runs.
            if (phase == Phase.WRITING)
            {
            	writer.checkCollision();
            } // end if
    	} // end if
    } // end method update

    @Override
    protected void onDetachedFromWindow() 
    {
        super.onDetachedFromWindow();
    	// Cancels the loop started in onWindowVisibilityChanged once the view leaves its window.
    	scrollTask.cancel(true);    	
    } // end method onDetachedFromWindow    
    
	@Override
	public synchronized void onDraw(Canvas canvas)
	{	
		tileMap.drawTiles(canvas);	
		// The sprite is drawn only in the WRITING phase. In SCROLLING, only the map and the button
		// appear.
		if (phase == Phase.WRITING)		
		{
			writer.draw(canvas);
		} // end if
		
		if (introVisible)
		{
	    	canvas.drawBitmap(pressed ? pressedBitmap : buttonBitmap, buttonX, buttonY, null);		   
		} // end if
	} // end method onDraw
	
	@Override
	public boolean onTouchEvent(MotionEvent me) 
	{
		// While the button is hidden, every touch goes straight to the superclass.
		if (introVisible)
		{
			float touchX, touchY;			
			touchX = me.getX();
			touchY = me.getY();
			
			RectF rectangle;
			rectangle = new RectF(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
		    switch (me.getAction()) 
		    {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Down or move inside the button's rectangle presses it and consumes the
					// event, while outside it clears the press. With the button at 880 to 1080 by
					// 0 to 200, a touch at (900, 50) presses it and one at (500, 50) clears it.
					if (rectangle.contains(touchX, touchY))
					{
						pressed = true;
						return(true);
					} // end if
					pressed = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					pressed = false;
					break;
				case MotionEvent.ACTION_UP:
					if (pressed)
					{
						// Fires only if the last down or move landed inside the button. The
						// activity's onValue treats 2 as start and goes to level 0.
						gameCallback.onValue(2);
					} // end if
					break;
		    } // end switch
		} // end if
	    return(super.onTouchEvent(me));
	} // end method onTouchEvent		
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{	   
	    if (visibility == View.VISIBLE)
	    {
	        // Visibility can turn VISIBLE many times, so the loop starts only if it is not already
	        // running.
	        if (!scrollTask.isRunning())	// no need to start more than once
	        {
	            scrollTask.start(); 
	        } // end if
	    } // end if
	} // end method onWindowVisibilityChanged

	@Override
	public void setGameCallback(ValueListener listener) 
	{
		 gameCallback = listener;
	} // end method setGameCallback
	
} // end class StartScreenView
