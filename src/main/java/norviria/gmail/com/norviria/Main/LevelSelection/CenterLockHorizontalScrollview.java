package norviria.gmail.com.norviria.Main.LevelSelection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class CenterLockHorizontalScrollview extends HorizontalScrollView {
	
	
	 	/**
	     * Populate the first child layout with items from the adapter.
	     * @param adapter the adapter containing all of the target Views
	     */
	    private void populateViews(LevelSelectionAdapter adapter) {
	    	
	    	// Items go into the first child layout, so a scroll view without a child is left as
	    	// is.
	    	if (this.getChildCount() == 0) {
	    		return;
	    	} 
	    	
	    	if (adapter == null) {
	    		return;
	    	}
	    	
	    	// Remove all of the existing views before re-populating
	    	final ViewGroup layer = (ViewGroup)this.getChildAt(0);
	    	// Clearing first means calling setAdapter again replaces the level tiles instead of
	    	// adding a second set.
	    	layer.removeAllViews();
	 	   
	    	// populate the layer with all the views from the adapter
	 	   for (int i = 0; i < adapter.getCount(); i++) {
	 		  // Passing null makes the adapter build a new tile for every position.
	 		  layer.addView(adapter.getView(i, null, layer));
	 	   }
	    }
	    
	
	    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        
	        this.setSmoothScrollingEnabled(true);  
	    }
	    
	 // set adapter
	    public void setAdapter(Context context, LevelSelectionAdapter adapter) {
	    	 try
	    		{
	    			// Populate all the Views
	    			populateViews(adapter);
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    }
	    
}
