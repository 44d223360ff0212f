public class CTimer extends Thread {
	private CCanvas canvas;

	public CTimer(CCanvas ccanvas) {
		canvas = null;
		canvas = ccanvas;
	}

	public void run() {
		while(isAlive()) {
			long nanos1 = System.currentTimeMillis();
			int delay = canvas.draw();
			long sleep = System.currentTimeMillis() - nanos1;
			sleep = (sleep >= delay) ? 0 : delay - sleep;
			try {
				Thread.sleep(sleep);
			} catch(Exception exception) {}
		}
	}
}
