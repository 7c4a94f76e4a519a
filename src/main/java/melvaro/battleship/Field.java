package melvaro.battleship;

class Field { 
	
	int _ship_ID;
	int _state; // 0 no condition, 1 / 2 shot, 3 shot and hit, 4 ship
	int _texture;
	
	boolean clicked = false;
}
