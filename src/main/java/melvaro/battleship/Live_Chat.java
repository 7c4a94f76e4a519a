package melvaro.battleship;

import android.widget.Button;
import android.widget.EditText;

class Live_Chat {
	EditText Chat_Text;
	EditText Input_Text;
	Button Send_Text;
	
	public boolean _visible;
	
	public void Show() {
	  Chat_Text.setEnabled(true);
  	  Chat_Text.setVisibility(0);
  	  
  	  Input_Text.setEnabled(true);
  	  Input_Text.setVisibility(0);
  	  
  	  Send_Text.setEnabled(true);
  	  Send_Text.setVisibility(0);
  	  
  	  _visible = true;
	}
	
	public void Hide() {
  	  Chat_Text.setEnabled(false);
	  Chat_Text.setVisibility(8);
	  
	  Input_Text.setEnabled(false);
	  Input_Text.setVisibility(8);
	  
	  Send_Text.setEnabled(false);
	  Send_Text.setVisibility(8);
	  
	  _visible = false;
	}
}
