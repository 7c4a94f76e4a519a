/*
 * Runs a heartbeat loop for a Socket_Wrapper. It sends a heartbeat every _timeout ms and frees the
 * wrapper if _heartbeat is still false at the next check. Once _outside_game is set, it sleeps on
 * the Timer instead. When the Timer ends, it sends a logout and frees the wrapper.
 */
package melvaro.battleship;

import java.io.IOException;

class Connection_Tester extends Thread {
	
	Socket_Wrapper _s_wrapper;	
	Timer _timer;
	
	boolean _heartbeat = true;
	int _timeout       = 30000; 
	boolean _outside_game = false;
	
	public Connection_Tester(Socket_Wrapper s_wrapper) {
		_s_wrapper = s_wrapper;
		_timer = new Timer();
	}
	
	public void run() {
		while(!(_outside_game && _timer.End())) {
			try {
				if (_outside_game) {
				     Thread.sleep(_timer.Seconds_Left2());
				     _heartbeat = true;
				}
				else Thread.sleep(_timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
			   _s_wrapper.Send_Heartbeat();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (!_heartbeat) {
				_s_wrapper._main_handle.runOnUiThread(new Runnable()
				{
					public void run() {
					}	
				});
				_s_wrapper.Free();
				return;
			}
			_heartbeat = false;
		}	
		try {
		  _s_wrapper.Send_Logout();	
		} catch (Exception e) {}
		try {
		  _s_wrapper.Free();
		} catch (Exception e) {}
	}
}
