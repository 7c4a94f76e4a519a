package melvaro.battleship;

import org.junit.Test;

import static org.junit.Assert.*;

/** The board's rules: placement and rings, moving ships by touch, the random fleet, hits and sinking. */
public class Grid_Test {
	Grid grid = new Grid(10, 10, 1.6f, 1.6f, 5);

	// A touch on a cell, in the grid's 0..2 space where y grows downward.
	float X(int col) { return (col + 0.5f) * grid._quad._width; }
	float Y(int row) { return 2 - (row + 0.5f) * grid._quad._height; }

	@Test
	public void Placement_Leaves_A_Ring_That_No_Ship_May_Enter() {
		grid.Insert_Ship(4, 1, 0, 0); // the two-ship runs leftwards: cells (1,0) and (0,0)
		assertEquals(4, grid._grid_array[0][0]._ship_ID);
		assertEquals(4, grid._grid_array[1][0]._ship_ID);
		assertEquals(99, grid._grid_array[2][0]._ship_ID);
		assertEquals(99, grid._grid_array[0][1]._ship_ID);
		assertEquals(-1, grid._grid_array[3][0]._ship_ID);
		assertFalse(grid.Validate_Ship_Pos(3, 2, 1, 1)); // starts on the ring, beside the ship diagonally
		assertTrue(grid.Validate_Ship_Pos(3, 3, 2, 1));
		assertFalse(grid.Validate_Ship_Pos(1, 2, 5, 0)); // runs off the left edge
		assertFalse(grid.Validate_Ship_Pos(0, 5, 6, 1)); // runs off the top

		// A ring cell shared by two ships stays blocked when one of them is removed.
		grid.Insert_Ship(3, 3, 2, 1);
		assertEquals(77, grid._grid_array[2][1]._ship_ID);
		grid.Remove_Ship(3);
		assertEquals(99, grid._grid_array[2][1]._ship_ID);
		assertEquals(-1, grid._grid_array[3][2]._ship_ID);

		// Where three rings meet, a touch on the water lifts nothing and leaves the board as it was.
		grid.Insert_Ship(3, 3, 2, 1);
		grid.Insert_Ship(1, 1, 2, 1);
		assertEquals(88, grid._grid_array[2][1]._ship_ID);
		int[][] before = IDs();
		assertEquals(-1, grid.Select_Ship(X(2), Y(1)));
		assertArrayEquals(before, IDs());
	}

	int[][] IDs() {
		int[][] IDs = new int[10][10];
		for (int c = 0; c < 10; c++) for (int r = 0; r < 10; r++) IDs[c][r] = grid._grid_array[c][r]._ship_ID;
		return IDs;
	}

	@Test
	public void Ships_Are_Lifted_Dragged_Rotated_And_Put_Back_When_Blocked() {
		grid.Insert_Ship(4, 5, 5, 0); // cells (5,5) and (4,5)
		grid.Insert_Ship(2, 9, 9, 0); // cells (9,9), (8,9), (7,9)

		assertEquals(4, grid.Select_Ship(X(5), Y(5)));
		assertEquals(-1, grid._grid_array[5][5]._ship_ID);
		grid.Move_Rel_Selected_Ship(X(6), Y(3));
		assertEquals(0, grid.Deselect_Ship(X(6), Y(3)));
		assertEquals(4, grid._grid_array[6][3]._ship_ID);
		assertEquals(4, grid._grid_array[5][3]._ship_ID);

		// A second tap on the grab cell turns the ship.
		grid.Select_Ship(X(6), Y(3));
		assertEquals(0, grid.Deselect_Ship(X(6), Y(3)));
		assertEquals(1, grid._ship_list._ship_two._orientation);
		assertEquals(4, grid._grid_array[6][4]._ship_ID);

		// Turning the three-ship up out of the top row is refused; it stays where it was.
		grid.Select_Ship(X(9), Y(9));
		assertEquals(1, grid.Deselect_Ship(X(9), Y(9)));
		assertEquals(0, grid._ship_list._ship_three1._orientation);
		assertEquals(2, grid._grid_array[7][9]._ship_ID);

		// Dropping it onto the other ship is refused too.
		grid.Select_Ship(X(9), Y(9));
		grid.Move_Rel_Selected_Ship(X(7), Y(4));
		assertEquals(2, grid.Deselect_Ship(X(7), Y(4)));
		assertEquals(2, grid._grid_array[9][9]._ship_ID);
		assertEquals(-1, grid.Deselect_Ship(X(7), Y(4)));

		// A tap just left of or just below the board gives a cell that the callers' range check rejects.
		assertEquals(-1, grid.Compute_Clicked_Col(X(-1)));
		assertEquals(-1, grid.Compute_Clicked_Row(Y(-1)));
		assertEquals(9, grid.Compute_Clicked_Row(Y(9)));
	}

	@Test
	public void Random_Fleet_Has_Five_Ships_That_Never_Touch() {
		for (int round = 0; round < 20; round++) {
			grid.Init_Ships_Pos_Random();
			int[] cells = new int[5];
			for (int c = 0; c < 10; c++)
				for (int r = 0; r < 10; r++) {
					int ID = grid._grid_array[c][r]._ship_ID;
					if (ID < 0 || ID > 4) continue;
					cells[ID]++;
					for (int dc = -1; dc <= 1; dc++)
						for (int dr = -1; dr <= 1; dr++) {
							if (c + dc < 0 || c + dc > 9 || r + dr < 0 || r + dr > 9) continue;
							int other = grid._grid_array[c + dc][r + dr]._ship_ID;
							assertTrue(other == ID || other < 0 || other > 4);
						}
				}
			assertArrayEquals(new int[] { 5, 4, 3, 3, 2 }, cells);
		}
	}

	@Test
	public void Hits_Sink_A_Ship_Mark_Its_Border_And_Then_The_Fleet() {
		grid.Insert_Ship(4, 1, 0, 0);
		grid._ship_list.Set_Visibility_All(false);
		grid.Shoot2(2, 0, 1); // the ring: no hit
		grid.Shoot2(1, 0, 1);
		assertFalse(grid._ship_list.Ship_Sunken(4));
		grid.Shoot2(0, 0, 1);
		grid.Ships_Sunken();
		grid.Ship_Borders();
		assertTrue(grid._ship_list._ship_two._sunken && grid._ship_list._ship_two._visible);
		assertEquals(1, grid._grid_array[2][1]._state);
		assertEquals(0, grid._grid_array[3][0]._state);
		assertFalse(grid._ship_list.Fleet_Sunken());
		grid._ship_list._ship_five._hit_counter = 5;
		grid._ship_list._ship_four._hit_counter = 4;
		grid._ship_list._ship_three1._hit_counter = 3;
		grid._ship_list._ship_three2._hit_counter = 3;
		assertTrue(grid._ship_list.Fleet_Sunken());
	}

	@Test
	public void A_Resized_Board_Keeps_Each_Ship_One_Cell_Big() {
		grid.reSize(1.2f, 0.8f);
		assertEquals(0.12f, grid._ship_list._ship_two._field_width, 1e-6);
		assertEquals(0.08f, grid._ship_list._ship_two._field_height, 1e-6);
	}

	@Test
	public void Ship_Fits_Counts_The_Cells_Against_The_Bottom_And_Left_Edges() {
		for (Field[] column : grid._grid_array) for (Field field : column) field._state = 1;
		grid._grid_array[0][0]._state = 0;
		grid._grid_array[0][1]._state = 0;
		grid._grid_array[0][2]._state = 0;
		grid._grid_array[1][0]._state = 0;
		assertTrue(grid.Ship_Fits(3, 0, 2));
		assertFalse(grid.Ship_Fits(4, 0, 2));
		grid._grid_array[2][0]._state = 0;
		assertTrue(grid.Ship_Fits(3, 2, 0));
	}
}
