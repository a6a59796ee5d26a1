/*
 * Three loaders parse the same list format: a first line holding an item count in shifted digits,
 * then one trimmed item per newline-separated line, stored into fields of MainCanvas.instance,
 * which must already exist. loadTitle also advances the loading progress, adds fixed trailing
 * items chosen by CoreMidlet.LANG_SECOND, and starts a thread that fills the disclaimer, about and
 * help texts of Theme. Every file goes through readText, which returns null on any failure, so the
 * callers' own catch blocks absorb it.
 */
package unnamed;

import com.drareto.core.CoreMidlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads the text resource files under /out into MainCanvas.instance and Theme; each file is decoded
 * through DecodingStream and read as UTF-8.
 */
public final class TextResources {
    /**
     * Set by the private constructor; getInstance creates it on first use.
     */
    public static TextResources instance;
    /**
     * Holds the DecodingStream while readText runs; it is set back to null after a successful
     * read.
     */
    public DecodingStream reader;

    private TextResources() {
        instance = this;
    }

    public static TextResources getInstance() {
        if (instance == null) new TextResources();
        return instance;
    }

    public final void loadAppName() {
        try {
            InputStream is = getClass().getResourceAsStream("/out/appName.txt");
            // On a missing resource or a read failure the exception is printed and appName may
            // be left null.
            Theme.appName = readText(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadTitle() {
        int pos;
        try {
            InputStream is = getClass().getResourceAsStream("/out/title.txt");
            // progress advances 1 to 4 and sem.update() runs after each step so the loading screen
            // can show progress.
            MainCanvas.progress = 1;
            CoreMidlet.midlet.sem.update();
            String content = readText(is);
            MainCanvas.progress = 2;
            CoreMidlet.midlet.sem.update();
            is.close();

            int lineNum = 0;
            try {
                // The search starts at index 1, so a newline at index 0 cannot end the count line.
                // If readText returned null, this throws and the catch leaves menuItems untouched.
                pos = content.indexOf("\n", 1);
                int count;
                {
                    String num = content.substring(lineNum, pos).trim();
                    StringBuffer sb = new StringBuffer();
                    // the count line is stored shifted into the U+0600 block
                    for (int i = 0; i < num.length(); i++) sb.append((char) (num.charAt(i) - 1536));
                    MainCanvas.progress = 3;
                    CoreMidlet.midlet.sem.update();
                    // Each character minus 1536 must be an ASCII digit, so U+0631 U+0632 gives
                    // "12"; any other character makes parseInt throw, and the rest of the parse is
                    // skipped.
                    count = Integer.parseInt(sb.toString());
                }
                // Three slots beyond count hold the fixed items set below. Only the EN branch
                // fills the third, so it stays null for other settings, and an unlisted
                // LANG_SECOND leaves all three null.
                MainCanvas.instance.menuItems = new String[count + 3];
                MainCanvas.instance.itemCount = count + 3;
                for (int i = 0; i < count; i++) {
                    // pos + 1 is evaluated before pos is moved to the next newline, so each pass
                    // reads exactly one line. Once no newline follows, each remaining slot gets
                    // the text after the last newline, so a file with fewer lines than count
                    // repeats its last line.
                    if (content.indexOf("\n", pos + 1) > 0) {
                        MainCanvas.instance.menuItems[i] = content.substring(pos + 1, pos = content.indexOf("\n", pos + 1)).trim();
                    } else {
                        MainCanvas.instance.menuItems[i] = content.substring(pos + 1, content.length()).trim();
                    }
                    System.gc();
                    Runtime.getRuntime().gc();
                }
                if (CoreMidlet.LANG_SECOND.equals("HI")) {
                    MainCanvas.instance.menuItems[count] = "\u00e7\u00df\u00df\u00daD\u00e6";
                    MainCanvas.instance.menuItems[count + 1] = "\u00a5S\u00df\u00e8\u00b7\u00daD\u00e6";
                } else if (CoreMidlet.LANG_SECOND.equals("GU")) {
                    MainCanvas.instance.menuItems[count] = "\u00ecT<\u00c3I<";
                    MainCanvas.instance.menuItems[count + 1] = "\u00b1VT<\u00ed\u00c0\u00eb\u00df";
                } else if (CoreMidlet.LANG_SECOND.equals("MA")) {
                    MainCanvas.instance.menuItems[count] = "\u00e7\u00df\u00e1\u00d8\u00b7";
                    MainCanvas.instance.menuItems[count + 1] = "\u00a5S\u00df\u00e8\u00b7\u00daD\u00e6";
                } else if (CoreMidlet.LANG_SECOND.equals("BN")) {
                    MainCanvas.instance.menuItems[count] = "\u00fc\u00a5\u00a4g\u00cf\u00fb";
                    MainCanvas.instance.menuItems[count + 1] = "\u00f0\u00b1\u00bf\u00f5 \u00f3\u00bf\u00bb\u00ee\u00c9\u00b1\u00e1";
                } else if (CoreMidlet.LANG_SECOND.equals("PN")) {
                    MainCanvas.instance.menuItems[count] = "\u00c7\u00f2\u00f2\u00f0\u00e9";
                    MainCanvas.instance.menuItems[count + 1] = "\u00c1\u00c3\u00f2\u00c6\u00d5\u00f0\u00e9";
                } else if (CoreMidlet.LANG_SECOND.equals("ML")) {
                    MainCanvas.instance.menuItems[count] = "\u00d8\u00f6\u00cct\u00df\u00ba\u00ee\u00ed";
                    MainCanvas.instance.menuItems[count + 1] = "\u00c8\u00df\u00f8\u00de\u00b5\u00f8\u00c3\u00f6";
                } else if (CoreMidlet.LANG_SECOND.equals("KN")) {
                    MainCanvas.instance.menuItems[count] = "y\u00e5\u00e9(\u00c6\u00e5\u00e9";
                    MainCanvas.instance.menuItems[count + 1] = "\u00e3\u00e5y\u00e5\u00e9@-\u00c2\u00e6y\u00e5\u00c2\u00e5\u00c5\u00f0";
                } else if (CoreMidlet.LANG_SECOND.equals("TG")) {
                    MainCanvas.instance.menuItems[count] = "k\u00c9\u00e4\u00a2\u00e4\u00c5";
                    MainCanvas.instance.menuItems[count + 1] = "i\u00a2\u00e6\u00b7\u00e4\u00a2\u00e4\u00c5";
                } else if (CoreMidlet.LANG_SECOND.equals("TM")) {
                    MainCanvas.instance.menuItems[count] = "\u00b0\u00b8\u00bc\u00b8\u00ba";
                    MainCanvas.instance.menuItems[count + 1] = "x\u00dc\u00d5\u00b1 \u00b1U\u00b0\u00bce";
                } else if (CoreMidlet.LANG_SECOND.equals("EN")) {
                    MainCanvas.instance.menuItems[count] = "\u0641\u0662\u066f\u0675\u0674";
                    MainCanvas.instance.menuItems[count + 1] = "\u0644\u0669\u0673\u0663\u066c\u0661\u0669\u066d\u0665\u0672";
                    MainCanvas.instance.menuItems[count + 2] = "\u0648\u0665\u066c\u0670";
                }
                MainCanvas.progress = 4;
                CoreMidlet.midlet.sem.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The thread starts even when the title parse failed, as long as the file was read and
            // closed. The three Theme texts are not set by this code until the thread assigns
            // them, and any failure stops it silently, leaving the later texts unset.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is2 = getClass().getResourceAsStream("/out/discl.txt");
                        // Files are read one after another; closing a missing stream throws, and
                        // the remaining files are abandoned.
                        Theme.disclaimerText = readTextFrom(TextResources.this, is2);
                        is2.close();
                        is2 = getClass().getResourceAsStream("/out/abt.txt");
                        Theme.aboutText = readTextFrom(TextResources.this, is2);
                        is2.close();
                        is2 = getClass().getResourceAsStream("/out/help.txt");
                        Theme.helpText = readTextFrom(TextResources.this, is2);
                        is2.close();

                        System.gc();
                        Runtime.getRuntime().gc();
                    } catch (Exception e) {
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadSubmenu() {
        int pos;
        try {
            InputStream is = getClass().getResourceAsStream("/out/submenu.txt");
            String content = readText(is);
            is.close();
            int begin = 0;
            try {
                // Uses the same count-line format as loadTitle, with digit characters shifted down
                // by 1536 before parsing.
                pos = content.indexOf("\n", 1);
                String num = content.substring(begin, pos).trim();
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < num.length(); i++) buf.append((char) (num.charAt(i) - 1536));
                int cnt = Integer.parseInt(buf.toString());
                MainCanvas.instance.listItems = new String[cnt];
                // This overwrites itemCount, which loadTitle set to the title count plus 3.
                MainCanvas.instance.itemCount = cnt;
                // Uses the same one-line-per-pass loop as loadTitle; listItems has exactly cnt
                // slots, with no fixed extras.
                for (int n = 0; n < cnt; n++) {
                    if (content.indexOf("\n", pos + 1) > 0) {
                        MainCanvas.instance.listItems[n] = content.substring(pos + 1, pos = content.indexOf("\n", pos + 1)).trim();
                    } else {
                        MainCanvas.instance.listItems[n] = content.substring(pos + 1, content.length()).trim();
                    }
                    System.gc();
                    Runtime.getRuntime().gc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads /out/(topic+1).txt, so topic 0 loads 1.txt. The list is rebuilt unless section is 1 and
     * mode is not 1; in that case new items are appended to the existing Vector.
     */
    public final void loadEntries(int section, int mode, int topic) {
        int pos = -1;
        if (section != 1 || mode == 1) {
            MainCanvas.instance.listEntries = new Vector();
        }
        try {
            InputStream is = getClass().getResourceAsStream("/out/" + (topic + 1) + ".txt");
            String content = readText(is);
            is.close();
            int initial = 0;
            {
                int end = content.indexOf("\n", 1);
                String numStr = content.substring(initial, end).trim();
                StringBuffer tmp = new StringBuffer();
                for (int i = 0; i < numStr.length(); i++) tmp.append((char) (numStr.charAt(i) - 1536));
                int size = Integer.parseInt(tmp.toString());
                pos = end;
                // This loop appends instead of filling slots, so a file with too few lines adds
                // repeated copies of its last line until size elements have been added.
                for (int j = 0; j < size; j++) {
                    if (content.indexOf("\n", pos + 1) > 0) {
                        MainCanvas.instance.listEntries.addElement(content.substring(pos + 1, pos = content.indexOf("\n", pos + 1)).trim());
                    } else {
                        MainCanvas.instance.listEntries.addElement(content.substring(pos + 1, content.length()).trim());
                    }
                    System.gc();
                    Runtime.getRuntime().gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private String readText(InputStream is) {
        // Stays null when anything fails, Errors included, since every Throwable is caught;
        // callers then get a NullPointerException on the content and end up in their own catch
        // blocks.
        String result = null;
        try {
            // A new DecodingStream wraps the given stream on each call; the caller still closes
            // the underlying stream.
            reader = new DecodingStream(is);
            byte[] buffer = new byte[512];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = reader.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            byte[] data = baos.toByteArray();
            // Bytes are decoded as UTF-8 only after the whole stream is read, so a character split
            // across 512-byte chunks is still decoded intact.
            result = new String(data, "UTF-8");
            reader = null;
        } catch (Throwable t) {
        } finally {
            System.gc();
            Runtime.getRuntime().gc();
        }
        return result;
    }

    /**
     * Static access to readText, used by the loader thread in loadTitle with the outer instance.
     */
    public static String readTextFrom(TextResources obj, InputStream is) {
        return obj.readText(is);
    }
}
