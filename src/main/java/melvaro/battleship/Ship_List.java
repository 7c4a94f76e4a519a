/*
 * Holds a fixed fleet of five ships of sizes 5, 4, 3, 3 and 2, addressed by IDs 0 to 4 in that
 * order, and forwards position, orientation, rotation, visibility and hits to the chosen ship.
 * Each ship takes two consecutive texture slots, horizontal then vertical, counted from one base
 * index. Hit counts are only incremented here, and a ship counts as sunk when its count equals its
 * size exactly.
 */
package melvaro.battleship;

import javax.microedition.khronos.opengles.GL10;

class Ship_List {
	// Ships.
	Ship _ship_five;
	Ship _ship_four;
	Ship _ship_three1;
	Ship _ship_three2;
	Ship _ship_two;
	
	// Flag for visibility of whole fleet.
	boolean _visible;
	
	// Check if fleet out of range of player.
	boolean in_game;
	
	
	/**
	 * Ten consecutive slots are used, from the base for the size-5 horizontal image up to base + 9
	 * for the size-2 vertical one. The ship quads are only built by Resize, so Resize must run
	 * before Draw.
	 */
	Ship_List(float field_width, float field_height, int texture) {
		// Create ships.
		_ship_five = new Ship(5, field_width, field_height, texture, texture + 1);
		_ship_four = new Ship(4, field_width, field_height, texture + 2, texture + 3);
		_ship_three1 = new Ship(3, field_width, field_height, texture + 4, texture + 5);
		_ship_three2 = new Ship(3, field_width, field_height, texture + 6, texture + 7);
		_ship_two = new Ship(2, field_width, field_height, texture + 8, texture + 9);
		
		// By default set to visible.
		_visible = true;
	}
	
	
	public void Resize(float field_width, float field_height) {
		_ship_five.Resize(field_width, field_height);
		_ship_four.Resize(field_width, field_height);
		_ship_three1.Resize(field_width, field_height);
		_ship_three2.Resize(field_width, field_height);
		_ship_two.Resize(field_width, field_height);
	}
	
	
	/**
	 * All ships share the board origin pos_x, pos_y, and each adds its own column and row offsets.
	 */
	public void Draw(GL10 gl, int texture[], float pos_x, float pos_y) {
		if (_visible) {
			_ship_five.Draw(gl, texture, pos_x, pos_y);
			_ship_four.Draw(gl, texture, pos_x, pos_y);
			_ship_three1.Draw(gl, texture, pos_x, pos_y);
			_ship_three2.Draw(gl, texture, pos_x, pos_y);
			_ship_two.Draw(gl, texture, pos_x, pos_y);
		}
	}
	
	
	/**
	 * IDs outside 0 to 4 give null, so callers must check the result before using it.
	 */
	public Ship Return_Ship(int ID) {
		return
		(ID == 0) ? _ship_five :
		(ID == 1) ? _ship_four :
		(ID == 2) ? _ship_three1 :
		(ID == 3) ? _ship_three2 :
		(ID == 4) ? _ship_two : null;
	}
	
	
	/**
	 * Until this runs, each ship keeps the sunk texture slot set by Ship's constructor.
	 */
	public void Init_Sunken_Textures(int texture) {
		_ship_five._texture_horizontal_sunken = texture;
		_ship_five._texture_vertical_sunken = texture + 1;
		_ship_four._texture_horizontal_sunken = texture + 2;
		_ship_four._texture_vertical_sunken = texture + 3;
		_ship_three1._texture_horizontal_sunken = texture + 4;
		_ship_three1._texture_vertical_sunken = texture + 5;
		_ship_three2._texture_horizontal_sunken = texture + 6;
		_ship_three2._texture_vertical_sunken = texture + 7;
		_ship_two._texture_horizontal_sunken = texture + 8;
		_ship_two._texture_vertical_sunken = texture + 9;
	}
	
	
	
	///////////////
	// INTERFACE //
	///////////////
	public void Set_Pos(int ID, int col_pos, int row_pos) {
		// An unknown ID is ignored without any error, here and in each ID-based setter below.
		if (ID == 0) _ship_five.Set_Pos(col_pos, row_pos);
		else if (ID == 1) _ship_four.Set_Pos(col_pos, row_pos);
		else if (ID == 2) _ship_three1.Set_Pos(col_pos, row_pos);
		else if (ID == 3) _ship_three2.Set_Pos(col_pos, row_pos);
		else if (ID == 4) _ship_two.Set_Pos(col_pos, row_pos);
	}
	
	public void Set_Orientation(int ID, int orientation) {
		if (ID == 0) _ship_five.Set_Orientation(orientation);
		else if (ID == 1) _ship_four.Set_Orientation(orientation);
		else if (ID == 2) _ship_three1.Set_Orientation(orientation);
		else if (ID == 3) _ship_three2.Set_Orientation(orientation);
		else if (ID == 4) _ship_two.Set_Orientation(orientation);
	}
	
	public void Rotate(int ID) {
		if (ID == 0) _ship_five.Rotate();
		else if (ID == 1) _ship_four.Rotate();
		else if (ID == 2) _ship_three1.Rotate();
		else if (ID == 3) _ship_three2.Rotate();
		else if (ID == 4) _ship_two.Rotate();
	}
	
	/**
	 * Only hits and sunk flags are cleared; positions, orientations and visibility are kept.
	 */
	public void Reset_Ship_States() {
		_ship_five._hit_counter = 0;
		_ship_five._sunken = false;
		
		_ship_four._hit_counter = 0;
		_ship_four._sunken = false;
		
		_ship_three1._hit_counter = 0;
		_ship_three1._sunken = false;
		
		_ship_three2._hit_counter = 0;
		_ship_three2._sunken = false;
		
		_ship_two._hit_counter = 0;
		_ship_two._sunken = false;
	}
	
	public void Set_Visibility(int ID, boolean visibility) {
		if (ID == 0) _ship_five._visible = visibility;
		else if (ID == 1) _ship_four._visible = visibility;
		else if (ID == 2) _ship_three1._visible = visibility;
		else if (ID == 3) _ship_three2._visible = visibility;
		else if (ID == 4) _ship_two._visible = visibility;
	}
	
	/**
	 * This sets each ship's own flag and leaves the fleet-wide _visible unchanged.
	 */
	public void Set_Visibility_All(boolean visibility) {
		_ship_five._visible = visibility;
		_ship_four._visible = visibility;
		_ship_three1._visible = visibility;
		_ship_three2._visible = visibility;
		_ship_two._visible = visibility;
	}
	
	public void Increase_Hit_Counter(int ID) {
		if (ID == 0) _ship_five._hit_counter++;
		else if (ID == 1) _ship_four._hit_counter++;
		else if (ID == 2) _ship_three1._hit_counter++;
		else if (ID == 3) _ship_three2._hit_counter++;
		else if (ID == 4) _ship_two._hit_counter++;
	}
	
	/**
	 * True only when every count equals its ship's size; the counts 5, 4, 3, 3, 1 give false.
	 */
	public boolean Fleet_Sunken() {
		return (
			_ship_five._hit_counter == 5 &&
			_ship_four._hit_counter == 4 &&
			_ship_three1._hit_counter == 3 &&
			_ship_three2._hit_counter == 3 &&
			_ship_two._hit_counter == 2 ? true : false);
	}
	
	/**
	 * Uses the same ID order as Return_Ship; an unknown ID gives false.
	 */
	public boolean Ship_Sunken(int ID) {
		return
		(ID == 0) ? (_ship_five._hit_counter == 5) :
		(ID == 1) ? (_ship_four._hit_counter == 4) :
		(ID == 2) ? (_ship_three1._hit_counter == 3) :
		(ID == 3) ? (_ship_three2._hit_counter == 3) :
		(ID == 4) ? (_ship_two._hit_counter == 2) : false;
	}
	
	/**
	 * The checks run from the smallest ship upward, so the result is the size of the smallest ship
	 * not yet sunk. If the size-2 ship is sunk but ID 3 is not, the result is 3; IDs 3 and 2 both
	 * give 3, and a fully sunk fleet gives -1.
	 */
	int Smalest_Alive_Size() {
		if (!Ship_Sunken(4)) return 2;
		else if (!Ship_Sunken(3)) return 3;
		else if (!Ship_Sunken(2)) return 3;
		else if (!Ship_Sunken(1)) return 4;
		else if (!Ship_Sunken(0)) return 5;
		
		return -1;
	}
}
