/*
 * Measures a countdown against the wall clock: Start records the current time and a duration in
 * milliseconds, and the other methods compare the elapsed time with it.
 */
package melvaro.battleship;

class Timer
{
	// FLAGS //
	long _current_time;
	long _start_time;
	long _terminating_time;
	//
	
	// METHOD / START //
	public void Start(long terminating_time)
	{
		_start_time = System.currentTimeMillis();
		_terminating_time = terminating_time;
	}
	//
	
	// METHOD / END //
	public boolean End()
	{
		boolean ret_val = false;
		
		_current_time = System.currentTimeMillis();
		
		// With Start(30000), End is true once 30000 ms or more have passed.
		if((_current_time - _start_time) >= _terminating_time)
		{
			ret_val = true;
		}
		
		return ret_val;
	}
	//
	
	// METHOD / SECONDS LEFT //
	public int Seconds_Left()
	{
		int ret_val = 0;
		
		// Integer division truncates; for example, 7500 ms remaining gives 7, and 500 ms overdue
		// gives 0.
		ret_val = (int)((_terminating_time - (System.currentTimeMillis() - _start_time)) / 1000);
		
		// With 25 s left this returns -1; from 9 s down it returns the count.
		if(ret_val >= 10) {ret_val = -1;}
		
		return ret_val;
	}
	//
	
	// METHOD / SECONDS LEFT2 //
	public int Seconds_Left2()
	{
		int ret_val = 0;
		
		ret_val = (int)((_terminating_time - (System.currentTimeMillis() - _start_time)) / 1000);
		
		return ret_val;
	}
	//
}
