/**
 * Runs the render loop on its own thread: each pass calls the canvas draw, then sleeps for
 * whatever is left of the returned delay, or not at all if drawing took that long.
 */
public class CTimer extends Thread {
	private CCanvas canvas;

	public CTimer(CCanvas ccanvas) {
		canvas = ccanvas;
	}

	public void run() {
		while(isAlive()) {
			long start = System.currentTimeMillis();
			int delay = canvas.draw();
			long sleep = System.currentTimeMillis() - start;
			sleep = (sleep >= delay) ? 0 : delay - sleep;
			try {
				Thread.sleep(sleep);
			} catch(Exception exception) {}
		}
	}
}
