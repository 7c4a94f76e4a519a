/*
 * Declares an empty public class with no members.
 */
package melvaro.battleship;

public class battleship_lib 
{

}
