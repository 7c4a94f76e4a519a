package melvaro.battleship;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * How to play, opened from the main menu. The other text screens extend it with their own layout.
 */
public class HelpActivity extends Activity 
{
	// ACTIVITY CREATED //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Layout());
    }
    //
    
    // LAYOUT //
    int Layout()
    {
    	return R.layout.help;
    }
    //
    
    // BACK //
    public void Back(View view)
    {
    	finish();
    }
    //
}
