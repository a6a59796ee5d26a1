package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.drareto.core.CoreMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
    @Test
    public void exitFromMainMenuEndsTheApp() throws Exception {
        startToMenu();
        // On the main menu the right soft key is Exit.
        press(RIGHT_SOFT);
        assertTrue(CoreMidlet.isExitApp);
        // The flag is set at once, but the emulator replaces the current MIDlet later, so this
        // waits up to 3 s.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != CoreMidlet.midlet, 3000);
        assertNotSame(CoreMidlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
