package unnamed;

import javax.microedition.lcdui.Image;

public final class Theme
{
	public static String appName;

	public static String aboutText;

	public static String disclaimerText;

	/** The start of the link that "Continue" opens. */
	public static String linkPrefix;

	/** The text of the Help page. */
	public static String helpText;

	public static String promoText = "\u064d\u066f\u0672\u0665 \u0641\u0670\u0670\u066c\u0669\u0663\u0661\u0674\u0669\u066f\u066e\u0673\u062e\u062e\u062e";
	public static String promoTextShort = "\u064d\u066f\u0672\u0665 \u0641\u0670\u0670\u0673\u062e\u062e\u062e";

	public static String[][] codeTable = {{"Fg\u00da\u00f0\u00dc\u00ea \u00e7\u00c5`\u00e2", "1234"},
			{"\u00e3\u00f0\u00cb\u00cd \u00e7\u00c5`\u00e2", "4321"}};

	public static String promptText;

	/** Height of the title bar. */
	public static int headerHeight = BitmapFont.getInstance().getLineHeight() + 5;

	/** Height of the soft key bar. */
	public static int footerHeight = BitmapFont.getInstance().getLineHeight() + 5;

	public static int bgColor = 0xE8C85F;

	public static int shadowColor = 0x000000;

	public static int panelColor = 0x685823;

	public static int highlightColor = 0xFFD14D;

	public static int selectedRowColor = 0x795315;

	public static int borderColor = 0x795315;

	/** Color of the body text. */
	public static int textColor = 0x000000;

	/** Color of the subtitle. */
	public static int subtitleColor = 0xFFD14D;

	public static int accentColor = 0xFFB670;

	public static int rowEdgeColor = 0xAC8714;

	public static int selectedColor = 0xE6C254;

	public static int titleColor = 0x83650B;

	public static int rowTextColor = 772;

	public static int lightTextColor = 0xFFFFFF;

	public static int buttonColor = 0xFFD14A;

	public static int highlightTextColor = 0xF1F5FF;

	public static int badgeTextColor = 2315;

	public static int whiteColor = 0xFFFFFF;

	public static int backColor = 0xE8C85F;

	/** Border color of the scroll bar. */
	public static int scrollBarBorderColor = 0x795315;

	/**
	 * Loaded once, when the class is first initialized, through SoftKeyBar.loadImage.
	 */
	public static Image globeImage = SoftKeyBar.loadImage("/globe.png");
	public static Image backgroundImage;
	public static Image logoImage;
	public static Image backgroundTile;
	public static Image splashImage;

	public static Image titleImage;

	/**
	 * Like globeImage, loaded during static initialization, which is triggered by the first access
	 * to any Theme field.
	 */
	public static Image bulletImage = SoftKeyBar.loadImage("/bullet.png");

	public static Image iconImages[];

	public static int counterTotal;
	public static int counterIndex;
}
