/*
 * A mutable holder for a point, a speed and an active flag.
 */
package unnamed;

public class Position {
	public int posX=0,posY=0,speed=0;
	public boolean active=true;
	
	public final int getPosX() {
		return posX;
	}
	public final int getPosY() {
		return posY;
	}
	public final void setSpeed(int s) {
		speed=s;
	}
	public final void setPos(int x, int y) {
		posX=x; posY=y;
	}
	public final void setActive(boolean b1) {
		active=b1;
	}
}
