package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.drareto.core.BPMidlet;

/** The menu and the submenu with three rows a page. */
public class PagedMenuTest extends Phone {
    static String selected() throws Exception {
        return menu().getItemText(menu().selectedIndex);
    }

    @Test
    public void pagedMenuAndSubmenuOpenTheTopicAndTipOnTheirRows() throws Exception {
        // Set before start so that the menu is built with three rows a page. The static is not
        // reset afterwards.
        BPMidlet.ITEM_PER_PAGE = 3;
        startToMenu();
        // With three rows a page, RIGHT moves a page: row 0 becomes row 3, "Travel Tips".
        press(RIGHT);
        assertEquals("Travel Tips", selected());
        press(FIRE);
        // The submenu header numbers the title from 1, so the fourth title shows "Number 4".
        assertTrue(shows(screen(), "Number 4", SoftKeyBar.centerX, Theme.headerHeight / 2, 3, Theme.titleColor, true));
        assertEquals("First tip", menu().getItemText(0));
        select(3);
        press(FIRE);
        assertEquals(90, MainCanvas.screenState);
        assertEquals(2, menu().itemCount);
        press(FIRE);
        assertTrue(shows(screen(), "Travel Tips :", 3, MainCanvas.contentTop, 0, Theme.textColor, false));
        assertFooter("Home", "4/4", "Back");
        press(RIGHT_SOFT, UP, FIRE);
        assertEquals(90, MainCanvas.screenState);
        assertEquals("First tip", menu().getItemText(0));
        // Back from the submenu lands on the title it was opened from.
        press(RIGHT_SOFT);
        assertEquals("Travel Tips", selected());
    }
}
