package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Solvatec.Solvatec_2;

/** Quitting ends the MIDlet, so it runs in a JVM of its own (surefire does not reuse forks). */
public class QuitTest {
	@Test
	public void quitAsksThenEndsAndSaves() throws Exception {
		Solvatec_2 midlet = BeachVolleyTest.startEmulator();
		BeachVolleyCanvas c = BeachVolleyTest.fresh();
		c.keyPressed(-21);
		c.keyPressed(-20);
		assertEquals(11, c.menu);
		c.keyPressed(-20);
		assertEquals(3, c.menu);
		c.keyPressed(-20);
		c.keyPressed(-21);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		RecordStore rs = RecordStore.openRecordStore("p2p_solvatec", false);
		assertEquals(1, rs.getNumRecords());
	}
}
