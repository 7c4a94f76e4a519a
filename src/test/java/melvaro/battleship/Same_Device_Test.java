/*
 * Plays a two-player game on one device: each player places a fleet in turn, and after a miss the
 * game hides both grids and opens a Turn screen naming the next player. Turn_Screen checks and
 * closes that screen, after which the grids show from the new player's side, with the target grid
 * at BIG_X and the other player's ships hidden. The second test calls Hide_Grids, Show_Grids and
 * Swap_Grids directly on the renderer.
 */
package melvaro.battleship;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Same_Device_Test {

	/** Closes the Turn screen that the game opened for the given player (0 for A, 1 for B). */
	static void Turn_Screen(BattleshipActivity main, int turn) {
		// The next result request must be the Turn screen, with request code 108 and the player in
		// its turn extra; it is closed with RESULT_CANCELED and no data, and a frame lets the game
		// react.
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Turn_Activity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(108, next.requestCode);
		assertEquals(turn, next.intent.getIntExtra("turn", -1));
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
		Host.Frames(main, 1);
	}

	@Test
	public void Two_Players_Place_Take_Turns_And_Player_B_Wins() {
		BattleshipActivity main = Host.Start();
		Game_Renderer ren = main.ren;
		// Mode 2 is the same-device game, which begins with player A's placement.
		Host.New_Game(main, 2);
		assertEquals(ren.GAME_STATE_FLEET_POS_A, ren._game_state);
		Host.Tap(main, ren._start_button);
		assertEquals(ren.GAME_STATE_FLEET_POS_B, ren._game_state);
		Host.Frames(main, 1);
		Host.Tap(main, ren._start_button);
		assertEquals(ren.GAME_STATE_GAME_MULTI_SAME, ren._game_state);
		// Both fleets are complete, 17 ship cells each, as in the single-player game.
		assertEquals(17, Single_Player_Test.Ship_Cells(ren._grid_fleet_A));
		assertEquals(17, Single_Player_Test.Ship_Cells(ren._grid_fleet_B));
		Turn_Screen(main, 0);

		// Player A sees B's grid as the target and only A's own ships.
		assertEquals(ren.BIG_X, ren._grid_fleet_B._pos_x, 0.001f);
		assertTrue(ren._grid_fleet_A._ship_list._ship_five._visible);
		assertFalse(ren._grid_fleet_B._ship_list._ship_five._visible);

		// A misses: the grids hide and the Turn screen calls player B, who then sees A's grid as the target.
		int[] water = Single_Player_Test.Find(ren._grid_fleet_B, false);
		Host.Fire(main, ren._grid_fleet_B, water[0], water[1]);
		assertEquals(1, ren._battle_state);
		// Both grids stay hidden while the Turn screen for B is up.
		assertFalse(ren._grid_fleet_A._visible || ren._grid_fleet_B._visible);
		Turn_Screen(main, 1);
		assertTrue(ren._grid_fleet_A._visible && ren._grid_fleet_B._visible);
		assertEquals(ren.BIG_X, ren._grid_fleet_A._pos_x, 0.001f);
		assertTrue(ren._grid_fleet_B._ship_list._ship_five._visible);
		assertFalse(ren._grid_fleet_A._ship_list._ship_five._visible);

		// B hits every ship of A without passing the turn, and wins.
		int[] cell;
		// A hit keeps B's turn, so no Turn screen is queued between shots; had one been, it would
		// come before the End screen and the result check would fail.
		while ((cell = Single_Player_Test.Find(ren._grid_fleet_A, true)) != null) {
			Host.Fire(main, ren._grid_fleet_A, cell[0], cell[1]);
			assertEquals(1, ren._grid_fleet_A._grid_array[cell[0]][cell[1]]._state);
		}
		IntentForResult end = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(5, end.intent.getIntExtra("result", -1));
		assertTrue(ren._end);

		// Main Menu: back to A's view for the next game.
		shadowOf(main).receiveResult(end.intent, Activity.RESULT_OK, new android.content.Intent().putExtra("end", 0));
		Host.Frames(main, 1);
		assertEquals(ren.GAME_STATE_MAIN_MENU, ren._game_state);
		assertFalse(ren._swapped || ren._end);
	}

	@Test
	public void Hidden_Grids_Show_Again_With_Their_Sunk_Ships() {
		BattleshipActivity main = Host.Start();
		Game_Renderer ren = main.ren;
		// The game state is set directly, with no placement and no Turn screen.
		ren._game_state = ren.GAME_STATE_GAME_MULTI_SAME;
		// Ship 4, the two-ship, goes on B's grid; two hits mark it sunk.
		ren._grid_fleet_B.Insert_Ship(4, 1, 0, 0);
		ren._grid_fleet_B._ship_list._ship_two._hit_counter = 2;
		ren.Hide_Grids();
		// Hiding hides ships as well, sunk or afloat.
		assertFalse(ren._grid_fleet_B._ship_list._ship_two._visible);
		assertFalse(ren._grid_fleet_A._ship_list._ship_five._visible);
		// Showing brings back the grids and B's sunk two, while A's five stays hidden.
		ren.Show_Grids();
		assertTrue(ren._grid_fleet_A._visible && ren._grid_fleet_B._visible);
		assertTrue(ren._grid_fleet_B._ship_list._ship_two._visible);
		assertFalse(ren._grid_fleet_A._ship_list._ship_five._visible);

		// Each swap exchanges the grids' places, checked after a frame: A to BIG_X and B to
		// SMALL_X, and a second swap brings B back to BIG_X.
		ren.Swap_Grids();
		Host.Frames(main, 1);
		assertEquals(ren.BIG_X, ren._grid_fleet_A._pos_x, 0.001f);
		assertEquals(ren.SMALL_X, ren._grid_fleet_B._pos_x, 0.001f);
		ren.Swap_Grids();
		Host.Frames(main, 1);
		assertEquals(ren.BIG_X, ren._grid_fleet_B._pos_x, 0.001f);
	}
}
