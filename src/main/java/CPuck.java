/*
 * Simulates the puck on a 3000 by 6000 rink with rounded corners of radius 800. Each tact call
 * slows the speed by 2, moves the position by the velocity, lets the last toucher expire, then
 * resolves collisions in bounce: corner arcs first, then the outer walls, then segments 2 to 11 of
 * CGame.line. setSpeed releases the puck from its holder, and isCaught and stopped answer
 * questions about speed and holder. Positions also go into 200-slot replay buffers that
 * setReplayValues plays back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CPuck {
	private CVector speed;
	public int capturecnt;
	private Image image;
	private CPlayer lastUser;
	/**
	 * Tact count since lastUser was set; once it passes 5, lastUser is cleared.
	 */
	private byte lastUserTicks = 0;
	private int remainingDist;
	private short[] replayX;
	private short[] replayY;
	public CPlayer user;
	public boolean visible;
	public int x;
	public int y;

	public CPuck() {
		lastUser = null;
		visible = true;
		replayX = new short[200];
		replayY = new short[200];
		user = null;
		image = null;
		x = 0;
		y = 0;
		speed = null;
		remainingDist = 0;
		capturecnt = 0;
		speed = new CVector();

		try {
			image = Image.createImage("/img/washer.png");
		} catch(Exception e) {
			System.err.println("CPuck.CPuck(): " + e.toString());
		}
	}

	/**
	 * True when the given player differs from lastUser, which includes any player while lastUser
	 * is null.
	 */
	public boolean checkLastUser(CPlayer player) {
		return player != lastUser;
	}

	// Bounding-box test of the last movement step against a segment
	private boolean isNearSegment(int x1, int y1, int x2, int y2) {
		int vx = speed.vx;
		int vy = speed.vy;

		int maxX;
		int minX;
		// True when vx is positive; the box spans the previous position x - vx to the current x,
		// so x = 100 with vx = 30 gives 70..100.
		if(x > x - vx) {
			maxX = x;
			minX = x - vx;
		} else {
			minX = x;
			maxX = x - vx;
		}

		int maxY;
		int minY;
		if(y > y - vy) {
			maxY = y;
			minY = y - vy;
		} else {
			minY = y;
			maxY = y - vy;
		}

		// Assumes x1 <= x2 and y1 <= y2, because only the segment's low and high ends are
		// compared.
		if(minX > x2) {
			return false;
		}
		if(maxX < x1) {
			return false;
		}
		if(minY > y2) {
			return false;
		}
		if(maxY < y1) {
			return false;
		}
		return true;
	}

	private void bounce() {
		// The step length is the budget for corner reflections; each reflection spends part of it,
		// so the loop stops when nothing bounced or nothing remains.
		remainingDist = speed.abs();

		int width = 3000;
		int height = 6000;
		int cornerRadius = 800;

		boolean changed = true;
		while(changed && remainingDist > 0) {
			changed = false;
			if(x <= cornerRadius) {
				if(y <= cornerRadius) {
					changed = bounceOffCircle(cornerRadius, cornerRadius, cornerRadius, 10, 0);
				} else if(y >= height - cornerRadius) {
					changed = bounceOffCircle(cornerRadius, cornerRadius, height - cornerRadius, 10, 1);
				}
			} else if(x >= width - cornerRadius) {
				if(y <= cornerRadius) {
					changed = bounceOffCircle(cornerRadius, width - cornerRadius, cornerRadius, 10, 3);
				} else if(y >= height - cornerRadius) {
					changed = bounceOffCircle(cornerRadius, width - cornerRadius, height - cornerRadius, 10, 2);
				}
			}
		}

		if(y <= 0) {
			bounceOffLine(0, 0, width, 0, true);
		}
		if(y >= height) {
			bounceOffLine(0, height, width, height, true);
		}
		if(x <= 0) {
			bounceOffLine(0, 0, 0, height, true);
		}
		if(x >= width) {
			bounceOffLine(width, 0, width, height, true);
		}

		// CGame.line packs four ints per segment, so indices 2 to 11 read entries 8 through 47.
		for(byte i = 2; i < 12; i++) {
			int x1 = CGame.line[i << 2];
			int y1 = CGame.line[(i << 2) + 1];
			int x2 = CGame.line[(i << 2) + 2];
			int y2 = CGame.line[(i << 2) + 3];
			if(isNearSegment(x1, y1, x2, y2)) {
				bounceOffLine(x1, y1, x2, y2, true);
			}
		}
	}

	public void draw(int screenX, int screenY, Graphics graphics) {
		if(visible) {
			graphics.drawImage(image, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private boolean bounceOffCircle(int radius, int cx, int cy, int iterations, int side) {
		int scale = 1000;
		int vx = speed.vx;
		int vy = speed.vy;

		int dx = x - cx;
		int dy = y - cy;
		// A puck inside the corner circle is still on the playable side of the arc, so there is
		// nothing to do.
		if(radius * radius > dx * dx + dy * dy) {
			return false;
		}

		// Bisect the last step to find where it crossed the circle
		int ax = dx - vx;
		// The previous position (inside) and the current one (outside) bracket the crossing, and
		// ten halvings narrow it down.
		int ay = dy - vy;
		int mx = ax + dx >> 1;
		int my = ay + dy >> 1;

		for(int i = 0; i < iterations; i++) {
			if(radius * radius > mx * mx + my * my) {
				ax = mx;
				ay = my;
			} else {
				dx = mx;
				dy = my;
			}
			mx = ax + dx >> 1;
			my = ay + dy >> 1;
		}

		int backoff = 5;
		int startX = mx;
		int startY = my;
		// Pulls the hit point inward by 5, 10, ... units until it lies strictly inside; with
		// radius 800 the first factor is 795 * 1000 / 800 = 993.
		while(mx * mx + my * my >= radius * radius) {
			int f = (radius - backoff) * scale / radius;
			mx = startX * f / scale;
			my = startY * f / scale;
			backoff += 5;
		}

		// (-my, mx) is perpendicular to the radius, so it is the tangent at the hit point.
		int nx = -my;
		int ny = mx;

		// Reflect the velocity about the tangent at the hit point
		int len1 = CVector.sqrt(vx * vx + vy * vy);
		int len2 = CVector.sqrt(nx * nx + ny * ny);
		// dot is the cosine of the angle between velocity and tangent times 1000; c2 and s2 are
		// the cosine and sine of twice that angle times 10^6, and rotating by them mirrors the
		// velocity about the tangent.
		int dot = (nx * vx + ny * vy) * scale / (len1 * len2);
		long c2 = 2 * dot * dot - scale * scale;
		long s2 = (long)(2 * dot) * ((vx * ny - vy * nx) * scale / (len1 * len2));

		setSpeed((int)((vx * c2 - vy * s2) / (scale * scale)), (int)((vx * s2 + vy * c2) / (scale * scale)), -1, lastUser);

		int hitX = mx + cx;
		int hitY = my + cy;
		int dxHit = hitX - x;
		int dyHit = hitY - y;
		int dist = CVector.sqrt(dxHit * dxHit + dyHit * dyHit);
		remainingDist -= dist;

		// Moves the unspent part of the step from the hit point along the new direction, then
		// clamps the result back inside the circle as above.
		if(remainingDist > 0) {
			x = hitX + speed.cos * remainingDist / scale;
			y = hitY + speed.sin * remainingDist / scale;
		} else {
			remainingDist = 0;
		}

		int rx = x - cx;
		int ry = y - cy;
		int k = 5;
		while(rx * rx + ry * ry >= radius * radius) {
			int f2 = (radius - k) * scale / radius;
			rx = rx * f2 / scale;
			ry = ry * f2 / scale;
			k += 5;
		}

		x = rx + cx;
		y = ry + cy;
		return true;
	}

	public void recordReplayValues(short index, boolean shift) {
		if(shift) {
			// Shift mode slides the window down one slot and writes the newest sample at
			// replayTacts - 1.
			int last = CGame.replayTacts - 1;
			for(int i = 0; i < last; i++) {
				replayX[i] = replayX[i + 1];
				replayY[i] = replayY[i + 1];
			}
			replayX[last] = (short)x;
			replayY[last] = (short)y;
		} else {
			replayX[index] = (short)x;
			replayY[index] = (short)y;
		}
	}

	public byte getUserType() {
		if(user == null) {
			// -1 means no player holds the puck.
			return -1;
		}
		return user.type;
	}

	public void goal() {
		speed.setAbs(5);
	}

	private boolean between(int value, int a, int b) {
		if(a > b) {
			int t = a;
			a = b;
			b = t;
		}
		// Inclusive and order-independent: between(5, 10, 0) is true.
		return value >= a && value <= b;
	}

	public boolean isCaught(int margin) {
		int abs = speed.abs();
		// For margin 5 the cutoff is 20: a speed above 160 escapes, 121..160 bounces off with vy
		// reversed and quartered, and 120 or less is caught.
		int extra = margin * 4;
		if(abs > 140 + extra) {
			return false;
		}
		if(abs > 100 + extra) {
			int vx = speed.vx;
			int newVy = -(speed.vy >> 2);
			speed.setDir(vx, newVy, 1000);
			return false;
		}
		return true;
	}

	private boolean inGoalArea() {
		int centerX = 1500;
		int halfWidth = 225;
		// True only strictly inside x 1276..1724 and y in one of the two bands near the rink ends.
		if(x > centerX - halfWidth && x < centerX + halfWidth) {
			if(y > 280 && y < 400) {
				return true;
			}
			if(y > 5600 && y < 5720) {
				return true;
			}
		}
		return false;
	}

	private boolean bounceOffLine(int x1, int y1, int x2, int y2, boolean reflect) {
		int scale = 1000;
		int vx = speed.vx;
		int vy = speed.vy;
		long ix = 0L;
		long iy = 0L;

		// Intersects the puck's line of motion, with slope a = vy/vx times 1000, with the
		// segment's line, with slope b. Vertical motion and vertical segments use x directly, and
		// parallel lines give no hit.
		if(speed.vx == 0) {
			if(x2 - x1 == 0) {
				return false;
			}
			long b = (y2 - y1) * scale / (x2 - x1);
			ix = x;
			iy = (b * ix + scale * y1 - b * x1) / scale;
		} else if(x2 - x1 == 0) {
			long a = vy * scale / vx;
			ix = x1;
			iy = (a * ix + scale * y - a * x) / scale;
		} else {
			long a = vy * scale / vx;
			long b = (y2 - y1) * scale / (x2 - x1);
			if(a == b) {
				return false;
			}
			ix = (((y1 - y) * scale + a * x - b * x1) / (a - b));
			iy = (a * ix + y * scale - a * x) / scale;
		}

		// Only vertical or horizontal segments bounce. The position is mirrored across the
		// crossing, and the velocity component is reversed and quartered; at x = -30 against wall
		// x = 0, x becomes 30 and vx = 40 becomes -10.
		if(x1 == x2 && between((int)iy, y1, y2)) {
			if(reflect) {
				int newVx = -(vx >> 2);
				x = (int)(ix << 1) - x;
				setSpeed(newVx, vy, -1, lastUser);
				// A puck left exactly on the wall is nudged one unit off it.
				if(x == x1) {
					x += newVx > 0 ? 1 : -1;
				}
			}
			return true;
		}

		if(y1 == y2 && between((int)ix, x1, x2)) {
			if(reflect) {
				int newVy = -(vy >> 2);
				y = (int)(iy << 1) - y;
				setSpeed(vx, newVy, -1, lastUser);
				if(y == y1) {
					y += newVy > 0 ? 1 : -1;
				}
			}
			return true;
		}

		return false;
	}

	public void release() {
		// Nulls the buffers and speed, so no other method may be called afterwards.
		replayX = null;
		replayY = null;
		image = null;
		speed = null;
	}

	public void setReplayValues(int index) {
		x = replayX[index];
		y = replayY[index];
	}

	public void setSpeed(int vx, int vy, int abs, CPlayer player) {
		speed.setDir(vx, vy, 1000);
		// abs = -1 keeps the magnitude given by vx and vy.
		if(abs != -1) {
			speed.setAbs(abs);
		}
		// The puck becomes free, and player counts as the last toucher with a fresh tick count.
		user = null;
		lastUser = player;
		lastUserTicks = 0;
	}

	public boolean stopped() {
		if(user != null) {
			// A puck held by a type 2 player counts as stopped; a free puck counts as stopped only
			// at zero speed.
			if(user.type == 2) {
				return true;
			}
		} else if(speed.abs() == 0) {
			return true;
		}
		return false;
	}

	public boolean tact() {
		// Friction: a speed of 50 becomes 48.
		speed.setAbs(speed.abs() - 2);

		x += speed.vx;
		y += speed.vy;

		if(lastUser != null) {
			lastUserTicks++;
			int dist = CVector.dist(x, y, lastUser.x, lastUser.y);
			// The last toucher is forgotten once the puck is more than 160 units from them or more
			// than 5 tacts have passed.
			if(dist > 160 || lastUserTicks > 5) {
				lastUser = null;
			}
		}

		bounce();

		if(user != null) {
			return false;
		}

		// Only a free puck inside a goal area reports true.
		return inGoalArea();
	}
}
