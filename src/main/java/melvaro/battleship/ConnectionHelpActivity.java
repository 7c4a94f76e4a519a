package melvaro.battleship;

/**
 * How to connect two phones by Bluetooth, opened from the Bluetooth page.
 */
public class ConnectionHelpActivity extends HelpActivity 
{
	// LAYOUT //
    @Override
    int Layout()
    {
    	return R.layout.connectionhelp;
    }
    //
}
