package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the screens rest on, in the running app. */
public class RulesTest extends Phone {
    @BeforeClass
    public static void startApp() throws Exception {
        // One start of the app serves every test in this class.
        startToMenu();
    }

    @Test
    public void entryFilesParseTheShiftedCountAndALastLineWithoutNewline() {
        // Resource 98 holds ten entries, the last without a newline. Resource 97 leaves
        // listEntries empty rather than failing.
        TextResources.getInstance().loadEntries(0, 1, 98);
        // loadEntries writes into the running canvas, which is why the app is started first.
        Vector entries = MainCanvas.instance.listEntries;
        assertEquals(10, entries.size());
        assertEquals("one", entries.elementAt(0));
        assertEquals("ten", entries.elementAt(9));
        TextResources.getInstance().loadEntries(0, 1, 97);
        assertEquals(0, MainCanvas.instance.listEntries.size());
    }

    static Vector wrap(String text) throws Exception {
        TextPage page = new TextPage();
        page.setContent(null, null, text, null, null);
        return (Vector) field(page, "lines");
    }

    @Test
    public void textPageWrapsToTheWidthAtNewlinesAndInsideLongWords() throws Exception {
        // Lines must fit within the screen width less 14 px; for width 240 that is 226.
        int max = SoftKeyBar.screenWidth - 14;
        String text = "Water plants early in the morning, so that less water is lost to the sun and the leaves dry.";
        Vector lines = wrap(text);
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(BitmapFont.getInstance().stringWidth((String) lines.elementAt(i)) <= max);
            words.append(((String) lines.elementAt(i)).trim()).append(' ');
        }
        assertTrue(lines.size() > 2);
        // Trimming the lines and joining them with single spaces gives the text back, so no word
        // is lost or split when every word fits.
        assertEquals(text, words.toString().trim());

        // Two newlines in a row keep an empty line between the texts.
        assertEquals("[one, , two]", wrap("one\n\ntwo").toString());

        // A word wider than a line is broken inside. Joined without spaces, the pieces give the
        // word back.
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        lines = wrap(word);
        assertTrue(lines.size() > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(BitmapFont.getInstance().stringWidth((String) lines.elementAt(i)) <= max);
            joined.append(lines.elementAt(i));
        }
        assertEquals(word, joined.toString());
    }

    @Test
    public void listMenuWrapsAroundAndStepsOverAnUnselectableRow() {
        ListMenu menu = new ListMenu(null);
        menu.addItem("a", null, null, 1);
        menu.addItem("b", null, null, 2);
        menu.addItem("c", null, null, 3);
        // 5000 and 6000 are logical UP and DOWN. UP from row 0 wraps to row 2, and DOWN from row 2
        // wraps to row 0.
        menu.handleKey(5000);
        assertEquals(2, menu.selectedIndex);
        menu.handleKey(6000);
        assertEquals(0, menu.selectedIndex);
        // With row 1 unselectable, DOWN goes from 0 to 2 and UP from 2 to 0.
        menu.items[1].unselectable = true;
        menu.handleKey(6000);
        assertEquals(2, menu.selectedIndex);
        menu.handleKey(5000);
        assertEquals(0, menu.selectedIndex);
        menu.items[1].unselectable = false;
        // With the last row unselectable, DOWN goes from 0 to 1, then skips row 2 and wraps to 0.
        menu.items[2].unselectable = true;
        menu.handleKey(6000);
        menu.handleKey(6000);
        assertEquals(0, menu.selectedIndex);
    }

    @Test
    public void listMenuClearsAFullList() {
        ListMenu menu = new ListMenu(null);
        // Filling the menu to capacity checks that clearItems also empties a full list.
        for (int i = 0; i < menu.capacity; i++) menu.addItem("row", null, null, i + 1);
        menu.clearItems();
        assertEquals(0, menu.itemCount);
    }

    @Test
    public void platformKeysMapToLogicalCodesAndPassOthersThrough() throws Exception {
        int[] raw = {LEFT_SOFT, RIGHT_SOFT, FIRE, UP, DOWN, LEFT, RIGHT, 50};
        int[] logical = new int[raw.length];
        for (int i = 0; i < raw.length; i++) logical[i] = PlatformKeys.mapKeyCode(raw[i]);
        // Each raw key maps to its logical code, and unknown codes such as 50 pass through
        // unchanged.
        assertArrayEquals(new int[] {1000, 2000, 3000, 5000, 6000, 7000, 8000, 50}, logical);

        // clearProperty returns the old value, so it can be restored afterwards.
        String platform = System.clearProperty("microedition.platform");
        try {
            URL classes = PlatformKeys.class.getProtectionDomain().getCodeSource().getLocation();
            // A fresh loader with no parent initialises PlatformKeys again while the platform
            // property is unset, and the mapping must still hold.
            Class keys = Class.forName("unnamed.PlatformKeys", true, new URLClassLoader(new URL[] {classes}, null));
            assertEquals(1000, keys.getMethod("mapKeyCode", int.class).invoke(null, LEFT_SOFT));
        } finally {
            if (platform != null) System.setProperty("microedition.platform", platform);
        }
    }

    static byte[] read(String name) throws Exception {
        InputStream in = RulesTest.class.getResourceAsStream(name);
        // Takes available() as the whole length, and the assertion that follows checks that one
        // read got it all.
        byte[] data = new byte[in.available()];
        assertEquals(data.length, in.read(data));
        return data;
    }

    static int ink(String text, boolean fallback) {
        Image image = Image.createImage(40, 20);
        BitmapFont.getInstance().ltrMode = fallback;
        BitmapFont.draw(image.getGraphics(), text, 0, 0, 0);
        int count = 0;
        // On the fresh white image only black pixels count as ink.
        for (int pixel : pixels(image)) count += (pixel & 0xFFFFFF) == 0 ? 1 : 0;
        return count;
    }

    @Test
    public void bothFontsMeasureFromTheirFilesAndDrawInk() throws Exception {
        BitmapFont font = BitmapFont.getInstance();
        byte[] hi = read("/HI.fnt"), en = read("/EN.fnt");
        // Glyphs are indexed from char 32, so 'H' is 40 and space is 0.
        int h = 'H' - 32, space = 0;
        // Expected widths are read from the font files themselves. The EN font adds 1 px to 'H'
        // but nothing to a space.
        assertEquals(hi[225 + h] + hi[450 + h], font.measureWidth("H", false));
        assertEquals(hi[225 + space] + hi[450 + space], font.measureWidth(" ", false));
        font.ltrMode = true;
        assertEquals(en[h] + 1, font.measureWidth("H", false));
        assertEquals(en[space], font.measureWidth(" ", false));
        font.ltrMode = false;
        assertTrue(ink("H", false) > 0 && ink("H", true) > 0);
        // A space draws no ink in either font.
        assertEquals(0, ink(" ", false) + ink(" ", true));
    }

    @Test
    public void truncateTextCutsWideTextWithAnEllipsis() {
        // null gives null, and text that fits comes back unchanged.
        assertNull(MainCanvas.truncateText(null));
        assertEquals("  ", MainCanvas.truncateText("  "));
        assertEquals("First tip", MainCanvas.truncateText("First tip"));
        String wide = "Small Repairs Around the House and the Yard";
        String cut = MainCanvas.truncateText(wide);
        String ellipsis = "" + MainCanvas.ellipsisChar + MainCanvas.ellipsisChar + MainCanvas.ellipsisChar;
        assertTrue(cut.endsWith(ellipsis));
        // The cut text is a prefix of the original followed by three ellipsis characters, and it
        // fits within width less 15 px.
        assertTrue(wide.startsWith(cut.substring(0, cut.length() - 3)));
        assertTrue(BitmapFont.getInstance().measureWidth(cut, false) <= SoftKeyBar.screenWidth - 15);
    }

    @Test
    public void scrollTaskTurnsAtEitherEnd() {
        ListMenu menu = new ListMenu(null);
        ScrollTask task = new ScrollTask(menu, null);
        menu.scrollBaseX = 10;
        menu.scrollTextWidth = 300;
        menu.scrollLimit = 170;
        menu.scrollX = 15;
        menu.scrollDirection = 1;
        // Steps are 5 px: direction 1 moves right and 0 moves left. With these numbers the scroll
        // turns at 20 and at -140.
        task.run();
        assertEquals(20, menu.scrollX);
        assertEquals(0, menu.scrollDirection);
        task.run();
        assertEquals(15, menu.scrollX);
        assertEquals(0, menu.scrollDirection);
        menu.scrollX = -135;
        task.run();
        assertEquals(-140, menu.scrollX);
        assertEquals(1, menu.scrollDirection);
    }

    @Test
    public void keysWithin150MillisecondsOfTheLastAreDropped() throws Exception {
        home();
        select(0);
        // Waiting first lets the first press pass the 150 ms gate.
        Thread.sleep(200);
        MainCanvas.instance.keyPressed(DOWN);
        // The second press comes within 150 ms of the first and is dropped, so the selection moves
        // only one row.
        MainCanvas.instance.keyPressed(DOWN);
        assertEquals(1, menu().selectedIndex);
        Thread.sleep(200);
        MainCanvas.instance.keyPressed(DOWN);
        assertEquals(2, menu().selectedIndex);
    }
}
