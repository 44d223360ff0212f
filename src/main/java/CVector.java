/**
 * Integer 2D vector helpers that keep a velocity (vx, vy) and its direction as cos and sin scaled
 * by p = 1000, so fractions survive integer math. setDir fills both from a raw vector; getVX,
 * getVY and setAbs then scale that stored direction by a length, so setDir must run first for them
 * to give nonzero results. Static helpers supply dot and cross products, squared and plain
 * distances, and a Newton integer square root that the others use for lengths.
 */
public class CVector {
	public int cos;
	
	public static final int p = 1000;
	public int sin;
	public int vx;
	public int vy;

	public CVector()
	{
		vx = 0;
		vy = 0;
		cos = 0;
		sin = 0;
	}
	
	public static int abs(int i, int j)
	{
		return CVector.sqrt( CVector.sMul(i, j, i, j) );
	}

	public int abs()
	{
		return CVector.sqrt( CVector.sMul(vx, vy, vx, vy) );
	}
	
	public int cosAngle(int dx, int dy)
	{
		int l = CVector.sqrt( CVector.sMul(vx, vy, vx, vy) );
		int j = CVector.sqrt( CVector.sMul(dx, dy, dx, dy) );
		if(l == 0 || j == 0)
				return p;
		int dest = CVector.sMul(dx, dy, vx, vy);
		// Cosine scaled by p: v=(3,0), d=(0,4) gives dot 0, so 0; parallel vectors give p.
		return dest * p / (l * j);
	}
	
	public static int dist(int x1, int y1, int x2, int y2)
	{
		x1 -= x2;
		y1 -= y2;
		return CVector.sqrt( CVector.sMul(x1, y1, x1, y1) );
	}
	
	public static int dist2(int x1, int y1, int x2, int y2)
	{
		x1 -= x2;
		y1 -= y2;
		return CVector.sMul(x1, y1, x1, y1);
	}
	
	public int getVX(int length)
	{
		return cos * length / p;
	}
	
	public int getVY(int length)
	{
		return sin * length / p;
	}
		
	// Root of a*x^2 + b*x + c = 0: (-b + sqrt(b^2 - 4ac)) / 2a if it lies in [len1, len], else the other root
	public static int quadric(int a, int b, int c, int len, int len1)
	{
		int disc = b * b - 4 * a * c;
		if (disc < 0)
			return 0;
		int dest = (-b + CVector.sqrt(disc)) / (2 * a);
		if (!(dest >= len1 && dest <= len))
			dest = (-b - CVector.sqrt(disc)) / (2 * a);
		return dest;
	}
		
	public static int sMul(int x1, int y1, int x2, int y2)
	{
		return x1 * x2 + y1 * y2;
	}

	public void setAbs(int len)
	{
		if (len < 0)
		{
			// Allow stop players
			vx = cos = 0;
			vy = sin = 0;
		}
		vx = cos * len / p;
		vy = sin * len / p;
	}
	
	public void setDir(int vx, int vy, int maxLen)
	{
		this.vx = vx;
		this.vy = vy;
		int d = CVector.sqrt( CVector.sMul(this.vx, this.vy, this.vx, this.vy) );
		if (d == 0)
		{
			sin = 0;
			cos = 0;
		}
		else
		{
			sin = this.vy * p / d;
			cos = this.vx * p / d;
			if (d > maxLen)
			{
				// d becomes a shrink factor scaled by p: (30,40) with maxLen 10 gives d=50, factor
				// 200, so vx=6, vy=8, while cos=600 and sin=800 remain.
				d = maxLen * p / d;
				this.vx = this.vx * d / p;
				this.vy = this.vy * d / p;
			}
		}
	}
	
	// Integer square root by Newton's iteration
	public static int sqrt(long n)
	{
		long result = n;
		long prev = n;
		if (n <= 0) return 0;
		        
		while (true) {
		                long sum = n / result + result;
		                result = (sum >> 1) + (sum & 0x01);
		                if (prev <= result) break;
		                prev = result;
		        }
		
		// Newton can stop one too high; n=12 ends with prev=4, and 12/4==3 with no remainder, so
		// it returns 3.
		if(n/prev == prev - 1 && n%prev == 0) prev--;
		return (int)prev;
	}
			
	public static int vMul(int x1, int y1, int x2, int y2)
	{
		return (x1 * y2) - (x2 * y1);
	}
}
