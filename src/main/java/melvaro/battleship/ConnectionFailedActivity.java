package melvaro.battleship;

/**
 * Shown when the game server could not be reached.
 */
public class ConnectionFailedActivity extends HelpActivity 
{
	// LAYOUT //
    @Override
    int Layout()
    {
    	return R.layout.connectionfailed;
    }
    //
}
