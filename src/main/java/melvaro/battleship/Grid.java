/*
 * Keeps one Battleship board: a column-by-row array of Field cells, each holding a texture index,
 * a hit state and a ship ID, plus a Ship_List with the five ships (IDs 0 to 4) and their
 * positions. Insert_Ship and Remove_Ship write a ship's cells and step a counter in the ring of
 * cells around it. Validate_Ship_Pos decides whether a ship may go somewhere, either by random
 * layout (Init_Ships_Pos_Random) or by touch. Touch placement runs Select_Ship, then
 * Move_Rel_Selected_Ship, then Deselect_Ship, sharing the selection fields and _old_ship_pos. The
 * Draw methods render the cells with OpenGL ES 1.0 quads sized from the grid size.
 */
package melvaro.battleship;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

class Grid
{
	// Main Activity pointer

	BattleshipActivity _main_handle;
	
	// Marking

	boolean _marked;
	/**
	 * Cell whose whole column and row Draw_Marked_Col_Row overlays while _marked is true;
	 * Legal_Range tests the same pair.
	 */
	int		_marked_col;
	int 	_marked_row;
	/**
	 * Compared against the current marked cell by Marked_Rows_Cols_Same.
	 */
	int		_marked_col_previous;
	int		_marked_row_previous;

	/**
	 * Index into the textures array handed to Draw, bound for the background quad.
	 */
	int _bg_texture_ID;
	
	// Shooting
	
	int	_shoot_col;
	/**
	 * _shoot_col and _shoot_row keep the cell of the latest Shoot or Shoot2 call.
	 */
	int _shoot_row;
	
	/**
	 * When false, Draw still paints the background but skips the cells, and the other draw methods
	 * paint nothing.
	 */
	boolean _visible;
	
	// Grid Properties
	
	int 	_num_cols;
	int 	_num_rows;
	float 	_field_width;
	float	_field_height;
		
	float _size_x; 			// The Size of the Grid
	float _size_y; 
	float _pos_x; 			// The Grid position, relative to the lower left corner
	float _pos_y;
	/**
	 * -1 means no ship is selected. Select_Ship sets it, and Deselect_Ship copies it into
	 * _pre_selected_ship_ID before clearing it back to -1.
	 */
	int	  _selected_ship_ID; // ID of selected ship 
	int	  _pre_selected_ship_ID;
	/**
	 * The cell touched when the ship was picked up; Move_Rel_Selected_Ship measures drags from it,
	 * and a second tap on it makes Deselect_Ship rotate the ship.
	 */
	int	  _selected_col;
	int	  _selected_row;
	
	/**
	 * _quad is one cell, _quad_big twice a cell and _quad_big2 2.5 times a cell. The constructor,
	 * reSize and Square_Normalization rebuild all three together so they stay in proportion to the
	 * grid size.
	 */
	Quad _quad; // One Building block of the Grid
	Quad _quad_big;
	Quad _quad_big2;

	/**
	 * Indexed [col][row], with row 0 drawn at the bottom. A _ship_ID of -1 is empty and 0 to 4 is
	 * a ship cell; 99, 77 and 88 are the ring markers that Insert_Ship and Remove_Ship step up and
	 * down. A _state of 1 means the cell has been hit.
	 */
	Field _grid_array[][];		// 2D array of Grid Fields

	/**
	 * Frame numbers are indices into the textures array that Draw_Fires receives, and Animate_Fire
	 * cycles between these bounds.
	 */
	int _fire_first_frame;		// The first frame of the fire animation within the image queue
	int _fire_last_frame;		// The last frame of the fire animation within the image queue
	int _fire_curr_frame;		// The current frame
	
	Quad _bg;					// The grid Background

	int 	_num_ships;			// The number of ships to be used on the grid
	/**
	 * Holds the orientation, position, hit count and sunken flag of each ship ID 0 to 4;
	 * Insert_Ship writes positions into it and Remove_Ship reads them back.
	 */
	Ship_List  _ship_list;
	/**
	 * Position and orientation of the selected ship at the moment it was picked up, used as the
	 * base for drags and as the fallback when the new spot is rejected.
	 */
	Ship _old_ship_pos;
	// Class Methods

	public Grid( int num_cols, int num_rows, float size_x, float size_y, int num_ships )
	{
		_marked = false;
		_bg_texture_ID=0;
		_visible = true;
		
		_num_cols = num_cols;
		_num_rows = num_rows;
		
		_size_x = size_x;
		_size_y = size_y;
		
		_pos_x = 0.0f;
		_pos_y = 0.0f;

		_selected_ship_ID = -1;
		_pre_selected_ship_ID = -1;
		_selected_col = -1;
		_selected_row = -1;
		
		_quad = new Quad();
		_quad_big = new Quad();
		_quad_big2 = new Quad();
				
		// Every Field is created here and never replaced, so all later methods may index any cell
		// within the column and row counts without null checks.
		_grid_array = new Field[_num_cols][_num_rows]; 

		_bg = new Quad();
		
		_bg.Init( _size_x, _size_y );
		
		for ( int i = 0; i < _num_cols; i++ )
		{
			for ( int j = 0; j < _num_rows; j++ )
			{
				_grid_array[i][j]=new Field();
				_grid_array[i][j]._texture = 0;
			}
		}

		// One cell is the grid size divided by the cell count; for example a 1.0 by 1.0 grid with
		// 10 by 10 cells gives 0.1 by 0.1 cells.
		_quad.Init( _size_x/_num_cols, _size_y/_num_rows );
		_quad_big.Init( _size_x*2/_num_cols, _size_y*2/_num_rows );
		_quad_big2.Init( _size_x*2.5f/_num_cols, _size_y*2.5f/_num_rows );
		
		
		// Init_Ships on the next lines overwrites this count with 5.
		_num_ships = num_ships; 
		
		_ship_list = new Ship_List( _size_x/_num_cols, _size_y/_num_rows, 1 );
		Init_Ships(5);
		
		_old_ship_pos = new Ship(0, 0, 0, 0, 0);
		// Blank => No Ships
		Reset_Field_States();
	}

	/**
	 * Sets a new grid size and rebuilds the background, the three cell quads and the ship sprites
	 * so they match it; the cell counts are kept.
	 */
	public void reSize(float size_x, float size_y)
	{
		_size_x = size_x;
		_size_y = size_y;
		_quad.Init( _size_x/_num_cols, _size_y/_num_rows );
		_bg.Init( _size_x, _size_y );
		
		_quad_big.Init( _size_x*2/_num_cols, _size_y*2/_num_rows );
		_quad_big2.Init( _size_x*2.5f/_num_cols, _size_y*2.5f/_num_rows );
		_ship_list.Resize(_quad._width,_quad._height);

	}
	
	public void Draw( GL10 gl, int[] textures )
	{
		// Every draw starts from identity, moves to the window's lower-left corner at (-1,-1) in
		// normalized device coordinates and then applies the grid offset, so _pos_x and _pos_y lie
		// in the 0 to 2 range across the window.
		gl.glLoadIdentity();
		gl.glTranslatef( -1.0f, -1.0f, 0.0f );	
		gl.glTranslatef( _pos_x, _pos_y, 0.0f ); 
		gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[_bg_texture_ID] );
		_bg.Draw( gl, textures );
		
		if(_visible)
		{	
			for ( int i = 0; i < _num_cols; i++ )
			{					
				for ( int j = 0; j < _num_rows; j++ )
				{
					gl.glLoadIdentity();
					gl.glTranslatef( -1.0f, -1.0f, 0.0f ); // Move to lower left corner of window
					gl.glTranslatef( _pos_x, _pos_y, 0.0f ); // Move to Position indicated by arguments
					// Cell (i, j) sits i cell widths right and j cell heights up from the grid
					// corner, so row 0 is the bottom row.
					gl.glTranslatef( i*_quad._width, j*_quad._height, 0.0f ); // Move to the field

					// The texture index comes from the cell's Field, set through Set_Texture; it
					// must be a valid index into textures.
					gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[ _grid_array[i][j]._texture ] );
								
					if ( _grid_array[i][j].clicked == true )
					{
						_quad.Draw( gl, textures );
					}
					else
					{
						_quad.Draw( gl, textures ); // Draw Quad
					}

				}
			}
		}// visible!
	}

	/**
	 * Overlays texture slot 57 on every cell of the marked column and then every cell of the
	 * marked row; the crossing cell is drawn twice. Nothing is drawn for an out-of-range mark.
	 */
	public void Draw_Marked_Col_Row( GL10 gl, int[] textures )
	{
		if(_marked)
		{
			if ( ( _marked_col >= 0 ) && ( _marked_col < _num_cols ) && ( _marked_row >= 0 ) && ( _marked_row < _num_rows ) )
			{
				// Draw marked Col
				for ( int j = 0; j < _num_rows; j++ )
				{
					gl.glLoadIdentity();
					gl.glTranslatef( -1.0f, -1.0f, 0.0f ); 
					gl.glTranslatef( _pos_x, _pos_y, 0.0f ); 
					gl.glTranslatef( _marked_col*_quad._width, j*_quad._height, 0.0f ); 
					gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[57] );
					_quad.Draw( gl, textures ); 
				}

				// Draw marked Row
				for ( int j = 0; j < _num_cols; j++ )
				{
					gl.glLoadIdentity();
					gl.glTranslatef( -1.0f, -1.0f, 0.0f ); 
					gl.glTranslatef( _pos_x, _pos_y, 0.0f ); 
					gl.glTranslatef( j*_quad._width, _marked_row*_quad._height, 0.0f ); 
					gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[57] );
					_quad.Draw( gl, textures ); 
				}
			}
			
		}
	}

	/**
	 * Same bounds test Draw_Marked_Col_Row uses: both marked indices must be at least 0 and below
	 * the column and row counts.
	 */
	public boolean Legal_Range() 
	{
		if(( _marked_col >= 0 ) && ( _marked_col < _num_cols ) && ( _marked_row >= 0 ) && ( _marked_row < _num_rows ))
		{
			return true;
		}
		else return false; 
	}

	/**
	 * True when the marked cell equals the stored previous one.
	 */
	public boolean Marked_Rows_Cols_Same()
	{
		return ( ( _marked_col == _marked_col_previous ) && ( _marked_row == _marked_row_previous ) );
	}
	
	public void Draw_Field_States( GL10 gl, int[] textures )
	{
		if(_visible)
		{
			for ( int i = 0; i < _num_cols; i++ )
			{					
				for ( int j = 0; j < _num_rows; j++ )
				{
					gl.glLoadIdentity();
					gl.glTranslatef( -1.0f, -1.0f, 0.0f ); 
					gl.glTranslatef( _pos_x, _pos_y, 0.0f ); 
					gl.glTranslatef( i*_quad._width, j*_quad._height, 0.0f ); 

					// Draws texture slot 15 on hit cells that hold no ship: empty cells and ring
					// markers. Hit ship cells are left to Draw_Fires.
					if ( ( _grid_array[i][j]._state == 1 ) && ( ( _grid_array[i][j]._ship_ID == -1 ) || (_grid_array[i][j]._ship_ID == 77 ) || (_grid_array[i][j]._ship_ID == 99 ) || (_grid_array[i][j]._ship_ID == 88 )  ) )
					{
						gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[15] );
						_quad.Draw( gl, textures );
					}
				}
			}
		}
	}

	/**
	 * Draws one texture on the double-size quad, moved back half a cell left and down. The quad is
	 * twice a cell, so it spills half a cell past the chosen cell on every side.
	 */
	public void Draw_Texture_On_Field( GL10 gl, int col, int row, int texture_ID, int[] textures )
	{
		if(_visible)
		{
			gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[texture_ID] );
			gl.glLoadIdentity();
			gl.glTranslatef( -1.0f, -1.0f, 0.0f ); 
			gl.glTranslatef( _pos_x, _pos_y, 0.0f ); 
			gl.glTranslatef( col*_quad._width-_quad._width/2.0f, row*_quad._height-_quad._height/2.0f, 0.0f ); 				
			_quad_big.Draw( gl, textures );
		}
	}

	public void Draw_Texture_On_Field2( GL10 gl, int col, int row, int texture_ID, int[] textures )
	{
		if(_visible)
		{
			gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[texture_ID] );
			gl.glLoadIdentity();
			gl.glTranslatef( -1.0f, -1.0f, 0.0f ); 
			gl.glTranslatef( _pos_x, _pos_y, 0.0f ); 
			// Uses the 2.5-times quad, moved half a cell left plus a further 0.07 but not shifted
			// down.
			gl.glTranslatef( col*_quad._width-_quad._width/2.0f-0.07f, row*_quad._height, 0.0f ); 				
			_quad_big2.Draw( gl, textures );
		}
	}

	/**
	 * Puts the current fire frame on each hit cell that holds a real ship ID (not -1, 77, 99 or
	 * 88) whose ship is not flagged sunken. It uses the double-size quad shifted half a cell left.
	 */
	public void Draw_Fires( GL10 gl, int[] textures ) // textures will be the image queue to load and bind the appropriate image for the next animation frame
	{
		if(_visible)
		{
			for ( int i = 0; i < _num_cols; i++ )
			{					
				for ( int j = 0; j < _num_rows; j++ )
				{
					// We might display the fire on a world field that is part of a ship but not hit. Display it only if the ship is hit!
					if( ( _grid_array[i][j]._state == 1 ) && ( _grid_array[i][j]._ship_ID != -1 ) && ( _grid_array[i][j]._ship_ID != 77 ) && (_grid_array[i][j]._ship_ID != 99 ) && (_grid_array[i][j]._ship_ID != 88 ) && (  ! _ship_list.Return_Ship( _grid_array[i][j]._ship_ID )._sunken ) )
					{
						// Set the current fire frame 
						// Maybe better use another counter for the fire frames because grid fire frames go faster 
						// if four ships are hit compared to one
						gl.glBindTexture( GL10.GL_TEXTURE_2D, textures[_fire_curr_frame] );
						// The per-cell transform is rebuilt from identity each time, so cell
						// placement does not depend on the draw calls before it.
						gl.glLoadIdentity();
						gl.glTranslatef( -1.0f, -1.0f, 0.0f ); // Move to lower left corner of window
						gl.glTranslatef( _pos_x, _pos_y, 0.0f ); // Move to Position indicated by arguments
						gl.glTranslatef( i*_quad._width-_quad._width/2.0f, j*_quad._height, 0.0f ); // Move to the field
						_quad_big.Draw( gl, textures );
					}
				}
			}
		}
	}	

	/**
	 * Must run before Animate_Fire or Draw_Fires; otherwise all three frame fields stay at their
	 * default of 0.
	 */
	public void Init_Fire_Anim(int fire_first_frame, int fire_last_frame)
	{
		_fire_first_frame 	= fire_first_frame;
		_fire_last_frame	= fire_last_frame;
		_fire_curr_frame  	= _fire_first_frame;
	}
	
	public void Animate_Fire()
	{
		// Set the current fire frame 
		// Maybe better use another counter for the fire frames because grid fire frames go faster 
		// if four ships are hit compared to one

		_fire_curr_frame++;
		// Wraps to the first frame after the last one; with frames 20 to 23 the sequence is 20,
		// 21, 22, 23, 20.
		if( _fire_curr_frame > _fire_last_frame ) _fire_curr_frame = _fire_first_frame;
		
	}
	
	public void Click( float cx, float cy, int val )
	{
		// cx and cy are window positions scaled to 0..2, with cy counted down from the top.
		// Subtracting _pos_x gives the x offset inside the grid, and 2 - (cy + _pos_y) gives the
		// height above the grid's bottom edge.
		cx = ( cx - _pos_x );
		cy = ( cy + _pos_y );
		int clicked_col = (int) ( cx / _quad._width );
		// Example: 10 rows of height 0.1, _pos_y 0 and cy 1.75 give (2 - 1.75) / 0.1 = 2.5, which
		// truncates to row 2. The int cast truncates toward zero, so positions just below or left
		// of the grid also map to row or column 0.
		int clicked_row = (int) ( ( 2.0f - cy ) / _quad._height );
		// Marks the touched cell as hit only when it lies inside the grid; touches outside are
		// ignored.
		if ( ( clicked_col >= 0 ) && ( clicked_col < _num_cols ) && ( clicked_row >= 0 ) && ( clicked_row < _num_rows ) )
		{
			_grid_array[clicked_col][clicked_row]._state = 1;
		}
	}

	/**
	 * Uses the same position-to-cell mapping as Click but does no bounds check, so the point must
	 * lie inside the grid or the array access throws. Any ship ID other than -1 is passed to the
	 * ship list's hit counter.
	 */
	public void Shoot( float cx, float cy, int val )
	{
		cx = ( cx - _pos_x );
		cy = ( cy + _pos_y );
		int clicked_col = (int) ( cx / _quad._width );
		int clicked_row = (int) ( ( 2.0f - cy ) / _quad._height );
				
		_shoot_col = clicked_col;
		_shoot_row = clicked_row;
		
		int ID = _grid_array[_shoot_col][_shoot_row]._ship_ID;
		if ( ID != -1 ) _ship_list.Increase_Hit_Counter( ID );
	}
	
	/**
	 * Cell-index version of Shoot; col and row must be valid indices.
	 */
	public void Shoot2( int col, int row, int val )
	{
		_shoot_col = col;
		_shoot_row = row;
		int ID = _grid_array[_shoot_col][_shoot_row]._ship_ID;
		if ( ID != -1 ) _ship_list.Increase_Hit_Counter( ID );
	}
	
	public void Set_State( int col, int row, int val )
	{
		_grid_array[col][row]._state = val;
	}

	/**
	 * Changes one side of the grid so each cell is square in pixels. Mode 0 recomputes the width
	 * from the height, and any other mode recomputes the height from the width. Example, mode 0
	 * with 10 by 10 cells, _size_y 1.0 and an 800 by 480 screen: the height is 0.5 * 480 = 240 px,
	 * the width becomes 240 px, and _size_x = 240 / 800 * 2 = 0.6.
	 */
	public void Square_Normalization( int screen_res_width, int screen_res_height, int mode )
	{
		// Compute the width of the grid in pixels
		float x_size_pixels = _size_x/2.0f * screen_res_width;
		float y_size_pixels = _size_y/2.0f * screen_res_height;
		
		if ( mode == 0 ) // Fill screen from left to right
		{
			// Scales the pixel height by the column-to-row ratio to get the pixel width that keeps
			// cells square.
			x_size_pixels = (float) _num_cols / (float) _num_rows * y_size_pixels;
			_size_x = x_size_pixels / screen_res_width * 2.0f;
		}
		else // Fill screen from top to bottom
		{
			y_size_pixels = (float) _num_rows / (float) _num_cols * x_size_pixels;
			_size_y = y_size_pixels / screen_res_height * 2.0f;
		}

		// The background, cell quads and ship sprites are all rebuilt from the new size, as in
		// reSize.
		_bg.Init( _size_x, _size_y );
		_quad.Init( _size_x/_num_cols, _size_y/_num_rows );
		_quad_big.Init( _size_x*2/_num_cols, _size_y*2/_num_rows );
		_quad_big2.Init( _size_x*2.5f/_num_cols, _size_y*2.5f/_num_rows );
		_ship_list.Resize(_quad._width, _quad._height);
	}

	public void Set_Texture( int col, int row, int texture_ID )
	{
		_grid_array[col][row]._texture = texture_ID;
	}

	public void Set_Pos( float pos_x, float pos_y )
	{
		_pos_x = pos_x;
		_pos_y = pos_y;
	}
	
	// Ship Functctionality

	public void Init_Ships( int num_ships )
	{
		// Only stores the count; the loop body is empty, and the ships themselves live in
		// _ship_list.
		_num_ships = num_ships;
		for ( int i=0; i < _num_ships; i++ )
		{
		}
	}

	public void Reset_Field_States()
	{
		for ( int i = 0; i < _num_cols; i++ )
		{					
			for ( int j = 0; j < _num_rows; j++ )
			{
				// Empties every cell: no ship, no ring marker and no hit. Textures are left alone,
				// and ship positions in _ship_list are not touched.
				_grid_array[i][j]._ship_ID = -1;
				_grid_array[i][j]._state   = 0;				
			}
		}
	}
	
	/**
	 * Copies ship IDs and hit states, but not textures, into target. Target must have at least as
	 * many columns and rows as this grid.
	 */
	public void Copy_Field_States( Grid target )
	{
		for ( int i = 0; i < _num_cols; i++ )
		{					
			for ( int j = 0; j < _num_rows; j++ )
			{
				target._grid_array[i][j]._ship_ID = _grid_array[i][j]._ship_ID;
				target._grid_array[i][j]._state = _grid_array[i][j]._state;				
			}
		}
	}
	
	/**
	 * A horizontal ship runs leftward from col_pos (col_pos, col_pos-1, ...) and a vertical one
	 * runs upward from row_pos. The placement is rejected if it leaves the grid or if any
	 * footprint cell is not -1, and ring markers count as occupied, so ships can neither overlap
	 * nor touch.
	 */
	public boolean Validate_Ship_Pos( int ID, int col_pos, int row_pos, int orientation )
	{
		boolean valid = false;
		
		// Sizes by ID: 0 gives 5, 1 gives 4, 2 and 3 give 3, 4 gives 2. Any other ID keeps size 0,
		// so only the bounds check applies.
		int size = 0;
		
		// Search size ID
		if ( ID == 0 ) size=5;
		else if ( ID == 1 ) size=4;
		else if ( ( ID == 2 ) ||( ID == 3 ) ) size=3;
		else if  ( ID == 4 ) size=2;

		// Horizontal orientation
		if ( orientation == 0 )
		{
			// Check position
			if ( ( col_pos-(size-1) >= 0 ) && ( col_pos < _num_cols ) && ( row_pos >= 0 ) && ( row_pos < _num_rows ) )
			{
				// Check Size of Ship
				for ( int i = 0; i < size; i++ )
				{
					// if ship ID of a field is not -1 we have a collision
					if ( ( _grid_array[ col_pos - i ][ row_pos ]._ship_ID != -1 ) )
					{
						// Example: ID 1 (size 4), horizontal at col 3, row 0 checks columns 3, 2,
						// 1 and 0. At col 2 the bounds test 2 - 3 >= 0 already fails.
						return false;
					}
				}
				valid = true;
				
			} //end of position check

		}// end horizontal 
		
		// Vertical orientation 
		// row (second dimension of the 2D array) will be treated as y-coordinate and go from bottom to top
		// col (first dimension of the 2D array ) will be treated as x-coordinate and go from left to right
		else if ( orientation == 1 )
		{
			// Check position
			if ( ( size-1+row_pos < _num_rows ) && ( col_pos >= 0 ) && ( col_pos < _num_cols ) && ( row_pos >= 0 ) && ( row_pos < _num_rows ) )
			{
				// Check Size of Ship
				for ( int i = 0; i < size; i++ )
				{
					// if ship ID of a field is not -1 we have a collision
					if ( ( _grid_array[ col_pos ][ row_pos + i ]._ship_ID != -1 ) )
					{
						return false;
					}
				}
				valid = true;
				
			}
							
		}
		// Any other orientation:
		else
		{
			// Orientations other than 0 or 1 are accepted without any check.
			valid = true;
		}
		
		return valid;
	}

	public void Remove_Ship( int ID )
	{
		// Defaults used when ID is not 0 to 4: size 0, horizontal at (0,0). The loops below then
		// still reset the cells in columns 0 and 1 of rows 0 and 1.
		int size 	 = 0;
		int orientation = 0;
		int col_pos 	 = 0;
		int row_pos 	 = 0;
		
		// Search size ID
		if ( ID == 0 )
		{
			size 		 = 5;
			orientation  = _ship_list._ship_five._orientation;
			col_pos 	 = _ship_list._ship_five._col_pos; 
			row_pos 	 = _ship_list._ship_five._row_pos;
		}
		else if ( ID == 1 )
		{
			size 		 = 4;
			orientation  = _ship_list._ship_four._orientation;
			col_pos 	 = _ship_list._ship_four._col_pos; 
			row_pos 	 = _ship_list._ship_four._row_pos;
		}
		else if ( ID == 2 )
		{
			size 		 = 3;
			orientation  = _ship_list._ship_three1._orientation;
			col_pos 	 = _ship_list._ship_three1._col_pos; 
			row_pos 	 = _ship_list._ship_three1._row_pos;
		}
		else if ( ID == 3 )
		{
			size 		 = 3;
			orientation  = _ship_list._ship_three2._orientation;
			col_pos 	 = _ship_list._ship_three2._col_pos; 
			row_pos 	 = _ship_list._ship_three2._row_pos;
		}
		else if  ( ID == 4 )
		{
			size 		 = 2;
			orientation  = _ship_list._ship_two._orientation;
			col_pos 	 = _ship_list._ship_two._col_pos; 
			row_pos 	 = _ship_list._ship_two._row_pos;
		}

		// Remove Horizontal
		if ( orientation == 0 )
		{
			// Walks the footprint plus one cell on every side, clipped to the grid, using the
			// position stored in _ship_list. It must run before that position changes, or the
			// wrong cells are cleared.
			for ( int i = -1; i < size + 1; i++ )
			{
				for ( int j = -1; j < 2; j++ )
				{
					if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows ) )
					{
						// Every cell in the block loses its hit state, including ring cells that
						// may still be shared with other ships.
						_grid_array[ col_pos - i ][row_pos+j]._state = 0;
						
						// This undoes Insert_Ship's ring step. Plain values, meaning the ship's
						// own ID and a lone 99, become -1, while 77 steps down to 99 and 88 to 77.
						// A cell also bordering another ship therefore keeps a marker for it.
						if ( ( _grid_array[ col_pos - i ][ row_pos + j ]._ship_ID != 77 ) && ( _grid_array[ col_pos - i ][ row_pos + j ]._ship_ID != 88 ) )
						{
							_grid_array[ col_pos - i ][ row_pos + j ]._ship_ID = -1;
						}
						else
						{
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99; //Makes sure that diagonal positions are not removed from the list
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
						}
					}
				}
			}
		}
		// Remove Vertical
		else if ( orientation == 1 )
		{
			// Vertical case: three columns wide (col_pos + 1 down to col_pos - 1) and size + 2
			// rows high, starting one below row_pos.
			for ( int i = -1; i < 2; i++ )
			{
				for ( int j = -1; j < size + 1; j++ )
				{
					if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows) )
					{
						_grid_array[ col_pos - i ][row_pos+j]._state = 0;

						if ( ( _grid_array[ col_pos - i ][ row_pos + j ]._ship_ID != 77 ) && ( _grid_array[ col_pos - i ][ row_pos + j ]._ship_ID != 88 )  )
						{
							_grid_array[ col_pos - i ][ row_pos + j ]._ship_ID = -1;
						}
						else
						{
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99; //Makes sure that diagonal positions are not removed from the list
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
						
						}
					}
				}
			}
		}
		
	}
	/**
	 * Stores the position and orientation in the ship's _ship_list entry, then steps the ring
	 * markers over the footprint and its border, then writes the ID over the footprint.
	 * Validate_Ship_Pos must have passed first, because the footprint writes are not
	 * bounds-checked. All five ID branches follow the same pattern with their own size.
	 */
	public void Insert_Ship( int ID, int col_pos, int row_pos, int orientation )
	{				
		if ( ID == 0 ) 
		{
			_ship_list._ship_five._orientation = orientation;
			_ship_list._ship_five._col_pos     = col_pos;
			_ship_list._ship_five._row_pos     = row_pos;

			// Insert Horizontal
			if ( _ship_list._ship_five._orientation == 0 )
			{
				// For size 5, i runs from -1 to 5: one cell right of col_pos, the five footprint
				// columns, and one cell beyond the left end.
				for ( int i = -1; i < 6; i++ )
				{
					for ( int j = -1; j < 2; j++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows ) )
						{
							// Ring step: 99 becomes 77, 77 becomes 88, and anything else (mostly
							// -1) becomes 99. Remove_Ship reverses this, so the marker tracks how
							// many ships border the cell.
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}
				
				// Overwrites the 99 the ring loop just put on the footprint cells with the real ID
				// and clears their hit state.
				for ( int i = 0; i < 5; i++ )
				{
					//Check if i'ts not empty  !!!!!!!!!!!!!!!!!!!!!!!!!!
					_grid_array[ col_pos - i ][ row_pos ]._state = 0;
					_grid_array[ col_pos - i ][ row_pos ]._ship_ID = ID;
				}
			}
			// Insert Vertical
			else if ( _ship_list._ship_five._orientation == 1 )
			{
				// Vertical: j covers from one row below row_pos to one row above the top end, and
				// i covers the columns on either side.
				for ( int j = -1; j < 6; j++ )
				{
					for ( int i = -1; i < 2; i++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;

						}
					}

				}
				
				// Example: ID 0 vertical at col 2, row 3 fills rows 3 to 7 of column 2.
				for ( int i = 0; i < 5; i++ )
				{
					_grid_array[ col_pos ][ row_pos + i ]._state = 0;
					_grid_array[ col_pos ][ row_pos + i ]._ship_ID = ID;
				}
			}
		}
		else if ( ID == 1 ) 
		{
			// Same steps as ID 0 with a length of 4, so the ring loops run to 5 and the footprint
			// loop to 4.
			_ship_list._ship_four._orientation = orientation;
			_ship_list._ship_four._col_pos = col_pos;
			_ship_list._ship_four._row_pos = row_pos;
			
			// Insert Horizontal
			if ( _ship_list._ship_four._orientation == 0 )
			{
				for ( int i = -1; i < 5; i++ )
				{
					for ( int j = -1; j < 2; j++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows ) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}
				for ( int i = 0; i < 4; i++ )
				{
					//Check if i'ts not empty  !!!!!!!!!!!!!!!!!!!!!!!!!!
					_grid_array[ col_pos - i ][ row_pos ]._state = 0;
					_grid_array[ col_pos - i ][ row_pos ]._ship_ID = ID;
				}
			}
			// Insert Vertical 
			else if ( _ship_list._ship_four._orientation == 1 )
			{
				for ( int j = -1; j < 5; j++ )
				{
					for ( int i = -1; i < 2; i++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}

				for ( int i = 0; i < 4; i++ )
				{
					_grid_array[ col_pos ][ row_pos + i ]._state = 0;
					_grid_array[ col_pos ][ row_pos + i ]._ship_ID = ID;
				}
			}
		}
		else if ( ID == 2 ) 
		{
			
			// Same steps with a length of 3 for the first three-cell ship.
			_ship_list._ship_three1._orientation = orientation;
			_ship_list._ship_three1._col_pos = col_pos;
			_ship_list._ship_three1._row_pos = row_pos;

			// Insert Horizontal
			if ( _ship_list._ship_three1._orientation == 0 )
			{
				for ( int i = -1; i < 4; i++ )
				{
					for ( int j = -1; j < 2; j++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows ) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}
				
				for ( int i = 0; i < 3; i++ )
				{
					//Check if i'ts not empty  !!!!!!!!!!!!!!!!!!!!!!!!!!
					_grid_array[ col_pos - i ][ row_pos ]._state = 0;
					_grid_array[ col_pos - i ][ row_pos ]._ship_ID = ID;
				}
			}
			// Insert Vertical
			else if ( _ship_list._ship_three1._orientation == 1 )
			{
				for ( int j = -1; j < 4; j++ )
				{
					for ( int i = -1; i < 2; i++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}

				for ( int i = 0; i < 3; i++ )
				{
					_grid_array[ col_pos ][ row_pos + i ]._state = 0;
					_grid_array[ col_pos ][ row_pos + i ]._ship_ID = ID;
				}
			}
		}
		else if ( ID == 3 )
		{
			// Same steps with a length of 3 for the second three-cell ship; it keeps its own
			// _ship_list entry.
			_ship_list._ship_three2._orientation = orientation;
			_ship_list._ship_three2._col_pos = col_pos;
			_ship_list._ship_three2._row_pos = row_pos;
			
			// Insert Horizontal
			if ( _ship_list._ship_three2._orientation == 0 )
			{
				for ( int i = -1; i < 4; i++ )
				{
					for ( int j = -1; j < 2; j++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows ) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}
				
				for ( int i = 0; i < 3; i++ )
				{
					//Check if i'ts not empty  !!!!!!!!!!!!!!!!!!!!!!!!!!
					_grid_array[ col_pos - i ][ row_pos ]._state = 0;
					_grid_array[ col_pos - i ][ row_pos ]._ship_ID = ID;
				}
			}
			// Insert Vertical
			else if ( _ship_list._ship_three2._orientation == 1 )
			{
				for ( int j = -1; j < 4; j++ )
				{
					for ( int i = -1; i < 2; i++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}

				for ( int i = 0; i < 3; i++ )
				{
					_grid_array[ col_pos ][ row_pos + i ]._state = 0;
					_grid_array[ col_pos ][ row_pos + i ]._ship_ID = ID;
				}
			}
		}
		else if ( ID == 4 ) 
		{
			// Same steps with a length of 2. Example, horizontal at col 5, row 3: the ring covers
			// columns 6 to 3 and rows 2 to 4, and the footprint is columns 5 and 4 of row 3.
			_ship_list._ship_two._orientation = orientation;
			_ship_list._ship_two._col_pos = col_pos;
			_ship_list._ship_two._row_pos = row_pos;
			
			// Insert Horizontal
			if ( _ship_list._ship_two._orientation == 0 )
			{
				for ( int i = -1; i < 3; i++ )
				{
					for ( int j = -1; j < 2; j++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows ) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}
				
				for ( int i = 0; i < 2; i++ )
				{
					//Check if i'ts not empty  !!!!!!!!!!!!!!!!!!!!!!!!!!
					_grid_array[ col_pos - i ][ row_pos ]._state = 0;
					_grid_array[ col_pos - i ][ row_pos ]._ship_ID = ID;
				}
			}
			// Insert Vertical
			else if ( _ship_list._ship_two._orientation == 1 )
			{
				for ( int j = -1; j < 3; j++ )
				{
					for ( int i = -1; i < 2; i++ )
					{
						if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows) )
						{
							_grid_array[ col_pos - i ][row_pos+j]._state = 0;
							if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 99)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=77;
							else if(_grid_array[col_pos-i][row_pos+j]._ship_ID == 77)
								_grid_array[col_pos-i][row_pos+j]._ship_ID=88;
							else
								_grid_array[col_pos-i][row_pos+j]._ship_ID=99;
						}
					}
				}

				for ( int i = 0; i < 2; i++ )
				{
					_grid_array[ col_pos ][ row_pos + i ]._state = 0;
					_grid_array[ col_pos ][ row_pos + i ]._ship_ID = ID;
				}
			}
		}
	}
	
	/**
	 * Sets the hit state on the same clipped block Remove_Ship walks, the footprint plus a
	 * one-cell border, leaving ship IDs unchanged.
	 */
	public void Mark_Ship_Neighbour_Fields_As_Hit( int ID )
	{
		int size 	 = 0;
		int orientation = 0;
		int col_pos 	 = 0;
		int row_pos 	 = 0;
		
		// Search size ID
		if ( ID == 0 )
		{
			size 		 = 5;
			orientation  = _ship_list._ship_five._orientation;
			col_pos 	 = _ship_list._ship_five._col_pos; 
			row_pos 	 = _ship_list._ship_five._row_pos;
		}
		else if ( ID == 1 )
		{
			size 		 = 4;
			orientation  = _ship_list._ship_four._orientation;
			col_pos 	 = _ship_list._ship_four._col_pos; 
			row_pos 	 = _ship_list._ship_four._row_pos;
		}
		else if ( ID == 2 )
		{
			size 		 = 3;
			orientation  = _ship_list._ship_three1._orientation;
			col_pos 	 = _ship_list._ship_three1._col_pos; 
			row_pos 	 = _ship_list._ship_three1._row_pos;
		}
		else if ( ID == 3 )
		{
			size 		 = 3;
			orientation  = _ship_list._ship_three2._orientation;
			col_pos 	 = _ship_list._ship_three2._col_pos; 
			row_pos 	 = _ship_list._ship_three2._row_pos;
		}
		else if  ( ID == 4 )
		{
			size 		 = 2;
			orientation  = _ship_list._ship_two._orientation;
			col_pos 	 = _ship_list._ship_two._col_pos; 
			row_pos 	 = _ship_list._ship_two._row_pos;
		}

		// Horizontal
		if ( orientation == 0 )
		{
			// Horizontal: columns col_pos + 1 down to col_pos - size, over the rows just below, at
			// and just above row_pos.
			for ( int i = -1; i < size + 1; i++ )
			{
				for ( int j = -1; j < 2; j++ )
				{
					if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows ) )
					{
						_grid_array[ col_pos - i ][ row_pos + j ]._state = 1;
					}
				}
			}
		}
		
		// Vertical orientation
		else if ( orientation == 1 )
		{
			for ( int i = -1; i < 2; i++ )
			{
				for ( int j = -1; j < size + 1; j++ )
				{
					if ( ( col_pos - i >= 0 ) && ( col_pos - i < _num_cols ) && ( row_pos + j >= 0 ) && ( row_pos + j < _num_rows) )
					{
						_grid_array[ col_pos - i ][ row_pos + j ]._state = 1;
					}
				}
			}
		}
		
	}
	
	/**
	 * Builds a random layout, placing ships 0 to 4 in order. Each ship gets a few random positions
	 * and orientations. When one runs out of tries, the board is wiped and the whole layout
	 * restarts from ship 0, repeating until all five fit.
	 */
	public void Init_Ships_Pos_Random()
	{
		int x;
		int y;
		int orientation;
		// Attempts allowed per ship before the layout restarts.
		int max_tries		=2;
		int counter = 0;
		boolean clear		= false;
		
		// random generation
		Random random = new Random();
					
		// One pass of this loop is one full layout attempt; clear stays true only if every ship
		// was placed.
		do
		{
			clear=true;
			
			// Clears ship IDs and hit states left by the previous attempt. Insert_Ship later
			// overwrites the stored positions in _ship_list.
			Reset_Field_States();
			
			//Ship 1
			while ( clear )
			{
				// nextInt(2) gives orientation 0 (horizontal) or 1 (vertical); x and y cover every
				// cell. Validate_Ship_Pos rejects spots that leave the grid, so most failures near
				// an edge just use up a try.
				orientation = random.nextInt( 2 );
				x = random.nextInt( _num_cols );
				y = random.nextInt( _num_rows );
				// A success resets counter to 0 and breaks out to the next ship, so each ship
				// starts with a fresh count.
				if( Validate_Ship_Pos(0, x, y, orientation ) == true )
				{
					Insert_Ship( 0, x, y, orientation );
					counter = 0;
				 	break;
				}
				else 
				{
					counter++; 
					// counter is not reset when a layout restarts, so it can enter here already at
					// or above max_tries. The >= test makes a carried-over count end the attempt
					// right away, where a == test would not catch it.
					if ( counter >= max_tries ) clear = false;
				}
		    }
			//Ship 2
			while ( clear )
			{
				orientation = random.nextInt( 2 );
				x = random.nextInt( _num_cols );
				y = random.nextInt( _num_rows );
				if( Validate_Ship_Pos(1, x, y, orientation ) == true )
				{
					Insert_Ship( 1, x, y, orientation );
					counter = 0;
				 	break;
				}
				else 
				{
					counter++; 
					// Ship 0 succeeded just before, so counter starts at 0 here and == max_tries
					// is reached after two misses.
					if ( counter == max_tries ) clear = false;
				}
		    }
			//Ship 3
			while ( clear )
			{
				orientation = random.nextInt( 2 );
				x = random.nextInt( _num_cols );
				y = random.nextInt( _num_rows );
				if( Validate_Ship_Pos(2, x, y, orientation ) == true )
				{
					Insert_Ship( 2, x, y, orientation ) ;
					counter = 0;
				 	break;
				}
				else 
				{
					counter++; 
					if ( counter == max_tries ) clear = false;
				}
		    }
			//Ship 4
			while ( clear )
			{
				orientation = random.nextInt( 2 );
				x = random.nextInt( _num_cols );
				y = random.nextInt( _num_rows );
				if( Validate_Ship_Pos( 3, x, y, orientation ) == true )
				{
					Insert_Ship( 3, x, y, orientation );
					counter = 0;
				 	break;
				}
				else 
				{
					counter++; 
					if ( counter == max_tries ) clear = false;
				}
		    }
			//Ship 5 
			while ( clear )
			{

				orientation = random.nextInt( 2 );
				x = random.nextInt( _num_cols );
				y = random.nextInt( _num_rows );
				if( Validate_Ship_Pos( 4, x, y, orientation ) == true )
				{
					Insert_Ship( 4, x, y, orientation );
					counter = 0;
				 	break;
				}
				else 
				{
					counter++; 
					if ( counter == max_tries ) clear = false;
				}
		    }
			
			
		}while ( clear == false );
						
	}
	
	public int Compute_Clicked_Col( float cx )
	{
		// Floors the offset, so a point just left of the grid gives -1 rather than the 0 that
		// Click's int cast would give.
		int clicked_col = (int) Math.floor( ( cx  - _pos_x ) / _quad._width );
		return clicked_col;
	}
	
	public int Compute_Clicked_Row( float cy )
	{
		// Same mapping as in Click, with cy counted from the top and row 0 at the bottom, but
		// floored.
		int clicked_row = (int) Math.floor( ( 2.0 - ( cy + _pos_y ) ) / _quad._height );
		return clicked_row;
	}
	
	/**
	 * Picks up the ship under the touch. It lifts the ship off the board with Remove_Ship, saves
	 * its position in _old_ship_pos and remembers the touched cell. It returns the ship ID, or -1
	 * when the touch is outside the grid, on a cell with no ship ID 0 to 4, or when the earlier
	 * selection could not be put down.
	 */
	public int Select_Ship( float cx, float cy )
	{
		int ret_val = -1;
		cx = ( cx - _pos_x );
		cy = ( cy + _pos_y );
		int clicked_col = (int) ( cx / _quad._width );
		int clicked_row = (int) ( ( 2.0 - cy ) / _quad._height );
				
		// Should be within grid
		if ( ( clicked_col >= 0 ) && ( clicked_col < _num_cols ) && ( clicked_row >= 0 ) && ( clicked_row < _num_rows ) )
		{
			// Ring markers 99, 77 and 88 are screened out next, so only a real ship can be picked.
			int ID = _grid_array[clicked_col][clicked_row]._ship_ID;
			// Should be a ship
			if ( ( ID != -1 ) && ( ID != 99 ) && ( ID != 77 ) && ( ID != 88 ) )
			{
				// Currently no ship selected?
				if ( _selected_ship_ID == -1 )
				{
					// Removal must come before the position copy and before any move, because
					// Remove_Ship locates the cells from the position stored in _ship_list.
					Remove_Ship( ID );
					_old_ship_pos.Set_Orientation( _ship_list.Return_Ship( ID )._orientation );
					_old_ship_pos.Set_Pos( _ship_list.Return_Ship( ID )._col_pos, _ship_list.Return_Ship( ID )._row_pos );
					_selected_col = clicked_col;
					_selected_row = clicked_row;
					_selected_ship_ID  = ID;
					ret_val = ID;
				}
				else  // Unselect previous ship; select new ship 
				{
					// Places the previously selected ship at its current spot or at its saved one.
					// The point (-100,-100) maps to no grid cell, so it never counts as a second
					// tap and never rotates. Since a ship is selected here, the result is 0, 1 or
					// 2, never -1.
					int previous = Deselect_Ship( -100, -100 );
					if ( previous != -1 )
					{
						Remove_Ship( ID );
						_old_ship_pos.Set_Orientation( _ship_list.Return_Ship( ID )._orientation );
						_old_ship_pos.Set_Pos( _ship_list.Return_Ship( ID )._col_pos, _ship_list.Return_Ship( ID )._row_pos );
						_selected_col = clicked_col;
						_selected_row = clicked_row;
						_selected_ship_ID  = ID;
						ret_val = ID;
					}
				}
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Puts the selected ship back on the board. It returns -1 when nothing is selected, 0 when the
	 * ship fits at its new position, 1 when a rotation did not fit and the ship went back to its
	 * saved spot, and 2 when a move did not fit and it went back.
	 */
	public int Deselect_Ship( float cx, float cy )
	{
		int ret_val = -1;
		
		if ( _selected_ship_ID != -1 )
		{
			cx = ( cx - _pos_x );
			cy = ( cy + _pos_y );
			// The same truncating cell mapping as Select_Ship, so a tap matches _selected_col and
			// _selected_row exactly when it lands on the cell that picked the ship up.
			int clicked_col = (int) ( cx / _quad._width );
			int clicked_row = (int) ( ( 2.0 - cy ) / _quad._height );
			
			// Did we click twice on the selected ship?
			if ( ( clicked_col == _selected_col ) && ( clicked_row == _selected_row ) )
			{
				// Tapping the pick-up cell again turns the ship in _ship_list before the fit
				// check.
				_ship_list.Rotate( _selected_ship_ID );
			}
			
			// (New) position ok?
			if ( Validate_Ship_Pos( _selected_ship_ID, _ship_list.Return_Ship( _selected_ship_ID )._col_pos, _ship_list.Return_Ship( _selected_ship_ID )._row_pos, _ship_list.Return_Ship( _selected_ship_ID )._orientation ) == true )
			{
				// Validates and inserts at the position held in _ship_list, which
				// Move_Rel_Selected_Ship or the rotation may have changed.
				Insert_Ship( _selected_ship_ID, _ship_list.Return_Ship( _selected_ship_ID )._col_pos, _ship_list.Return_Ship( _selected_ship_ID )._row_pos, _ship_list.Return_Ship( _selected_ship_ID )._orientation );
				ret_val = 0;
			}
			else // If position not ok, return ship to its previous position.
			{
				// On rejection the ship goes back to _old_ship_pos, the spot it was lifted from,
				// so the board again holds every ship.
				Insert_Ship( _selected_ship_ID, _old_ship_pos._col_pos, _old_ship_pos._row_pos, _old_ship_pos._orientation );

				// Now either turned around a ship
				if ( ( clicked_col == _selected_col ) && ( clicked_row == _selected_row ) )
				{
					ret_val = 1;
				}
				else
				{
					// or really deselected that ship
					ret_val = 2;
				}

				
			}				
			// In every case that had a selection, the selection is cleared, so a later
			// Deselect_Ship returns -1 until a ship is picked again.
			_pre_selected_ship_ID = _selected_ship_ID;
			_selected_ship_ID = -1;
		}
		return ret_val;
	}
	
	// Marks the fields surrounding each sunken ship as hit
	public void Ship_Borders()
	{
		// Ship Five
		if ( _ship_list.Ship_Sunken( 0 ) == true ) Mark_Ship_Neighbour_Fields_As_Hit( 0 );

		// Ship Four
		if ( _ship_list.Ship_Sunken( 1 ) == true ) Mark_Ship_Neighbour_Fields_As_Hit( 1 );

		// Ship Three1
		if ( _ship_list.Ship_Sunken( 2 ) == true ) Mark_Ship_Neighbour_Fields_As_Hit( 2 );
		
		// Ship Three2
		if ( _ship_list.Ship_Sunken( 3 ) == true ) Mark_Ship_Neighbour_Fields_As_Hit( 3 );

		// Ship Two
		if ( _ship_list.Ship_Sunken( 4 ) == true ) Mark_Ship_Neighbour_Fields_As_Hit( 4 );
	}
	
	// Check for sunken ships an mark them for the renderer
	public void Ships_Sunken()
	{
		// Ship Five
		if ( _ship_list.Ship_Sunken( 0 ) == true ) 
		{
			// For each ship ID 0 to 4 that the list reports as sunk, the ship is made visible and
			// flagged sunken; the flag makes Draw_Fires skip that ship's cells.
			_ship_list.Set_Visibility( 0, true );
			_ship_list._ship_five._sunken = true;
		}

		// Ship Four
		if ( _ship_list.Ship_Sunken( 1 ) == true ) 
		{
			_ship_list.Set_Visibility( 1, true );
			_ship_list._ship_four._sunken = true;
		}

		// Ship Three1
		if ( _ship_list.Ship_Sunken( 2 ) == true ) 
		{
			_ship_list.Set_Visibility( 2, true );
			_ship_list._ship_three1._sunken = true;
		}
		
		// Ship Three2
		if ( _ship_list.Ship_Sunken( 3 ) == true )
		{
			_ship_list.Set_Visibility( 3, true );
			_ship_list._ship_three2._sunken = true;
		}

		// Ship Two
		if ( _ship_list.Ship_Sunken( 4 ) == true ) 
		{
			_ship_list.Set_Visibility( 4, true );
			_ship_list._ship_two._sunken = true;
		}
	}

	// Move selected ship relativ to click
	public void Move_Rel_Selected_Ship( float cx, float cy )
	{
		// Uses the same offset as Select_Ship, so drag cells line up with the pick-up cell.
		cx = ( cx - _pos_x );
		cy = ( cy + _pos_y );
		
		// The guard allows any ID other than -1, 99 and 77; Select_Ship only ever stores IDs 0 to
		// 4.
		if ( ( _selected_ship_ID != -1 ) && ( _selected_ship_ID != 99 ) && ( _selected_ship_ID != 77 ) )
		{
			int clicked_col = (int) ( cx / _quad._width );
			int clicked_row = (int) ( ( 2.0 - cy ) / _quad._height );
		
			// The ship moves by the same number of cells as the touch has moved from the pick-up
			// cell. Example: picked at col 4, row 2 with a saved position of (5,2); a touch at col
			// 6, row 3 sets (7,3). Nothing is validated until Deselect_Ship.
			int rel_col = clicked_col - _selected_col;
			int rel_row = clicked_row - _selected_row;
			
			// what is the new position?
			_ship_list.Set_Pos( _selected_ship_ID, _old_ship_pos._col_pos + rel_col, _old_ship_pos._row_pos + rel_row );
		}
	}
	
	public void Insert_Selected_Ship()
	{
	}
	
	
	/**
	 * Returns false only when neither line through (col, row) has size free cells, where free
	 * means a hit state other than 1 and each line stops at the first hit cell. The literal 10
	 * bounds the upward scans, so the grid must have at least 10 columns and 10 rows.
	 */
	public boolean Ship_Fits( int size, int col, int row )
	{
		boolean fits = true;
		// search for enough space: either horizontal or vertical
		int counter_h = 0;
		// counter_h counts free cells in column col along the rows, and counter_v counts free
		// cells in row row along the columns.
		int counter_v = 0;

		// search horizontally
		for ( int r = row; ( r < 10 ) && ( _grid_array[col][r]._state != 1 ); r++ ) counter_h++;
		// The upward scan and the downward scan both count the start cell. Example: a free start
		// cell with 2 free cells above and 1 below gives 3, then 2, then 2 + 2 = 4.
		counter_h--; // to remove the current row from the counter..
		// If the start cell is itself hit, both scans count 0 and the total is -1, so any positive
		// size fails.
		for ( int r = row; ( r >= 0 ) && ( _grid_array[col][r]._state != 1 ); r-- ) counter_h++;
		
		// search vertically
		for ( int c = col; ( c < 10 ) && ( _grid_array[c][row]._state != 1 ); c++ ) counter_v++;
		// The same single subtraction for the start cell, which both column scans include.
		counter_v--; // to remove the current col from the counter..
		for ( int c = col; ( c >= 0 ) && ( _grid_array[c][row]._state != 1 ); c-- ) counter_v++;
		
		// One direction with room is enough for the ship to fit.
		if ( ( size > counter_h ) && ( size > counter_v ) ) fits = false;
		
		return fits;
	}
}
