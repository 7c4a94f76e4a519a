package melvaro.battleship;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Single_Player_Test {

	@Test
	public void Placement_Battle_And_Victory_Against_The_Computer() {
		BattleshipActivity main = Host.Start();
		Game_Renderer ren = main.ren;
		Host.New_Game(main, 0);
		assertEquals(ren.GAME_STATE_FLEET_POS_SINGLE, ren._game_state);

		// The two-ship is dragged one row up, if that row is free; the fleet stays valid either way.
		Ship two = ren._grid._ship_list._ship_two;
		int col = two._col_pos, row = two._row_pos;
		Grid grid = ren._grid;
		Host.Touch(main, MotionEvent.ACTION_DOWN, grid._pos_x + (col + 0.5f) * grid._quad._width, grid._pos_y + (row + 0.5f) * grid._quad._height);
		assertEquals(4, grid._selected_ship_ID);
		Host.Touch(main, MotionEvent.ACTION_UP, grid._pos_x + (col + 0.5f) * grid._quad._width, grid._pos_y + (row + 1.5f) * grid._quad._height);
		assertEquals(-1, grid._selected_ship_ID);
		assertEquals(4, grid._grid_array[two._col_pos][two._row_pos]._ship_ID);

		Host.Tap(main, ren._start_button);
		Host.Frames(main, 1);
		assertEquals(ren.GAME_STATE_GAME_SINGLE, ren._game_state);
		assertEquals(17, Ship_Cells(ren._grid_player));
		assertEquals(17, Ship_Cells(ren._grid_enemy));
		assertFalse(ren._grid_enemy._ship_list._ship_two._visible);

		// A miss passes the turn; the computer fires until it misses too.
		int[] water = Find(ren._grid_enemy, false);
		Host.Fire(main, ren._grid_enemy, water[0], water[1]);
		assertEquals(1, ren._grid_enemy._grid_array[water[0]][water[1]]._state);
		for (int i = 0; i < 40 && ren._battle_state == 1; i++) Host.Pass(main);
		assertEquals(0, ren._battle_state);
		assertTrue(Shot_Cells(ren._grid_player) >= 1);

		// Every enemy ship cell is hit; a hit keeps the turn, a sunk ship shows and its border is marked.
		int[] cell;
		while ((cell = Find(ren._grid_enemy, true)) != null) {
			Host.Fire(main, ren._grid_enemy, cell[0], cell[1]);
			assertEquals(1, ren._grid_enemy._grid_array[cell[0]][cell[1]]._state);
			assertEquals(0, ren._battle_state);
		}
		Ship sunk = ren._grid_enemy._ship_list._ship_two;
		assertTrue(sunk._sunken && sunk._visible);
		assertTrue(ren._end && ren._pause);
		IntentForResult end = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(EndActivity.class.getName(), end.intent.getComponent().getClassName());
		assertEquals(0, end.intent.getIntExtra("result", -1));
		shadowOf(main).getNextStartedActivityForResult();

		// New Game from the End screen: placement again, on a clean board.
		shadowOf(main).receiveResult(end.intent, Activity.RESULT_OK, new Intent().putExtra("end", 1));
		Host.Frames(main, 1);
		assertEquals(ren.GAME_STATE_FLEET_POS_SINGLE, ren._game_state);
		assertFalse(ren._end || ren._pause);
		assertEquals(0, ren._grid_enemy._ship_list._ship_two._hit_counter);
		assertFalse(ren._grid_enemy._ship_list._ship_two._visible);
		assertEquals(17, Ship_Cells(ren._grid));
	}

	@Test
	public void Defeat_Reveals_The_Enemy_Board_On_Request() {
		BattleshipActivity main = Battle();
		Game_Renderer ren = main.ren;
		ren._battle_state = 1;
		for (int i = 0; i < 200 && !ren._end; i++) {
			Host.Pass(main);
			ren._battle_state = 1;
		}
		assertTrue(ren._grid_player._ship_list.Fleet_Sunken());
		IntentForResult end = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, end.intent.getIntExtra("result", -1));
		shadowOf(main).receiveResult(end.intent, Activity.RESULT_OK, new Intent().putExtra("end", 7777));
		assertTrue(ren._grid_enemy._ship_list._ship_five._visible);
		assertTrue(ren._pause);
	}

	@Test
	public void Menu_Key_Pauses_And_The_Pause_Menu_Resumes_Or_Leaves() throws Exception {
		BattleshipActivity main = Battle();
		Game_Renderer ren = main.ren;

		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(ren._pause);
		IntentForResult pause = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10, pause.intent.getIntExtra("result", -1));
		// Paused, a touch fires nothing.
		int[] water = Find(ren._grid_enemy, false);
		Host.Tap_Cell(main, ren._grid_enemy, water[0], water[1]);
		assertFalse(ren._ps);
		shadowOf(main).receiveResult(pause.intent, Activity.RESULT_OK, new Intent().putExtra("end", 2222));
		assertFalse(ren._pause);
		assertEquals(ren.GAME_STATE_GAME_SINGLE, ren._game_state);

		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Host.End_Answer(main, 0);
		assertEquals(ren.GAME_STATE_MAIN_MENU, ren._game_state);
		assertFalse(ren._pause);
	}

	@Test
	public void Resize_Button_And_Ambience_Follow_The_Player() throws Exception {
		BattleshipActivity main = Host.Start();
		Game_Renderer ren = main.ren;
		main._ambients = 1;
		main._clouds = 0;
		Host.New_Game(main, 0);
		Host.Tap(main, ren._start_button);
		Host.Frames(main, 1);
		assertTrue(main._ambient.isPlaying());
		assertTrue(ren._grid_enemy._size_y > ren._grid_player._size_y);
		Host.Tap(main, ren._resize_button);
		Host.Frames(main, 1);
		assertTrue(ren._grid_player._size_y > ren._grid_enemy._size_y);
		assertEquals(ren.BIG_X, ren._grid_player._pos_x, 0.001f);
		Host.Tap(main, ren._resize_button);
		Host.Frames(main, 1);
		assertTrue(ren._grid_enemy._size_y > ren._grid_player._size_y);

		// Back in the menu the sea is quiet; the next game has gulls but no clouds, as the options say.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Host.End_Answer(main, 1);
		assertFalse(main._ambient.isPlaying());
		main._ambients = 0;
		Host.Tap(main, ren._start_button);
		ren._timer.Start(0); // gulls come once the battle has gone on for ten seconds
		boolean gulls = false;
		for (int i = 0; i < 100 && !gulls; i++) {
			Host.Pass(main);
			gulls = ren.seagull1._activated || ren.seagull2._activated || ren.seagull3._activated || ren.seagull4._activated || ren.seagull5._activated;
		}
		assertTrue(gulls);
		for (Cloud_Anim cloud : ren._clouds) assertFalse(cloud._activated);
	}

	@Test
	public void Computer_Picks_Its_Cell_By_Difficulty() {
		BattleshipActivity main = Host.Start();
		Game_Renderer ren = main.ren;
		Grid player = ren._grid_player;
		player.Insert_Ship(0, 5, 2, 1); // the five-ship: column 5, rows 2 to 6
		player._ship_list._ship_two._hit_counter = 2; // the two is sunk: the smallest afloat is a three
		for (Field[] column : player._grid_array) for (Field field : column) field._state = 1;
		player._grid_array[0][0]._state = 0; // a lone cell, where no ship fits
		for (int r = 2; r <= 6; r++) player._grid_array[5][r]._state = 0;
		for (int r = 7; r <= 9; r++) player._grid_array[9][r]._state = 0;

		// Easy fires at any cell not shot yet.
		main._difficulty = 1;
		boolean lone = false;
		for (int i = 0; i < 200; i++) {
			int[] cell = ren.Computer_Shot();
			assertEquals(0, player._grid_array[cell[0]][cell[1]]._state);
			lone |= cell[0] == 0;
		}
		assertTrue(lone);

		// Normal fires only where a three fits.
		main._difficulty = 0;
		for (int i = 0; i < 100; i++) assertNotEquals(0, ren.Computer_Shot()[0]);

		// After a hit it follows the ship: up first, then down past the hits once up ends in a miss.
		player._grid_array[5][4]._state = 1;
		ren._hit_col = 5;
		ren._hit_row = 4;
		assertArrayEquals(new int[] { 5, 5 }, ren.Computer_Shot());
		player._grid_array[5][5]._state = 1;
		player._grid_array[5][6]._state = 1;
		player._grid_array[5][7]._state = 1;
		assertArrayEquals(new int[] { 5, 3 }, ren.Computer_Shot());
		assertFalse(ren._up_ok);
	}

	/** A single-player battle, begun from the main menu with the random fleet. */
	static BattleshipActivity Battle() {
		BattleshipActivity main = Host.Start();
		Host.New_Game(main, 0);
		Host.Tap(main, main.ren._start_button);
		Host.Frames(main, 1);
		return main;
	}

	static int Ship_Cells(Grid grid) {
		int count = 0;
		for (Field[] column : grid._grid_array) for (Field field : column) if (field._ship_ID >= 0 && field._ship_ID <= 4) count++;
		return count;
	}

	static int Shot_Cells(Grid grid) {
		int count = 0;
		for (Field[] column : grid._grid_array) for (Field field : column) if (field._state == 1) count++;
		return count;
	}

	/** A cell not shot yet, on a ship or in the water. */
	static int[] Find(Grid grid, boolean ship) {
		for (int c = 0; c < grid._num_cols; c++)
			for (int r = 0; r < grid._num_rows; r++) {
				Field field = grid._grid_array[c][r];
				if (field._state != 1 && (field._ship_ID >= 0 && field._ship_ID <= 4) == ship) return new int[] { c, r };
			}
		return null;
	}
}
