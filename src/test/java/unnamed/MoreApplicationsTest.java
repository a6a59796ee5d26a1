package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drareto.core.CoreMidlet;

import org.junit.Test;

public class MoreApplicationsTest extends Phone {
    @Test
    public void promoRowListsApplicationsAndContinueHandsTheLinkToThePhone() throws Exception {
        startToMenu();
        // UP on row 0 wraps to the last row, which is the promo row.
        press(UP, FIRE);
        assertEquals(70, MainCanvas.screenState);
        assertEquals(Theme.codeTable[1][0], menu().getItemText(1));
        press(DOWN, FIRE);
        assertEquals(80, MainCanvas.screenState);
        assertTrue(shows(screen(), Theme.codeTable[1][0], SoftKeyBar.centerX, Theme.headerHeight / 2, 3, Theme.titleColor, true));
        assertTrue(hasLine("Continue opens the page"));
        assertFooter("Continue", null, "Back");
        press(RIGHT_SOFT);
        assertEquals(70, MainCanvas.screenState);
        // This opens row 1 again and presses Continue. The link goes to the phone and the app
        // exits, so the exit flag is awaited before the message is read.
        press(DOWN, FIRE, LEFT_SOFT);
        waitFor(() -> CoreMidlet.isExitApp, 3000);
        // The phone reports the link through the message listener that start() installs.
        assertTrue(messages.toString(), messages.toString().contains("URL: http://localhost:8080/apps?code=4321"));
    }
}
