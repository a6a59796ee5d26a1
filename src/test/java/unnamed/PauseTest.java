package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.drareto.core.CoreMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends Phone {
    @Test
    public void pausedSplashWaitsAndResumeGoesOnToTheMenu() throws Exception {
        start();
        MIDletBridge.getMIDletAccess(CoreMidlet.midlet).pauseApp();
        // The splash must not advance while paused: state 10 and progress 0 are expected after 2.5
        // s.
        Thread.sleep(2500);
        assertEquals(10, MainCanvas.screenState);
        assertEquals(0, MainCanvas.progress);
        // This startApp takes the resume branch. assertSame checks that it shows the same canvas
        // and does not build a new one.
        MIDletBridge.getMIDletAccess(CoreMidlet.midlet).startApp();
        waitFor(() -> MainCanvas.screenState == 40, 5000);
        assertSame(MainCanvas.instance, CoreMidlet.MIDLET_DISPLAY.getCurrent());
    }
}
