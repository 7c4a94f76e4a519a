package melvaro.battleship;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL renderer and game loop. Each frame it draws the current _game_state, resolves the pending
 * shots (_ps for the player, _es for the opponent), plays the computer's turn, and opens the End and
 * Turn screens. Touches reach the grids and buttons through BattleshipActivity.
 */
public class Game_Renderer implements GLSurfaceView.Renderer {

	//STATE NAMES (the same numbers as in BattleshipActivity)=====
	int GAME_STATE_MAIN_MENU=0,GAME_STATE_FLEET_POS_SINGLE=1,GAME_STATE_GAME_SINGLE=2,GAME_STATE_FLEET_POS_MULTI=3,GAME_STATE_GAME_MULTI=4;
	int GAME_STATE_FLEET_POS_A=5,GAME_STATE_FLEET_POS_B=6,GAME_STATE_GAME_MULTI_SAME=7;
	int GAME_STATE_FLEET_POS_ONLINE=8,GAME_STATE_GAME_ONLINE=9;

	//TEXTURES=====================================
	// 0 board, 1-10 ships, 15 miss, 57 aim row/column and 80 no texture are fixed by Grid, Ship_List and Ship.
	int TEX_BOARD=0,TEX_SHIPS=1,TEX_SEA=11,TEX_NEW_GAME=12,TEX_OPTIONS=13,TEX_HELP=14,TEX_MISS=15,TEX_QUIT=16;
	int TEX_START=17,TEX_RANDOM=18,TEX_RESIZE=19,TEX_CHAT=20,TEX_NEW_MESSAGE=21,TEX_FIRE=22,TEX_SPLASH=26,TEX_EXPLOSION=30;
	int TEX_SUNKEN=34,TEX_CLOUD=44,TEX_DIGITS=45,TEX_AIM=57,TEX_NONE=80,TEX_SEAGULL=81,NUM_TEXTURES=115;
	String[] _texture_files=new String[NUM_TEXTURES];
	int[] _textures=new int[NUM_TEXTURES];

	//LAYOUT (0..2 on each axis from the lower left corner)==
	float BIG_X=0.0f,BIG_Y=0.28f,BIG_H=1.6f,SMALL_X=1.25f,SMALL_Y=1.05f,SMALL_H=0.8f;
	int _width=800,_height=480;

	Context _context;
	BattleshipActivity main_handle;

	//GAME STATE====================================
	int _game_state=GAME_STATE_MAIN_MENU;
	int _battle_state=0; // 0 the player's (A's) turn, 1 the opponent's (B's)
	int _shoot_state=0;  // 1 while a shot waits to be resolved
	boolean _ps,_es;     // a pending shot of the player / of the opponent
	boolean _pause,_end,_enemy_retreat,_block_surrender,_opponent_ready,_waiting_fleet_pos,_key_block,_server;
	boolean _waiting_is_hidden=true,_msg_info_visible,_reset_single,_reset_multi;
	int _size=0,_resize=0; // _size 1 shows the own grid large; _resize asks for the grids to be placed again
	int frame,_hit_counter;
	boolean _swapped; // same device: the grids stand in player B's view
	boolean _waiting_shown;
	Timer _timer=new Timer(),_shoot_timer=new Timer();

	//COMPUTER====================================
	int _hit_col=-1,_hit_row=-1; // first hit on the ship it follows, -1 when none
	boolean _up_ok=true,_down_ok=true,_left_ok=true,_right_ok=true;
	Random _random=new Random();

	//GRIDS=======================================
	Grid _grid,_grid2,_grid_player,_grid_enemy,_grid_fleet_A,_grid_fleet_B;

	//BUTTONS AND ANIMATIONS=======================
	Quad _background,_New_Game_button,_Options_button,_Help_button,_Quit_button;
	Quad _start_button,_random_button,_resize_button,_chat_button,_msg_info,_digit;
	Seagull_Anim seagull1,seagull2,seagull3,seagull4,seagull5;
	Seagull_Anim[] _seagulls;
	Cloud_Anim[] _clouds=new Cloud_Anim[3];
	Anim_Quad _splash_anim,_explosion_anim;
	boolean _splash_on,_explosion_on;
	Grid _anim_grid;
	int _anim_col,_anim_row;

	public Game_Renderer(){
		Arrays.fill(_texture_files,"none.png");
		Set_Files(TEX_BOARD,1,"board.png");
		Set_Files(TEX_SHIPS,10,"ship.png");
		Set_Files(TEX_SEA,1,"sea.png");
		Set_Files(TEX_NEW_GAME,1,"button_new_game.png");
		Set_Files(TEX_OPTIONS,1,"button_options.png");
		Set_Files(TEX_HELP,1,"button_help.png");
		Set_Files(TEX_MISS,1,"miss.png");
		Set_Files(TEX_QUIT,1,"button_quit.png");
		Set_Files(TEX_START,1,"button_start.png");
		Set_Files(TEX_RANDOM,1,"button_random.png");
		Set_Files(TEX_RESIZE,1,"button_resize.png");
		Set_Files(TEX_CHAT,1,"button_chat.png");
		Set_Files(TEX_NEW_MESSAGE,1,"new_message.png");
		Set_Files(TEX_FIRE,4,"fire.png");
		Set_Files(TEX_SPLASH,4,"splash.png");
		Set_Files(TEX_EXPLOSION,4,"explosion.png");
		Set_Files(TEX_SUNKEN,10,"sunken.png");
		Set_Files(TEX_CLOUD,1,"cloud.png");
		for(int i=0;i<10;i++) Set_Files(TEX_DIGITS+i,1,"digit_"+i+".png");
		Set_Files(TEX_AIM,1,"aim.png");
		Set_Files(TEX_SEAGULL,34,"seagull.png");

		_grid=New_Grid(BIG_H);
		_grid2=New_Grid(BIG_H);
		_grid_player=New_Grid(SMALL_H);
		_grid_enemy=New_Grid(BIG_H);
		_grid_fleet_A=New_Grid(SMALL_H);
		_grid_fleet_B=New_Grid(BIG_H);
		_grid.Set_Pos(BIG_X,BIG_Y);
		_grid2.Set_Pos(BIG_X,BIG_Y);
		_grid.Init_Ships_Pos_Random();
		_grid2.Init_Ships_Pos_Random();
		_grid_enemy._ship_list.Set_Visibility_All(false);

		_background=New_Button(0.0f,0.0f,2.0f,2.0f,TEX_SEA);
		_New_Game_button=New_Button(0.6f,1.4f,0.8f,0.3f,TEX_NEW_GAME);
		_Options_button=New_Button(0.6f,1.0f,0.8f,0.3f,TEX_OPTIONS);
		_Help_button=New_Button(0.6f,0.6f,0.8f,0.3f,TEX_HELP);
		_Quit_button=New_Button(0.6f,0.2f,0.8f,0.3f,TEX_QUIT);
		_start_button=New_Button(1.3f,0.7f,0.6f,0.25f,TEX_START);
		_random_button=New_Button(1.3f,0.3f,0.6f,0.25f,TEX_RANDOM);
		_resize_button=New_Button(1.3f,0.3f,0.6f,0.25f,TEX_RESIZE);
		_chat_button=New_Button(1.3f,0.65f,0.6f,0.25f,TEX_CHAT);
		_msg_info=New_Button(1.78f,0.92f,0.12f,0.12f,TEX_NEW_MESSAGE);
		_digit=New_Button(1.3f,0.92f,0.12f,0.12f,TEX_DIGITS);

		seagull1=new Seagull_Anim(0.12f,0.12f,TEX_SEAGULL);
		seagull2=new Seagull_Anim(0.12f,0.12f,TEX_SEAGULL);
		seagull3=new Seagull_Anim(0.1f,0.1f,TEX_SEAGULL);
		seagull4=new Seagull_Anim(0.1f,0.1f,TEX_SEAGULL);
		seagull5=new Seagull_Anim(0.08f,0.08f,TEX_SEAGULL);
		_seagulls=new Seagull_Anim[]{seagull1,seagull2,seagull3,seagull4,seagull5};
		for(int i=0;i<_clouds.length;i++){
			_clouds[i]=new Cloud_Anim(0.5f,0.25f,TEX_CLOUD);
			_clouds[i].Set_All(-0.5f,1.0f+0.3f*i,0.0008f+0.0004f*i,0.0f);
		}
		_splash_anim=new Anim_Quad(new Quad(),4,TEX_SPLASH);
		_explosion_anim=new Anim_Quad(new Quad(),4,TEX_EXPLOSION);
	}

	void Set_Files(int first,int count,String file){
		Arrays.fill(_texture_files,first,first+count,file);
	}

	Grid New_Grid(float size_y){
		Grid grid=new Grid(10,10,size_y,size_y,5);
		grid._ship_list.Init_Sunken_Textures(TEX_SUNKEN);
		grid.Init_Fire_Anim(TEX_FIRE,TEX_FIRE+3);
		return grid;
	}

	Quad New_Button(float x,float y,float width,float height,int texture){
		Quad quad=new Quad();
		quad.Init(width,height);
		quad.Set_Pos(x,y);
		quad._internal_pos=true;
		quad._texture_ID=texture;
		return quad;
	}

	//GL======================================================
	public void onSurfaceCreated(GL10 gl,EGLConfig config){
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glClearColor(0.0f,0.0f,0.0f,1.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glGenTextures(NUM_TEXTURES,_textures,0);
		HashMap<String,Bitmap> bitmaps=new HashMap<String,Bitmap>();
		try{
			for(int i=0;i<NUM_TEXTURES;i++){
				Bitmap bitmap=bitmaps.get(_texture_files[i]);
				if(bitmap==null){
					InputStream is=_context.getAssets().open(_texture_files[i]);
					bitmap=BitmapFactory.decodeStream(is);
					is.close();
					bitmaps.put(_texture_files[i],bitmap);
				}
				gl.glBindTexture(GL10.GL_TEXTURE_2D,_textures[i]);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D,0,bitmap,0);
			}
		}catch(IOException e){
			throw new RuntimeException(e);
		}
		for(Bitmap bitmap:bitmaps.values()) bitmap.recycle();
	}

	public void onSurfaceChanged(GL10 gl,int width,int height){
		gl.glViewport(0,0,width,height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-1.0f,1.0f,-1.0f,1.0f,-1.0f,1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		synchronized(this){
			_width=width;
			_height=height;
			Place_Grids();
		}
	}

	public void onDrawFrame(GL10 gl){
		synchronized(this){
			if(_reset_single||_reset_multi) Reset_Game();
			if(_resize!=0){
				Place_Grids();
				_resize=0;
			}
			frame++;
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			_background.Draw(gl,_textures);

			if(_game_state==GAME_STATE_MAIN_MENU){
				_New_Game_button.Draw(gl,_textures);
				_Options_button.Draw(gl,_textures);
				_Help_button.Draw(gl,_textures);
				_Quit_button.Draw(gl,_textures);
			}
			else if(!Battle()){ //fleet positioning
				Draw_Grid(gl,_game_state==GAME_STATE_FLEET_POS_B?_grid2:_grid);
				_start_button.Draw(gl,_textures);
				_random_button.Draw(gl,_textures);
			}
			else{
				if(!_pause) Play();
				Animate();
				Ambience(gl);
				Draw_Grid(gl,Player_Target());
				Draw_Grid(gl,Enemy_Target());
				if(_explosion_on) _anim_grid.Draw_Texture_On_Field(gl,_anim_col,_anim_row,_explosion_anim._texture_ID+_explosion_anim._curr_frame,_textures);
				if(_splash_on) _anim_grid.Draw_Texture_On_Field2(gl,_anim_col,_anim_row,_splash_anim._texture_ID+_splash_anim._curr_frame,_textures);
				_resize_button.Draw(gl,_textures);
				if(_game_state==GAME_STATE_GAME_ONLINE){
					_chat_button.Draw(gl,_textures);
					if(_msg_info_visible) _msg_info.Draw(gl,_textures);
					int seconds=_shoot_timer.Seconds_Left();
					if(_battle_state==0&&!_waiting_fleet_pos&&!_end&&seconds>=0){
						_digit._texture_ID=TEX_DIGITS+seconds;
						_digit.Draw(gl,_textures);
					}
				}
			}
			Waiting();
		}
	}

	boolean Battle(){
		return _game_state==GAME_STATE_GAME_SINGLE||_game_state==GAME_STATE_GAME_MULTI||_game_state==GAME_STATE_GAME_MULTI_SAME||_game_state==GAME_STATE_GAME_ONLINE;
	}

	// The grid the player (A) fires at, and the one the opponent (B) fires at.
	Grid Player_Target(){
		return _game_state==GAME_STATE_GAME_MULTI_SAME?_grid_fleet_B:_grid_enemy;
	}

	Grid Enemy_Target(){
		return _game_state==GAME_STATE_GAME_MULTI_SAME?_grid_fleet_A:_grid_player;
	}

	void Draw_Grid(GL10 gl,Grid grid){
		grid.Draw(gl,_textures);
		grid.Draw_Field_States(gl,_textures);
		if(grid._visible) grid._ship_list.Draw(gl,_textures,grid._pos_x,grid._pos_y);
		grid.Draw_Fires(gl,_textures);
		grid.Draw_Marked_Col_Row(gl,_textures);
	}

	//LAYOUT==================================================
	/**
	 * The target grid is shown large and the own fleet small beside it, or the other way round
	 * when _size is 1. The placement grids are fitted last outside a battle, because their ship
	 * lists go to the player's grids at Start.
	 */
	void Place_Grids(){
		Place(_grid_enemy,_grid_player);
		if(_swapped) Place(_grid_fleet_A,_grid_fleet_B);
		else Place(_grid_fleet_B,_grid_fleet_A);
		if(!Battle()){
			Fit(_grid,BIG_H);
			Fit(_grid2,BIG_H);
		}
	}

	void Place(Grid target,Grid own){
		Grid big=(_size==0)?target:own;
		Grid small=(_size==0)?own:target;
		Fit(big,BIG_H);
		big.Set_Pos(BIG_X,BIG_Y);
		Fit(small,SMALL_H);
		small.Set_Pos(SMALL_X,SMALL_Y);
	}

	void Fit(Grid grid,float size_y){
		grid.reSize(grid._size_x,size_y);
		grid.Square_Normalization(_width,_height,0);
	}

	// Same device: after a swap the player about to move sees the opponent's grid as the target.
	public void Swap_Grids(){
		_swapped=!_swapped;
		_resize=_size+1;
	}

	public void Hide_Grids(){
		_grid_fleet_A._visible=false;
		_grid_fleet_B._visible=false;
		_grid_fleet_A._ship_list.Set_Visibility_All(false);
		_grid_fleet_B._ship_list.Set_Visibility_All(false);
	}

	// Sunk ships show again; the mover's own fleet is shown by the caller.
	public void Show_Grids(){
		_grid_fleet_A._visible=true;
		_grid_fleet_B._visible=true;
		_grid_fleet_A.Ships_Sunken();
		_grid_fleet_B.Ships_Sunken();
	}

	//GAME====================================================
	void Play(){
		if(_ps){
			_ps=false;
			Resolve(Player_Target(),true);
		}
		if(_es){
			_es=false;
			Resolve(Enemy_Target(),false);
		}
		if(_game_state==GAME_STATE_GAME_SINGLE&&_battle_state==1&&_shoot_state==0&&!_end&&!_explosion_on&&!_splash_on
				&&!main_handle._explosion.isPlaying()&&!main_handle._splash.isPlaying()){
			int[] cell=Computer_Shot();
			_grid_player.Shoot2(cell[0],cell[1],1);
			_shoot_state=1;
			_es=true;
		}
		if(_game_state==GAME_STATE_GAME_ONLINE&&_battle_state==0&&_shoot_state==0&&!_waiting_fleet_pos&&!_end&&_shoot_timer.End()){
			try{
				main_handle._s_wrapper.Send_Turn_Lost();
			}catch(Exception e){
				main_handle._s_wrapper.Free();
			}
			_battle_state=1;
			_shoot_timer.Start(30000);
		}
		if(_enemy_retreat&&!_end) End_Game(2);
	}

	/**
	 * Marks the shot cell, plays the hit or the miss, sinks ships and marks their borders. A miss
	 * passes the turn; a hit lets the same side fire again.
	 */
	void Resolve(Grid grid,boolean by_player){
		int col=grid._shoot_col,row=grid._shoot_row;
		grid.Set_State(col,row,1);
		int ID=grid._grid_array[col][row]._ship_ID;
		boolean hit=ID>=0&&ID<=4;
		Effects(grid,col,row,hit);
		if(hit){
			grid.Ships_Sunken();
			grid.Ship_Borders();
		}
		else _battle_state=by_player?1:0;
		if(_game_state==GAME_STATE_GAME_SINGLE&&!by_player&&hit){
			if(grid._ship_list.Return_Ship(ID)._sunken){
				_hit_col=-1;
				_hit_row=-1;
				_up_ok=_down_ok=_left_ok=_right_ok=true;
			}
			else if(_hit_col==-1){
				_hit_col=col;
				_hit_row=row;
			}
		}
		_shoot_state=0;

		if(grid._ship_list.Fleet_Sunken()){
			if(_game_state==GAME_STATE_GAME_SINGLE) End_Game(by_player?0:1);
			else if(_game_state==GAME_STATE_GAME_MULTI_SAME) End_Game(by_player?4:5);
			else End_Game(by_player?0:3);
		}
		else if(!hit&&_game_state==GAME_STATE_GAME_MULTI_SAME){
			Hide_Grids();
			final int turn=_battle_state;
			main_handle.runOnUiThread(new Runnable(){
				public void run(){
					main_handle.Turn.putExtra("turn",turn);
					main_handle.startActivityForResult(main_handle.Turn,108);
				}
			});
		}
		if(_game_state==GAME_STATE_GAME_MULTI) main_handle._b_wrapper.Send_Ready();
		if(_game_state==GAME_STATE_GAME_ONLINE){
			try{
				main_handle._s_wrapper.Send_Ready();
			}catch(Exception e){
				main_handle._s_wrapper.Free();
			}
			_shoot_timer.Start(30000);
		}
	}

	void Effects(Grid grid,int col,int row,final boolean hit){
		_anim_grid=grid;
		_anim_col=col;
		_anim_row=row;
		if(hit){
			_explosion_anim._curr_frame=0;
			_explosion_on=true;
		}
		else{
			_splash_anim._curr_frame=0;
			_splash_on=true;
		}
		main_handle.runOnUiThread(new Runnable(){
			public void run(){
				if(main_handle._sound==1) (hit?main_handle._explosion:main_handle._splash).start();
				if(hit&&main_handle._vibrations==1) main_handle.vib.vibrate(300);
			}
		});
	}

	void End_Game(final int result){
		_end=true;
		_pause=true;
		// Bluetooth and online: the next game waits for the opponent's new fleet.
		_waiting_fleet_pos=_waiting_fleet_pos||_game_state==GAME_STATE_GAME_MULTI||_game_state==GAME_STATE_GAME_ONLINE;
		main_handle.runOnUiThread(new Runnable(){
			public void run(){
				main_handle.End.putExtra("result",result);
				main_handle.startActivityForResult(main_handle.End,88);
			}
		});
	}

	/**
	 * Easy (difficulty 1) fires at any cell not shot yet. Normal follows a hit along the ship until
	 * it sinks, and otherwise fires only where the smallest ship afloat still fits.
	 */
	int[] Computer_Shot(){
		int[] cell=null;
		if(main_handle._difficulty!=1) cell=Follow_Hit();
		if(cell!=null) return cell;
		int size=_grid_player._ship_list.Smalest_Alive_Size();
		ArrayList<int[]> free=new ArrayList<int[]>(),fitting=new ArrayList<int[]>();
		for(int c=0;c<_grid_player._num_cols;c++)
			for(int r=0;r<_grid_player._num_rows;r++)
				if(_grid_player._grid_array[c][r]._state!=1){
					free.add(new int[]{c,r});
					if(_grid_player.Ship_Fits(size,c,r)) fitting.add(new int[]{c,r});
				}
		ArrayList<int[]> cells=(main_handle._difficulty!=1&&!fitting.isEmpty())?fitting:free;
		return cells.get(_random.nextInt(cells.size()));
	}

	int[] Follow_Hit(){
		if(_hit_col==-1) return null;
		int[] cell;
		if(_up_ok){ if((cell=Next_Cell(0,1))!=null) return cell; _up_ok=false; }
		if(_down_ok){ if((cell=Next_Cell(0,-1))!=null) return cell; _down_ok=false; }
		if(_left_ok){ if((cell=Next_Cell(-1,0))!=null) return cell; _left_ok=false; }
		if(_right_ok){ if((cell=Next_Cell(1,0))!=null) return cell; _right_ok=false; }
		return null;
	}

	// The first cell not shot yet past the hits in this direction; null at a miss or the edge.
	int[] Next_Cell(int dc,int dr){
		int c=_hit_col+dc,r=_hit_row+dr;
		while(c>=0&&c<_grid_player._num_cols&&r>=0&&r<_grid_player._num_rows){
			Field field=_grid_player._grid_array[c][r];
			if(field._state!=1) return new int[]{c,r};
			if(field._ship_ID<0||field._ship_ID>4) return null;
			c+=dc;
			r+=dr;
		}
		return null;
	}

	void Animate(){
		if(frame%4!=0) return;
		if(_explosion_on){
			_explosion_anim.Animate();
			_explosion_on=_explosion_anim._curr_frame!=0;
		}
		if(_splash_on){
			_splash_anim.Animate();
			_splash_on=_splash_anim._curr_frame!=0;
		}
		if(frame%8==0){
			Player_Target().Animate_Fire();
			Enemy_Target().Animate_Fire();
		}
	}

	// Clouds and, once the battle has gone on for a while, seagulls, as the options say.
	void Ambience(GL10 gl){
		if(main_handle._clouds==1)
			for(Cloud_Anim cloud:_clouds){
				cloud.Start(400);
				cloud.Move();
				cloud.Reset_If();
				if(cloud._activated) cloud.Draw(gl,_textures);
			}
		if(main_handle._gulls==1&&_timer.End())
			for(Seagull_Anim gull:_seagulls){
				boolean flying=gull._activated;
				gull.Start(600);
				if(!flying&&gull._activated) Play_Sound(main_handle._seagull);
				gull.Move();
				gull.Animate();
				gull.Reset_If();
				if(gull._activated) gull.Draw(gl,_textures);
			}
	}

	void Play_Sound(final android.media.MediaPlayer player){
		main_handle.runOnUiThread(new Runnable(){
			public void run(){
				if(!player.isPlaying()) player.start();
			}
		});
	}

	/**
	 * A new game starts clean. The enemy grid keeps its cells, because a Bluetooth or online
	 * opponent may have sent the next fleet already; the player's grids are copied at Start.
	 */
	void Reset_Game(){
		boolean multi=_reset_multi;
		_reset_single=false;
		_reset_multi=false;
		if(multi&&!_end) _waiting_fleet_pos=true;
		_end=false;
		_pause=false;
		_ps=false;
		_es=false;
		_shoot_state=0;
		_battle_state=0;
		_hit_counter=0;
		_enemy_retreat=false;
		_msg_info_visible=false;
		_swapped=false;
		_size=0;
		_hit_col=-1;
		_hit_row=-1;
		_up_ok=_down_ok=_left_ok=_right_ok=true;
		_splash_on=false;
		_explosion_on=false;
		for(Grid grid:new Grid[]{_grid,_grid2,_grid_player,_grid_enemy,_grid_fleet_A,_grid_fleet_B}){
			grid._visible=true;
			grid._marked=false;
		}
		_grid_player.Reset_Field_States();
		_grid_fleet_A.Reset_Field_States();
		_grid_fleet_B.Reset_Field_States();
		_grid_enemy._ship_list.Reset_Ship_States();
		_grid_enemy._ship_list.Set_Visibility_All(false);
		for(Grid grid:new Grid[]{_grid,_grid2}){
			grid.Init_Ships_Pos_Random();
			grid._ship_list.Reset_Ship_States();
			grid._ship_list.Set_Visibility_All(true);
		}
		Place_Grids();
		main_handle.runOnUiThread(new Runnable(){
			public void run(){
				main_handle.Reset();
				main_handle._ambient.stop();
			}
		});
	}

	// The "waiting" text and progress bar show while a Bluetooth or online opponent's fleet is awaited.
	// _waiting_shown is the renderer's own: connecting to the server uses the same views.
	void Waiting(){
		final boolean waiting=(_game_state==GAME_STATE_GAME_MULTI||_game_state==GAME_STATE_GAME_ONLINE)&&_waiting_fleet_pos&&!_end;
		if(waiting==_waiting_shown) return;
		_waiting_shown=waiting;
		main_handle.runOnUiThread(new Runnable(){
			public void run(){
				int visibility=waiting?View.VISIBLE:View.GONE;
				main_handle._pb.setVisibility(visibility);
				main_handle._waiting.setVisibility(visibility);
				main_handle._waiting.bringToFront();
				main_handle._pb.bringToFront();
			}
		});
	}

	//ADS=====================================================
	public void showAd(){
		Ad_Visibility(View.VISIBLE);
	}

	public void hideAd(){
		Ad_Visibility(View.GONE);
	}

	void Ad_Visibility(final int visibility){
		main_handle.runOnUiThread(new Runnable(){
			public void run(){
				main_handle._ad_bar.setVisibility(visibility);
			}
		});
	}
}
