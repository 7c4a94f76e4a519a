/*
 * Toggles a chat panel of two text fields and a send button as one unit. It either enables and
 * shows all three or disables and removes them from the layout, and records which in _visible.
 */
package melvaro.battleship;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class Live_Chat {
	EditText Chat_Text;
	EditText Input_Text;
	Button Send_Text;
	
	public boolean _visible;
	
	/**
	 * The three views must be assigned before Show or Hide is called.
	 */
	public void Show() {
	  Chat_Text.setEnabled(true);
  	  Chat_Text.setVisibility(View.VISIBLE);
  	  
  	  Input_Text.setEnabled(true);
  	  Input_Text.setVisibility(View.VISIBLE);
  	  
  	  Send_Text.setEnabled(true);
  	  Send_Text.setVisibility(View.VISIBLE);
  	  
  	  _visible = true;
	}
	
	public void Hide() {
  	  Chat_Text.setEnabled(false);
	  Chat_Text.setVisibility(View.GONE);
	  
	  Input_Text.setEnabled(false);
	  Input_Text.setVisibility(View.GONE);
	  
	  Send_Text.setEnabled(false);
	  Send_Text.setVisibility(View.GONE);
	  
	  _visible = false;
	}
}
