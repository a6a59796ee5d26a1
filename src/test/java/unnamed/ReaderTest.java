package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The reading screens, one start of the app for all of them. */
public class ReaderTest extends Phone {
    /**
     * Captured once, because the splash is gone as soon as the menu shows.
     */
    static Image splash;

    @BeforeClass
    public static void startApp() throws Exception {
        start();
        // Progress 5 fills five sixths of the bar checked below.
        waitFor(() -> MainCanvas.progress == 5, 5000);
        Thread.sleep(100);
        splash = screen();
        waitFor(() -> MainCanvas.screenState == 40, 5000);
        Thread.sleep(300);
    }

    static boolean showsLine(String text) {
        return shows(screen(), text, 3, MainCanvas.contentTop, 0, Theme.textColor, false);
    }

    @Test
    public void startShowsSplashWithProgressThenMenu() {
        int width = SoftKeyBar.screenWidth, lineHeight = BitmapFont.getInstance().getLineHeight();
        assertTrue(shows(splash, "Pocket Reader", SoftKeyBar.centerX, SoftKeyBar.centerY, 3, 0, true));
        assertTrue(shows(splash, "Version 1.0.0", SoftKeyBar.centerX, SoftKeyBar.centerY + lineHeight + 2, 3, 0, true));
        // The bar starts at a tenth of the width and is filled to 5/6 of 80% of it. For width 240:
        // 24 + 5 * 192 / 6 = 184, so pixel 183 is black and pixel 185 is background.
        int barEnd = width / 10 + 5 * (width - 20 * width / 100) / 6, barY = SoftKeyBar.screenHeight - lineHeight;
        assertEquals(0, rgb(splash, barEnd - 1, barY));
        assertEquals(Theme.bgColor, rgb(splash, barEnd + 1, barY));
        // Five titles plus About, Disclaimer and Help (rows 5 to 7). The promo row is not part of
        // menuItems.
        assertEquals(5 + 3, MainCanvas.instance.menuItems.length);
    }

    @Test
    public void mainMenuListsTitlesWrapsAndScrollsTheWideTitle() throws Exception {
        // All tests share one start of the app and may run in any order, so each one first goes
        // back to the main menu.
        home();
        select(0);
        String[] titles = {"Kitchen Tips", "Garden Tips", "Small Repairs Around the House and the Yard", "Travel Tips",
            "Everyday Health"};
        ListMenu menu = menu();
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], menu.getItemText(i));
        // Nine rows: the eight menuItems and the promo row last.
        assertEquals(9, menu.itemCount);
        assertEquals(Theme.promoText, menu.getItemText(8));
        assertFooter("Select", null, "Exit");
        // The selection wraps both ways: UP from row 0 goes to row 8, and DOWN from row 8 goes
        // back to row 0.
        press(UP);
        assertEquals(8, menu.selectedIndex);
        press(DOWN);
        assertEquals(0, menu.selectedIndex);

        // Row 2's title is wider than a row, so it scrolls. Two pictures taken 450 ms apart must
        // differ within that row's band.
        select(2);
        Thread.sleep(700);
        int[] before = pixels(screen());
        Thread.sleep(450);
        int[] after = pixels(screen());
        // Row 2 starts two row heights plus spacings below contentTop.
        int width = SoftKeyBar.screenWidth, top = MainCanvas.contentTop + 2 * (menu.itemHeight + menu.rowSpacing);
        boolean moved = false;
        // Pixels are stored row by row, so screen line y starts at index y * width.
        for (int i = top * width; i < (top + menu.itemHeight) * width; i++) moved |= before[i] != after[i];
        assertTrue(moved);
    }

    @Test
    public void titleOpensSubmenuWhoseRowsOpenTheirEntries() throws Exception {
        home();
        select(1);
        press(FIRE);
        assertEquals(90, MainCanvas.screenState);
        assertTrue(shows(screen(), "Number 2", SoftKeyBar.centerX, Theme.headerHeight / 2, 3, Theme.titleColor, true));
        // listItems holds the four tips of the title that was opened.
        assertArrayEquals(new String[] {"First tip", "Second tip", "Third tip", "Fourth tip"}, MainCanvas.instance.listItems);
        select(3);
        press(FIRE);
        assertEquals(50, MainCanvas.screenState);
        // On the last entry the left soft key is Home.
        assertFooter("Home", "4/4", "Back");
        press(RIGHT_SOFT);
        assertEquals(90, MainCanvas.screenState);
        press(RIGHT_SOFT);
        assertEquals(40, MainCanvas.screenState);
    }

    @Test
    public void entryPagesShowTitleAndEntryAndMoveBetweenEntries() throws Exception {
        home();
        select(1);
        press(FIRE, FIRE);
        assertEquals(50, MainCanvas.screenState);
        assertTrue(showsLine("Garden Tips :"));
        assertTrue(shows(screen(), "First tip", SoftKeyBar.centerX + 2, Theme.headerHeight / 2, 3, Theme.titleColor, true));
        // The first entry has Back on the right soft key, later entries have Prev. RIGHT and LEFT
        // also step between entries.
        assertFooter("Next", "1/4", "Back");
        press(LEFT_SOFT);
        assertFooter("Next", "2/4", "Prev.");
        assertTrue(hasLine("Leaves, straw and bark all"));
        press(RIGHT);
        assertFooter("Next", "3/4", "Prev.");
        // LEFT goes from 3/4 to 2/4, then Prev. goes to 1/4, where the right soft key is Back
        // again.
        press(LEFT, RIGHT_SOFT);
        assertFooter("Next", "1/4", "Back");
        press(RIGHT, RIGHT, RIGHT);
        assertFooter("Home", "4/4", "Back");
        assertTrue(hasLine("Save seeds from your best"));
        press(LEFT_SOFT);
        assertEquals(40, MainCanvas.screenState);
    }

    @Test
    public void longPageScrollsWithItsBar() throws Exception {
        home();
        select(2);
        press(FIRE, DOWN, FIRE);
        // The scroll bar of a long page lies 3 px from the right edge; its middle pixel has
        // backColor.
        int barX = SoftKeyBar.screenWidth - 3, middle = (MainCanvas.contentTop + SoftKeyBar.screenHeight) / 2;
        assertEquals(Theme.backColor, rgb(screen(), barX, middle));
        assertTrue(showsLine("Small Repairs Around the"));
        press(DOWN);
        assertTrue(showsLine("House and the Yard :"));
        press(UP);
        assertTrue(showsLine("Small Repairs Around the"));
        // UP must bring the page back to its first line exactly.
        assertFalse(showsLine("House and the Yard :"));
    }

    static void assertPage(int row, String... lineStarts) throws Exception {
        home();
        select(row);
        press(FIRE);
        // Rows 5 to 7 open text pages in state 60, which have Ok on the left soft key, an empty
        // right soft key and no counter.
        assertEquals(60, MainCanvas.screenState);
        assertEquals("the phone repainted the new state", "Ok", SoftKeyBar.leftSoftKeyText);
        assertTrue(showsLine(lineStarts[0]));
        for (int i = 1; i < lineStarts.length; i++) assertTrue(hasLine(lineStarts[i]));
        assertFooter("Ok", null, "");
        press(LEFT_SOFT);
        assertEquals(40, MainCanvas.screenState);
    }

    @Test
    public void aboutPageShowsNameAndAboutText() throws Exception {
        assertPage(5, "Pocket Reader", "Short, practical tips");
    }

    @Test
    public void disclaimerPageShowsDisclaimerText() throws Exception {
        assertPage(6, "The tips in this reader");
    }

    @Test
    public void helpPageShowsHelpText() throws Exception {
        assertPage(7, "Up and Down move");
    }
}
