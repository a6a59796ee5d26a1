package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the MIDlet in MicroEmulator's headless phone and acts as its user. */
public abstract class Phone {
    /**
     * Raw key codes as MicroEmulator sends them. PlatformKeys maps them to 1000 to 8000 (see
     * RulesTest).
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * A concurrent list, because emulator threads add messages while the test thread reads them.
     */
    static final List<String> messages = new CopyOnWriteArrayList<String>();

    static void start() throws Exception {
        Message.addListener((level, title, text, error) -> messages.add(text));
        // The JAD supplies the properties that startApp reads: MIDlet-Version, Link-Prefix and
        // Prompt-Text.
        String jad = new File(Phone.class.getResource("/reader.jad").toURI()).getPath();
        // With the system class loader, the app and the tests share the same static fields, such
        // as MainCanvas.instance.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "com.drareto.core.BPMidlet", "--propertiesjad", jad});
        // The app starts on other threads, so this polls until the canvas exists and the splash
        // state 10 is set.
        waitFor(() -> MainCanvas.instance != null && MainCanvas.screenState == 10, 5000);
    }

    static void startToMenu() throws Exception {
        start();
        // 8 s covers the whole splash. The extra 300 ms lets the menu settle before the first key.
        waitFor(() -> MainCanvas.screenState == 40, 8000);
        Thread.sleep(300);
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Polls every 20 ms and fails once the deadline passes with the condition still false.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    /** Presses the keys as the phone does, each past the 150 ms gate, and lets the screen settle. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // Sleeping before each key also spaces the first key from any key sent just before
            // press() was called.
            Thread.sleep(200);
            MainCanvas.instance.keyPressed(key);
        }
        Thread.sleep(300);
    }

    static Image screen() {
        Image image = Image.createImage(MainCanvas.instance.getWidth(), MainCanvas.instance.getHeight());
        // Paints on the calling thread into an off-screen image, so the picture shows the state at
        // that moment, whatever the repaint thread is doing.
        MainCanvas.instance.paint(image.getGraphics());
        return image;
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static int rgb(Image image, int x, int y) {
        int[] one = new int[1];
        image.getRGB(one, 0, 1, x, y, 1, 1);
        // Alpha is masked off so the value compares directly with the 0xRRGGBB colours of Theme.
        return one[0] & 0xFFFFFF;
    }

    /** True when every pixel of text, drawn by the app's font at x, y, has the colour on screen. */
    static boolean shows(Image screen, String text, int x, int y, int anchor, int color, boolean bold) {
        Image expected = Image.createImage(screen.getWidth(), screen.getHeight());
        Graphics g = expected.getGraphics();
        // A new mutable image is white, so the black pixels mark exactly where the glyphs fall.
        g.setColor(0);
        BitmapFont.drawStyled(g, text, x, y, anchor, bold);
        int[] want = pixels(expected), got = pixels(screen);
        int ink = 0;
        for (int i = 0; i < want.length; i++) {
            if ((want[i] & 0xFFFFFF) == 0) {
                ink++;
                if ((got[i] & 0xFFFFFF) != color) return false;
            }
        }
        // Text that draws no ink, such as spaces, never counts as shown.
        return ink > 0;
    }

    static void assertFooter(String left, String counter, String right) {
        Image screen = screen();
        assertTrue(left, SoftKeyBar.leftSoftKeyText.equals(left) && SoftKeyBar.rightSoftKeyText.equals(right));
        // With no counter expected, the counter held in Theme must be absent from the footer; with
        // one, that text must be drawn. Example: counterIndex 3 and total 4 give "4/4".
        String drawn = counter != null ? counter : (Theme.counterIndex + 1) + "/" + Theme.counterTotal;
        assertTrue(drawn, (counter != null) == shows(screen, drawn, SoftKeyBar.centerX,
                SoftKeyBar.screenHeight - Theme.footerHeight / 2, 3, Theme.buttonColor, true));
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static ListMenu menu() throws Exception {
        return (ListMenu) field(MainCanvas.instance, "menuList");
    }

    /** The lines of the text page on display, as wrapped to the screen. */
    static Vector lines() throws Exception {
        return (Vector) field(field(MainCanvas.instance, "textView"), "lines");
    }

    static boolean hasLine(String start) throws Exception {
        for (Object line : lines()) {
            if (line instanceof String && ((String) line).startsWith(start)) return true;
        }
        return false;
    }

    /** Back to the main menu the way a user goes, never past it. */
    static void home() throws InterruptedException {
        // Goes home within ten presses. On states 50 and 60 the left soft key is pressed (Next up
        // to the last entry, then Home, or Ok). Elsewhere it is Back, and it is never pressed on
        // the menu, where it means Exit.
        for (int i = 0; i < 10 && MainCanvas.screenState != 40; i++) {
            press(MainCanvas.screenState == 50 || MainCanvas.screenState == 60 ? LEFT_SOFT : RIGHT_SOFT);
        }
        assertTrue("back on the main menu", MainCanvas.screenState == 40);
    }

    static void select(int row) throws Exception {
        // At most 20 presses of DOWN. The wrap from the last row to row 0 lets any row be reached.
        for (int i = 0; i < 20 && menu().selectedIndex != row; i++) press(DOWN);
        assertTrue(menu().selectedIndex == row);
    }
}
