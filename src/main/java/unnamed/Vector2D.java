/*
 * An integer 2D vector with in-place arithmetic, a dot product and a length from an integer square
 * root.
 */
package unnamed;

public class Vector2D {
	public int x,y;
	
	public Vector2D() {
		x=0;
		y=0;
	}

	public Vector2D(int x1, int y1) {
		x=x1;
		y=y1;
	}
	
	public final void add(Vector2D b1) {
		x+=b1.x;
		y+=b1.y;
	}

	/**
	 * Writes this plus v2 into v1 and leaves this vector unchanged.
	 */
	public final void sum(Vector2D v1, Vector2D v2) {
		v1.x=x+v2.x;
		v1.y=y+v2.y;
	}
	
	public final int dot(Vector2D v) {
		return x*v.x+y*v.y;
	}
	
	public final int length() {
		return sqrt(x*x+y*y);
	}

	// writes the unit vector scaled by 64 (fixed point) into v
	public final void normalizeTo(Vector2D v) {
		int len=length();
		if(len>0)	{
			// For (3,4), len is 5, so v becomes (38,51); a zero vector leaves v unchanged.
			v.x=(x<<6)/len;
			v.y=(y<<6)/len;
		}
	}
	
	public final void scale(int i) {
		x*=i;
		y*=i;
	}
	
	public final void divide(int i) { if(i==0) return;
		x/=i;
		y/=i;
	}
	
	public final void set(int x1, int y1) {
		x=x1; y=y1;
	}

	public final void copyFrom(Vector2D b1) {
		x=b1.x; y=b1.y;
	}
	
	// integer square root by Newton iteration
	private final int sqrt(int uop) {
		int _x1, _x2;

		if (uop < 0) { throw new ArithmeticException(); }
		if (uop == 0) return 0;

		_x1 = uop;
		for (;;) {
			// Newton step that stops once the estimate stops shrinking and returns the floor of
			// the root: for 10 the estimates go 10, 5, 3, 3, giving 3.
			_x2 = (_x1 + uop / _x1) / 2;
			if (_x2 >= _x1) return _x1;
			else _x1 = _x2;
		}
	}
}
