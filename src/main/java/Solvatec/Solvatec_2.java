/*
 * A MIDlet that creates the game canvas and runs it on its own thread; startApp raises the
 * canvas's running flag and shows it, while destroyApp lowers the flag and saves before exiting.
 */
package Solvatec;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BeachVolleyCanvas;

public class Solvatec_2 extends MIDlet { 
	public Display display;
	public BeachVolleyCanvas canvas;
	
	public Solvatec_2() {
		display = Display.getDisplay(this);
		canvas = new BeachVolleyCanvas(display, this);
		new Thread(canvas).start();
	}
	
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) { 
		canvas.running = false; 
		canvas.saveGame();
		display.setCurrent(null);
 		this.notifyDestroyed();
	}
	
	public void startApp() {
		canvas.running = true;
		display.setCurrent(canvas);
	}
	
	public void showCanvas() {
		display.setCurrent(canvas);
	}
	
	public static void main(String[] args) {
		// Launches MicroEmulator with a handset descriptor, passing this MIDlet's class name.
		org.microemu.app.Main.main(new String[] { "--device", "handset/device.xml", Solvatec_2.class.getName() });
	}
}
