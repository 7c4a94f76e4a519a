package melvaro.battleship;

import javax.microedition.khronos.opengles.GL10;

/**
 * One ship on a field grid. Resize must run before Draw, since the constructor leaves both quads
 * without buffers.
 */
class Ship {
	// Position in array of terrains.
	int _col_pos;
	int _row_pos;
	int _orientation;
	
	// Image.
	Quad _horizontal;
	Quad _vertical;
	float _field_width;
	float _field_height;
	
	// Texture.
	int _texture_horizontal;
	int _texture_vertical;
	int _texture_horizontal_sunken;
	int _texture_vertical_sunken;
	
	// Position.
	float _pos_x;
	float _pos_y;
	
	// Ship parameters.
	int _size;
	int _hit_counter;
	boolean _sunken;
	
	// Game state.
	int _state;
	boolean _in_game;
	boolean _visible;
	
	
	/**
	 * field_width and field_height are not stored here; Resize sets them.
	 */
	public Ship(int size, float field_width, float field_height, int texture_horizontal, int texture_vertical) {
		_horizontal = new Quad();
		_vertical = new Quad();
		
		// Size of ship (in quads).
		_size = size;
		
		// Texture for drawing ship.
		_texture_horizontal = texture_horizontal;
		_texture_vertical = texture_vertical;
		
		// Set counter of hits to 0, and ship state to nonsunken.
		_hit_counter = 0;
		_sunken = false;
		
		// By default set to visible.
		_visible = true;
		
		// Set sunk textures to nonexistent.
		_texture_horizontal_sunken = 80;
		_texture_vertical_sunken = 80;
	}
	
	
	public void Set_Pos(int col_pos, int row_pos) {
		_col_pos = col_pos;
		_row_pos = row_pos;
	}
	
	
	public void Set_Orientation(int orientation) {
		_orientation = orientation;
	}
	
	
	public void Rotate() {
		// Any orientation other than 0 toggles to 0.
		if (_orientation == 0) _orientation = 1;
		else _orientation = 0;
	}
	
	
	public void Resize(float field_width, float field_height) {
		_field_height = field_height;
		_field_width = field_width;
		
		//  Initialize quads.
		_horizontal.Init(-_field_width*_size, _field_height);
		_vertical.Init(_field_width, _field_height*_size);
	}
	
	
	public void Draw(GL10 gl, int texture[], float pos_x, float pos_y) {
		if (_visible) {
			gl.glLoadIdentity();
			
			// Move to position, vertically oriented.
			gl.glTranslatef(-1 + pos_x + _col_pos*_field_width, -1 + pos_y + _row_pos*_field_height, 0.0f);
			// Orientation 0 is horizontal.
			if (_orientation == 0) {
				// Correct for reflection.
				gl.glTranslatef(_field_width, 0.0f, 0.0f);
				
				if(!_sunken) gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[_texture_horizontal]);
				else gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[_texture_horizontal_sunken]);
				
				_horizontal.Draw(gl, texture);
			}
			else {
				if(!_sunken) gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[_texture_vertical]);
				else gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[_texture_vertical_sunken]);
				
				_vertical.Draw(gl, texture);
			}
		}
	}
}
