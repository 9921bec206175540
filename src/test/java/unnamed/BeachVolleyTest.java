/*
 * Runs the volley game headless in MicroEmulator and checks its canvas by driving it directly: key
 * codes go in through keyPressed and keyReleased, and the tests read the canvas's fields.
 * startEmulator boots the MIDlet once per JVM, records what it showed first, then stops its loop,
 * so it must run before fresh, which needs midlet.display. fresh and newMatch build canvases with
 * no saved game. step advances one tick at a time until a rally ends, and the caller then settles
 * the point with scorePoint.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Solvatec.Solvatec_2;

/**
 * The game as MicroEmulator runs it. The MIDlet's own loop is stopped once its start is seen;
 * the tests then step new canvases themselves, as a restart makes them.
 */
public class BeachVolleyTest {
	/**
	 * Null until the first startEmulator call; QuitTest calls startEmulator too, and reuses this
	 * instance within the same JVM.
	 */
	static Solvatec_2 midlet;
	static BeachVolleyCanvas started;
	static Displayable startCurrent;
	static int startMenu;

	static synchronized Solvatec_2 startEmulator() throws Exception {
		if(midlet == null) {
			// The record store is held in memory.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device", "handset/device.xml", "Solvatec.Solvatec_2" });
			midlet = (Solvatec_2) MIDletBridge.getCurrentMIDlet();
			started = midlet.canvas;
			// Polls every 10 ms, at most 100 times (about a second), for the canvas to become
			// current; on timeout it goes on, and startShowsSplashThenMenu then fails its
			// assertSame.
			for(int i = 0; i < 100 && midlet.display.getCurrent() != started; i++)
				Thread.sleep(10);
			// Both values are taken before the loop is stopped, so the first test sees the state
			// at start rather than one it stepped itself.
			startCurrent = midlet.display.getCurrent();
			startMenu = started.menu;
			started.running = false;
			Thread.sleep(100);
		}
		return midlet;
	}

	@BeforeClass
	public static void start() throws Exception {
		startEmulator();
	}

	/** A new canvas with no saved game, as the MIDlet starts on a new phone. */
	static BeachVolleyCanvas fresh() throws Exception {
		try {
			// Throws when no store exists; swallowing it gives the same empty state either way.
			RecordStore.deleteRecordStore("p2p_solvatec");
		} catch(Exception e) { }
		BeachVolleyCanvas c = new BeachVolleyCanvas(midlet.display, midlet);
		// Seed 7 makes every draw made after construction repeat from run to run.
		c.r = new Random(7);
		midlet.canvas = c;
		return c;
	}

	static BeachVolleyCanvas newMatch() throws Exception {
		BeachVolleyCanvas c = fresh();
		c.keyPressed(-21);
		c.keyPressed(-22);
		return c;
	}

	/** One tick of the match loop; true when the rally is over and the point waits for scorePoint. */
	static boolean step(BeachVolleyCanvas c) {
		c.updateFrame();
		c.updateAi();
		// The rally result is left standing: pointOver is not reset and move input is skipped, so
		// the caller must call scorePoint before stepping again.
		if(c.pointOver == 1)
			return true;
		c.applyMoveInput();
		return false;
	}

	@Test
	public void startShowsSplashThenMenu() {
		assertSame(started, startCurrent);
		assertEquals(8, startMenu);
		// This changes the shared started canvas, which no other test uses.
		started.keyPressed(-21);
		assertEquals(3, started.menu);
		assertEquals(4, started.m.count);
		assertEquals("New Game", started.m.labels[0]);
	}

	@Test
	public void menuSelectionStopsAtEitherEnd() throws Exception {
		BeachVolleyCanvas c = fresh();
		c.keyPressed(-21);
		c.keyPressed(-10);
		assertEquals(0, c.m.selected);
		for(int i = 0; i < 5; i++)
			c.keyPressed(-11);
		assertEquals(3, c.m.selected);
		// 50 and 56 are Canvas.KEY_NUM2 and KEY_NUM8, which move the selection up and down like
		// the codes above; five presses down stop at 3, the last of 4 items.
		c.keyPressed(50);
		assertEquals(2, c.m.selected);
		c.keyPressed(56);
		c.keyPressed(56);
		assertEquals(3, c.m.selected);
	}

	@Test
	public void newGameStartsAtNilWithPlayerServing() throws Exception {
		BeachVolleyCanvas c = newMatch();
		assertEquals(0, c.menu);
		assertEquals(1, c.mainMenuLevel);
		assertArrayEquals(new int[] { 0, 0 }, c.score);
		assertEquals(0, c.serveSide);
		assertEquals(0, c.gameState);
		// Ball coordinates carry 6 fraction bits, so 6400 shifts to 100 and is compared in whole
		// units with netX.
		assertTrue(c.ball.x >> 6 < c.netX);
	}

	@Test
	public void playerMovesJumpsAndServes() throws Exception {
		BeachVolleyCanvas c = newMatch();
		int right = c.getKeyCode(Canvas.RIGHT), left = c.getKeyCode(Canvas.LEFT);
		c.keyPressed(right);
		for(int i = 0; i < 20; i++)
			step(c);
		assertEquals(12, c.j1_column);
		c.keyReleased(right);
		c.keyPressed(left);
		for(int i = 0; i < 20; i++)
			step(c);
		assertEquals(0, c.j1_column);
		c.keyReleased(left);
		c.keyPressed(-10);
		step(c);
		assertTrue(c.j1_h > 0);
		for(int i = 0; i < 20 && c.gameState == 0; i++)
			step(c);
		assertEquals(1, c.gameState);
		assertEquals(1, c.tapCount);
		int i = 0;
		while(!step(c))
			assertTrue(++i < 3000);
		assertTrue(c.tapCount < 4);
		// The ball's bottom edge, with half-height ball_hw scaled by 64, lies within 640 (10 whole
		// units) of maxY.
		assertTrue(c.ball.y + (c.ball_hw << 6) > c.maxY - 640);
		// matchState has to be read before scorePoint: when it is 0, side 1 gets the point and the
		// serve.
		int landed = c.matchState;
		c.scorePoint();
		assertArrayEquals(landed == 0 ? new int[] { 0, 1 } : new int[] { 1, 0 }, c.score);
		assertEquals(landed == 0 ? 1 : 0, c.serveSide);
		assertEquals(0, c.gameState);
	}

	@Test
	public void computerWalksJumpsAndServesAtEachLevel() throws Exception {
		for(int level = 0; level < 3; level++) {
			BeachVolleyCanvas c = newMatch();
			c.level = level;
			// the serve's own side takes the ball: the serve passes to the computer
			c.scorePoint();
			assertEquals(1, c.serveSide);
			boolean walked = false, jumped = false;
			// Stops at the computer's first touch or after 300 ticks; j2_column starts at 3, so
			// any other column counts as walking.
			for(int i = 0; i < 300 && c.tapCount == 0; i++) {
				step(c);
				walked |= c.j2_column != 3;
				jumped |= c.j2_h > 0;
			}
			assertTrue("level " + level, walked && jumped);
			assertEquals("level " + level, 1, c.tapCount);
			assertEquals(1, c.gameState);
		}
	}

	@Test
	public void sixthPointWinsOrLoses() throws Exception {
		BeachVolleyCanvas c = newMatch();
		// Setting side 0 to 5 points and matchState to 1 makes scorePoint award the sixth point,
		// which leads to menu 6; the mirrored case leads to menu 7.
		c.score[0] = 5;
		c.matchState = 1;
		c.scorePoint();
		assertEquals(6, c.menu);
		c.keyPressed(-21);
		assertEquals(0, c.menu);
		assertArrayEquals(new int[] { 0, 0 }, c.score);
		c.score[1] = 5;
		c.matchState = 0;
		c.scorePoint();
		assertEquals(7, c.menu);
		c.keyPressed(-20);
		assertEquals(3, c.menu);
		assertEquals(4, c.m.count);
	}

	@Test
	public void pauseAndContinue() throws Exception {
		BeachVolleyCanvas c = newMatch();
		c.keyPressed(-21);
		assertEquals(3, c.menu);
		assertEquals("Continue", c.m.labels[c.m.selected]);
		c.keyPressed(-22);
		assertEquals(2, c.menu);
		c.keyPressed(-21);
		assertEquals(0, c.menu);
		// Hiding the canvas during play opens the pause menu 2; from menu 3 it stays on 3.
		c.hideNotify();
		assertEquals(2, c.menu);
		c.keyPressed(-20);
		c.hideNotify();
		assertEquals(3, c.menu);
	}

	@Test
	public void levelCyclesSavesAndDropsMatch() throws Exception {
		BeachVolleyCanvas c = fresh();
		c.keyPressed(-21);
		c.keyPressed(-11);
		c.keyPressed(-22);
		assertEquals("Level: Standard", c.m.labels[1]);
		// A canvas built afterwards already reads level 1, so choosing a level writes it to the
		// store at once.
		assertEquals(1, new BeachVolleyCanvas(midlet.display, midlet).level);
		c.keyPressed(-22);
		c.keyPressed(-22);
		assertEquals(0, c.level);
		c.startMatch(0);
		c.keyPressed(-21);
		// During a match the menu has a fifth item; changing the level there ends the match, back
		// to 4 items with mainMenuLevel 0.
		assertEquals(5, c.m.count);
		c.keyPressed(-11);
		c.keyPressed(-11);
		c.keyPressed(-22);
		assertEquals(1, c.level);
		assertEquals(0, c.mainMenuLevel);
		assertEquals(4, c.m.count);
		assertEquals(3, c.menu);
	}

	@Test
	public void instructionsPageToControlsThenAbout() throws Exception {
		BeachVolleyCanvas c = fresh();
		c.keyPressed(-21);
		c.keyPressed(-11);
		c.keyPressed(-11);
		c.keyPressed(-22);
		assertEquals(5, c.menu);
		Image screen = Image.createImage(c.width, c.height);
		c.paint(screen.getGraphics());
		// helpNextPos is only set once paint has laid out a page, so each key press is followed by
		// a paint; the loop gives up after 10 pages.
		assertTrue(c.helpNextPos > 0);
		int pages = 0;
		while(c.help_state != 1000) {
			c.keyPressed(-21);
			c.paint(screen.getGraphics());
			assertTrue(++pages < 10);
		}
		assertEquals(5, c.menu);
		c.keyPressed(-21);
		assertEquals(10, c.menu);
		c.keyPressed(-20);
		assertEquals(3, c.menu);
		assertEquals(2, c.m.selected);
	}

	@Test
	public void savedMatchResumes() throws Exception {
		BeachVolleyCanvas c = newMatch();
		c.scorePoint();
		for(int i = 0; i < 10; i++)
			step(c);
		c.keyPressed(-21);
		c.saveGame();
		BeachVolleyCanvas back = new BeachVolleyCanvas(midlet.display, midlet);
		assertArrayEquals(c.score, back.score);
		assertEquals(c.j2_column, back.j2_column);
		assertEquals(c.ball.x, back.ball.x);
		assertEquals(c.ball.y, back.ball.y);
		assertEquals(c.serveSide, back.serveSide);
		back.keyPressed(-21);
		assertEquals("Continue", back.m.labels[0]);
		back.keyPressed(-22);
		back.keyPressed(-21);
		assertEquals(0, back.menu);
	}

	@Test
	public void fourthTouchBySideEndsRally() throws Exception {
		BeachVolleyCanvas c = newMatch();
		for(int i = 0; i < 3; i++) {
			// Clearing the cooldown before each tap lets every one count; the tap after the loop
			// comes without a reset, so tapCount stays at 3.
			c.hitCoolDownStart = 0;
			c.registerTap(0);
		}
		c.registerTap(0);
		assertEquals(3, c.tapCount);
		assertEquals(0, c.pointOver);
		c.hitCoolDownStart = 0;
		c.registerTap(0);
		assertEquals(1, c.pointOver);
		c.hitCoolDownStart = 0;
		// A touch by the other side resets the count.
		c.registerTap(1);
		assertEquals(0, c.tapCount);
	}

	@Test
	public void ballReflectsOnlyWhenMovingIntoSurface() throws Exception {
		BeachVolleyCanvas c = newMatch();
		// A normal of length 64 points up, and a downward delta of 100 moves into it, so the delta
		// is reflected; the second call moves away, so it is left as it is and returns false.
		c.normal.set(0, -64);
		c.overlap = 0;
		c.delta.set(0, 100);
		assertTrue(c.moveBall(true));
		assertEquals(-100, c.delta.y);
		assertFalse(c.moveBall(true));
		assertEquals(-100, c.delta.y);
		c.delta.set(100, 0);
		c.bounceWalls(300, 3000, 320);
		// The asserted values are 340 and -80, so the horizontal speed is reversed and cut from
		// 100 to 80.
		assertEquals(340, c.nextPos.x);
		assertEquals(-80, c.delta.x);
	}

	@Test
	public void normalizeScalesTo64() {
		Vector2D v = new Vector2D();
		new Vector2D(3, 4).normalizeTo(v);
		// (3,4) has length 5: 64·3/5 = 38.4 truncates to 38 and 64·4/5 = 51.2 to 51; a zero vector
		// leaves v as it was.
		assertEquals(38, v.x);
		assertEquals(51, v.y);
		new Vector2D().normalizeTo(v);
		assertEquals(38, v.x);
		new Vector2D(8, 4).normalizeTo(v);
		assertEquals(64, v.x);
	}

	@Test
	public void menuItemSplitsAtFirstColon() {
		// The menu holds 2 items, so setItem(2) is dropped without an error; splitAt holds the
		// index of the first colon (5 here), or -1 when there is none.
		Menu m = new Menu("t", 2);
		m.setItem(0, "Level: Easy: x");
		m.setItem(1, "About");
		m.setItem(2, "ignored");
		assertEquals(5, m.splitAt[0]);
		assertEquals(-1, m.splitAt[1]);
	}
}
