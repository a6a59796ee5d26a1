/*
 * Runs a full-screen MIDP canvas as a state machine keyed by the static screenState: 10 and 20 are
 * splash screens, 40 the paged main menu, 90 the paged submenu, 50 an entry page, 60 an info page,
 * 70 a code list and 80 a prompt before opening a link. keyPressed debounces keys, maps them with
 * PlatformKeys.mapKeyCode and calls showState, which rebuilds the shared ListMenu or TextPage for
 * the target state and only then stores screenState. paint draws from screenState through
 * paintState and sets the soft-key labels and Theme counters. A splash timer started by
 * showSplashScreen ends by calling refresh, which opens the main menu; instance and menuItems must
 * be set before that timer first fires.
 */
package unnamed;

import com.drareto.core.BPMidlet;
import com.drareto.core.CoreMidlet;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {
	/**
	 * Set only by setCurrentIndex; outside state 50 it decides whether hasNextItem allows another
	 * item.
	 */
	private int focusIndex = 0;
	/**
	 * Absolute index into menuItems of the chosen topic, computed in keyPressed. It restores the
	 * main-menu page on back, numbers the submenu header and titles entry pages.
	 */
	private int lastSelected = 0;
	private Graphics bgGraphics;
	/**
	 * Upper bound for listIndex in hasNextItem and in the Prev./Back label choice. With 22, state
	 * 50 offers Next while listIndex is below 21.
	 */
	public int itemCount = 22;
	/**
	 * Built by the splash timer as consecutive values 0, 1, 2 and so on, one per menuItems entry.
	 * setCurrentIndex indexes it with focusIndex.
	 */
	public int[] itemIds;
	private String subtitle = "";
	private ListMenu menuList;
	private TextPage textView;
	/**
	 * Y coordinate where list rows or text start. It is the title image height plus 2 (menus) or
	 * plus 5 (text pages), or headerHeight + 2 when there is no title image.
	 */
	public static int contentTop;
	public String currentItem;
	/**
	 * Time of the last handled key. It starts at -1 so the first key always passes the 150 ms
	 * debounce in keyPressed.
	 */
	private static long lastKeyTime = -1L;
	public static MainCanvas instance;
	/**
	 * Current state code. showState writes it only after its case finishes without an exception,
	 * so a failed build keeps the old state.
	 */
	public static int screenState;
	public static int splashStep;
	public String[] menuItems;
	public String[] listItems;
	public Vector listEntries;
	/**
	 * Position of the shown entry within listItems and listEntries in state 50; submenu rows set
	 * it to their number - 1.
	 */
	private int listIndex;
	/**
	 * Index of the first item on the shown page of menuItems or listItems.
	 */
	private int pageOffset = 0;
	/**
	 * Page offset the current rows were built from. When it differs from pageOffset, showState
	 * rebuilds the rows; -1 forces a build on the first show.
	 */
	private int lastPageOffset = -1;
	/**
	 * Splash progress in steps out of 6; the bar fill is progress * barWidth / 6.
	 */
	public static int progress;
	/**
	 * Repeated three times as the suffix that truncateText appends.
	 */
	public static char ellipsisChar = 'خ';
	/**
	 * Set by openLink around the platform request so that showState skips its sem.signal() call.
	 */
	public boolean inPlatformRequest;

	/**
	 * Switches to full-screen mode before anything is measured, then loads the app name through
	 * TextResources.
	 */
	public MainCanvas() {
		setFullScreenMode(true);
		TextResources.getInstance().loadAppName();
		lastPageOffset = -1;
	}

	/**
	 * Builds the list or text model for the given state, then stores it in screenState and signals
	 * CoreMidlet.midlet.sem unless a platform request is running. Inside the cases screenState
	 * still holds the previous state, so a check such as screenState != 40 means the menu is being
	 * entered from elsewhere. Any Throwable is printed and the state is left unchanged, but the
	 * signal still happens.
	 */
	private void showState(int state) {
		try {
			switch (state) {
			case 40:
				textView = null;
				listEntries = null;
				// The title image is loaded lazily and shared through Theme. With a 30-pixel title
				// image contentTop becomes 32; with no image and headerHeight 22 it becomes 24.
				if (Theme.titleImage == null) {
					Theme.titleImage = SoftKeyBar.loadImage("/apptitle.png");
				}
				contentTop = 0;
				if (Theme.titleImage != null) {
					contentTop += Theme.titleImage.getHeight() + 2;
				} else {
					contentTop = Theme.headerHeight + 2;
				}
				// The menu and its icons are built once. The icon files are numbered "/1.png" and
				// up, one for each entry except the last three. The spacing branch reads
				// iconImages[0], so at least four menu items are needed on screens 200 pixels or
				// taller.
				if (menuList == null) {
					menuList = new ListMenu(null);
					Theme.iconImages = new Image[menuItems.length - 3];
					for (int i = 0; i < menuItems.length - 3; i++) {
						Theme.iconImages[i] = SoftKeyBar.loadImage("/" + (i + 1) + ".png");
					}
					menuList.setHeaderHeight(contentTop);
					// Row spacing is 6 on short screens, otherwise half the first icon's height (a
					// 40-pixel icon gives 20), or 12 when that icon did not load.
					if (SoftKeyBar.screenHeight < 200) {
						menuList.setRowSpacing(6);
					} else if (Theme.iconImages[0] != null) {
						menuList.setRowSpacing(Theme.iconImages[0].getHeight() / 2);
					} else {
						menuList.setRowSpacing(12);
					}
				}
				// A page size of -1 is replaced by the full menu length, which puts the whole menu
				// on one page.
				if (com.drareto.core.BPMidlet.ITEM_PER_PAGE == -1) {
					com.drareto.core.BPMidlet.ITEM_PER_PAGE = menuItems.length;
				}
				// Rows are rebuilt only when the list is empty, the page changed, or the menu is
				// entered from another state; otherwise the existing rows and selection are kept.
				if (menuList.itemCount == 0 || pageOffset != this.lastPageOffset || screenState != 40) {
					menuList.clearItems();
					// The previous-page marker takes row 0, so every item row after it is shifted
					// down by one; keyPressed subtracts that one again.
					if (hasPrevPage()) {
						menuList.addItem(ListMenu.prevPageText, null, null, -1);
					}
					this.lastPageOffset = pageOffset;
					// Adds at most ITEM_PER_PAGE rows starting at pageOffset. With 20 items, 8 per
					// page and offset 16, rows 16 to 19 are added.
					for (int i = pageOffset; i < pageOffset + com.drareto.core.BPMidlet.ITEM_PER_PAGE
							&& i < menuItems.length; i++) {
						// The last three entries get no icon and number -1; keyPressed sends these
						// to the info page (state 60) rather than the submenu.
						if (i == menuItems.length - 1 || i == menuItems.length - 2 || i == menuItems.length - 3) {
							menuList.addItem(menuItems[i], null, null, -1);
						} else {
							// Row numbers are 1-based (i + 1). Theme.counterIndex later stores number - 1.
							menuList.addItem(menuItems[i], null, Theme.iconImages[i], i + 1);
						}
					}
					if (hasNextPage(menuItems.length)) {
						menuList.addItem(ListMenu.nextPageText, null, null, -1);
					}
					// The promo row always comes last and is centred; keyPressed treats the last
					// row as promo whenever IS_PROMO is set.
					if (com.drareto.core.BPMidlet.IS_PROMO) {
						if (SoftKeyBar.screenWidth > 150) {
							menuList.addItem(Theme.promoText, null, null, -1);
						} else {
							menuList.addItem(Theme.promoTextShort, null, null, -1);
						}
						menuList.setItemCentered(menuList.itemCount - 1);
					}
				}
				// With a previous-page marker, row 1 (the first real item) is selected so the
				// marker is skipped. Row 0 is selected only when paging is active; a single full
				// page keeps its selection.
				if (hasPrevPage()) {
					menuList.setSelectedIndex(1, true);
					break;
				}
				if (com.drareto.core.BPMidlet.ITEM_PER_PAGE != menuItems.length) {
					menuList.setSelectedIndex(0, true);
				}
				break;
			// States 50 and 60 share a freshly reset TextPage; 50 shows one list entry and 60 one
			// of the three info texts.
			case 50:
			case 60:
				String text = "";
				Image icon = null;
				subtitle = null;
				if (Theme.titleImage == null) {
					Theme.titleImage = SoftKeyBar.loadImage("/apptitle.png");
				}
				contentTop = 0;
				if (Theme.titleImage != null) {
					contentTop += Theme.titleImage.getHeight() + 5;
				} else {
					contentTop = Theme.headerHeight + 2;
				}
				if (textView == null) {
					textView = new TextPage();
				} else {
					textView.reset();
				}
				textView.setContentTop(contentTop);
				if (state == 50) {
					// The entry is taken only if listEntries is loaded and listIndex is in range;
					// otherwise text stays empty and only the topic title line is shown.
					if (listEntries != null && listIndex < listEntries.size()) {
						text = (String) listEntries.elementAt(listIndex);
						if (text.indexOf(1660) > 0) {
							text = text.replace('ټ', '\n');
						}
					}
				} else if (menuList.getItemText(menuList.selectedIndex).equals(menuItems[menuItems.length - 3])) {
					// Info pages are chosen by comparing the selected row's text. The
					// third-from-last entry shows the app name and about text, the
					// second-from-last shows the disclaimer, and anything else shows the help
					// text.
					text = new StringBuffer().append(Theme.appName).append("\n").append(Theme.aboutText)
							.toString();
					// The about page loads an icon image on every platform type except TYPE_MMPP.
					if (PlatformKeys.platformType != PlatformKeys.TYPE_MMPP) {
						icon = SoftKeyBar.loadImage("/drareto.png");
					}
				} else if (menuList.getItemText(menuList.selectedIndex).equals(menuItems[menuItems.length - 2])) {
					text = Theme.disclaimerText;
				} else {
					text = Theme.helpText;
				}
				if (text != null) {
					// Entry pages start with the topic name menuItems[lastSelected] and a fixed
					// suffix, then a blank line, then the entry text.
					if (state == 50) {
						textView.setContent(null, this.subtitle,
								new StringBuffer().append(menuItems[this.lastSelected]).append(" غ").append("\n\n")
										.append(text).toString(),
								icon, null);
					} else {
						textView.setContent(null, this.subtitle, text, icon, null);
					}
				}
				break;
			// Clears the title image before the null check, so it is always reloaded from the
			// resource. Each row takes column 0 of Theme.codeTable and is numbered from 1. The row
			// index later goes straight to openLink, which indexes codeTable with it. menuList
			// must already exist, which state 40 or 90 ensures.
			case 70:
				textView = null;
				listEntries = null;
				Theme.titleImage = null;
				if (Theme.titleImage == null) {
					Theme.titleImage = SoftKeyBar.loadImage("/apptitle.png");
				}
				contentTop = 0;
				if (Theme.titleImage != null) {
					contentTop += Theme.titleImage.getHeight() + 2;
				} else {
					contentTop = Theme.headerHeight + 2;
				}
				menuList.clearItems();
				for (int i = 0; i < Theme.codeTable.length; i++) {
					menuList.addItem(Theme.codeTable[i][0], null, null, i + 1);
				}
				break;
			// The selected row's text is kept in currentItem for the header. contentTop here is
			// always headerHeight + 2, even when a title image exists. The prompt is shown only
			// when Theme.promptText is set.
			case 80:
				subtitle = null;
				if (Theme.titleImage == null) {
					Theme.titleImage = SoftKeyBar.loadImage("/apptitle.png");
				}
				contentTop = 0;
				currentItem = menuList.items[menuList.selectedIndex].primaryText;
				contentTop = Theme.headerHeight + 2;
				if (textView == null) {
					textView = new TextPage();
				} else {
					textView.reset();
				}
				textView.setContentTop(contentTop);
				if (Theme.promptText != null) {
					textView.setContent(null, this.subtitle, Theme.promptText, null, null);
				}
				break;
			// Builds the submenu the same way as state 40, but over listItems, with the bullet
			// image and no trailing special rows or promo row. Row numbers are listItems index +
			// 1, which keyPressed turns back into listIndex.
			case 90:
				textView = null;
				if (Theme.titleImage == null) {
					Theme.titleImage = SoftKeyBar.loadImage("/apptitle.png");
				}
				contentTop = 0;
				if (Theme.titleImage != null) {
					contentTop += Theme.titleImage.getHeight() + 2;
				} else {
					contentTop = Theme.headerHeight + 2;
				}
				if (menuList == null) {
					menuList = new ListMenu(null);
					menuList.setHeaderHeight(contentTop);
					if (SoftKeyBar.screenHeight < 200) {
						menuList.setRowSpacing(6);
					} else if (Theme.iconImages[0] != null) {
						menuList.setRowSpacing(Theme.iconImages[0].getHeight() / 2);
					} else {
						menuList.setRowSpacing(12);
					}
				}
				if (menuList.itemCount == 0 || pageOffset != this.lastPageOffset || screenState != 90) {
					menuList.clearItems();
					if (hasPrevPage()) {
						menuList.addItem(ListMenu.prevPageText, null, null, -1);
					}
					this.lastPageOffset = pageOffset;
					for (int i = pageOffset; i < pageOffset + com.drareto.core.BPMidlet.ITEM_PER_PAGE
							&& i < listItems.length; i++) {
						menuList.addItem(listItems[i], null, Theme.bulletImage, i + 1);
					}
					if (hasNextPage(listItems.length)) {
						menuList.addItem(ListMenu.nextPageText, null, null, -1);
					}
				}
				if (hasPrevPage()) {
					menuList.setSelectedIndex(1, true);
					break;
				}
				if (com.drareto.core.BPMidlet.ITEM_PER_PAGE != listItems.length) {
					menuList.setSelectedIndex(0, true);
				}
				break;
			}
			// Reached only when the case above finished without an exception.
			screenState = state;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// openLink sets inPlatformRequest so this signal is skipped while the platform request is
		// being made.
		if (!inPlatformRequest) {
			CoreMidlet.midlet.sem.signal();
		}
	}

	/**
	 * When the app is exiting, only garbage collection runs. Otherwise paintState draws and its
	 * errors are swallowed. The clip is then reset to the full screen and the soft keys are drawn
	 * last, so they sit on top of every state.
	 */
	public final void paint(Graphics g) {
		try {
			if (CoreMidlet.isExitApp) {
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}
			paintState(g);
		} catch (Throwable e) {
		}
		System.gc();
		Runtime.getRuntime().gc();
		g.setClip(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
		SoftKeyBar.drawSoftKeys(g);
	}

	/**
	 * Draws the current state and sets the soft-key labels and the Theme position counters. Any
	 * Throwable ends drawing silently.
	 */
	private void paintState(Graphics g) {
		try {
			// Reset on every paint. Each state then stores the 0-based selected position in
			// counterIndex and the item count in counterTotal.
			Theme.counterIndex = -1;
			Theme.counterTotal = -1;
			switch (screenState) {
			// The splash state calls updateLayout on every paint, so the screen size and centre
			// stay current while the app starts.
			case 10:
				int logoHeight = 0;
				updateLayout();
				g.setColor(Theme.bgColor);
				g.fillRect(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
				g.setClip(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
				// Draw logo if available
				if (Theme.logoImage != null) {
					g.drawImage(Theme.logoImage, SoftKeyBar.centerX, SoftKeyBar.centerY, 3);
					logoHeight = Theme.logoImage.getHeight();
				}
				// Draw app name
				if (Theme.splashImage == null && Theme.appName != null) {
					g.setColor(0x000000);
					BitmapFont.drawStyled(g, Theme.appName, SoftKeyBar.centerX,
							SoftKeyBar.centerY + logoHeight, 3, true);
					// ltrMode is set to true before the version line is drawn.
					BitmapFont.getInstance().ltrMode = true;
					BitmapFont.drawStyled(g, new StringBuffer().append("Version ")
							.append(CoreMidlet.APP_VERSION).toString(),
							SoftKeyBar.centerX, SoftKeyBar.centerY + logoHeight
									+ BitmapFont.getInstance().getLineHeight() + 2,
							3, true);
				}
				// Draw progress indicator
				int barWidth = SoftKeyBar.screenWidth - 20 * SoftKeyBar.screenWidth / 100;
				// On screens under 160 pixels tall the bar sits under the logo and the text lines;
				// with a 12-pixel line height it is 3 * 15 / 2 = 22 pixels below the logo. Taller
				// screens draw it one line above the bottom edge.
				if (SoftKeyBar.screenHeight < 160) {
					g.setColor(0x000000);
					g.drawRect(10 * SoftKeyBar.screenWidth
							/ 100 - 2,
							SoftKeyBar.centerY + logoHeight + 3
									* (BitmapFont.getInstance().getLineHeight() + 3)
									/ 2 - 2,
							(SoftKeyBar.screenWidth - 20 * SoftKeyBar.screenWidth / 100) + 4, 6);
					g.setColor(0x000000);
					g.fillRect(10 * SoftKeyBar.screenWidth / 100,
							SoftKeyBar.centerY + logoHeight + 3
									* (BitmapFont.getInstance().getLineHeight() + 3) / 2,
							MainCanvas.progress * barWidth / 6, 3);
				} else {
					g.setColor(0x000000);
					g.drawRect(10 * SoftKeyBar.screenWidth / 100 - 2,
							SoftKeyBar.screenHeight - BitmapFont.getInstance().getLineHeight() - 2,
							(SoftKeyBar.screenWidth - 20 * SoftKeyBar.screenWidth / 100) + 4, 6);
					g.setColor(0x000000);
					g.fillRect(10 * SoftKeyBar.screenWidth / 100,
							SoftKeyBar.screenHeight - BitmapFont.getInstance().getLineHeight(),
							MainCanvas.progress * barWidth / 6, 3);
				}
				// Blank labels, so no soft keys show during the splash.
				SoftKeyBar.leftSoftKeyText = "";
				SoftKeyBar.rightSoftKeyText = "";
				break;
			// The second splash screen draws the splash image at the screen centre with the app
			// name over it.
			case 20:
				g.setColor(Theme.bgColor);
				g.fillRect(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
				g.setClip(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
				if (Theme.splashImage != null) {
					g.drawImage(Theme.splashImage, SoftKeyBar.screenWidth / 2, SoftKeyBar.screenHeight / 2, 3);
				}
				g.setColor(Theme.lightTextColor);
				BitmapFont.drawStyled(g, Theme.appName, SoftKeyBar.centerX, SoftKeyBar.centerY, 3, true);
				SoftKeyBar.leftSoftKeyText = "";
				SoftKeyBar.rightSoftKeyText = "";
				break;
			// The text states share the header and the TextPage drawing; only the soft keys and
			// counters differ.
			case 30:
			case 50:
			case 60:
			case 80:
				drawHeader(g);
				textView.paint(g);
				if (screenState == 60) {
					SoftKeyBar.leftSoftKeyText = "Ok";
					SoftKeyBar.rightSoftKeyText = "";
				} else if (screenState == 80) {
					SoftKeyBar.leftSoftKeyText = "Continue";
					SoftKeyBar.rightSoftKeyText = "Back";
				} else {
					// Rows without a number (-1) give counterIndex = -1.
					Theme.counterIndex = (menuList.items[menuList.selectedIndex].number
							- 1) >= 0 ? (menuList.items[menuList.selectedIndex].number - 1) : -1;
					// Entry pages count within listItems; the info page counts with the menu row
					// number against the menu length.
					if (screenState == 50) {
						Theme.counterIndex = listIndex;
						Theme.counterTotal = listItems.length;
					} else {
						Theme.counterIndex = (menuList.items[menuList.selectedIndex].number
								- 1) >= 0 ? (menuList.items[menuList.selectedIndex].number - 1) : -1;
						Theme.counterTotal = menuItems.length;
					}
					// The left key reads Next while hasNextItem allows it, and Home otherwise;
					// keyPressed returns to the menu in that case.
					if (hasNextItem()) {
						SoftKeyBar.leftSoftKeyText = "Next";
					} else {
						SoftKeyBar.leftSoftKeyText = "Home";
					}
					// Prev. is shown only strictly inside the range. With itemCount 22, listIndex
					// 0 or 21 shows Back, matching the back handling in keyPressed.
					if (listIndex > 0 && listIndex < (itemCount - 1)) {
						SoftKeyBar.rightSoftKeyText = "Prev.";
					} else {
						SoftKeyBar.rightSoftKeyText = "Back";
					}
				}
				break;
			// On the main menu the counter follows only icon rows; markers and the three trailing
			// rows leave it at -1 or unchanged.
			case 40:
				drawHeader(g);
				if (menuList != null) {
					try {
						menuList.paintItems(g, 0, contentTop);
						// Only icon-bearing menu rows update counterIndex.
						if (menuList.items[menuList.selectedIndex].number <= menuItems.length - 3) {
							Theme.counterIndex = (menuList.items[menuList.selectedIndex].number
									- 1) >= 0 ? (menuList.items[menuList.selectedIndex].number - 1) : -1;
						}
						// counterTotal is the number of icon rows, menuItems.length - 3; for
						// example, 15 items give 12.
						if (screenState == 40) {
							Theme.counterTotal = menuItems.length - 3;
						} else if (screenState == 40) {
							Theme.counterTotal = menuItems.length;
						} else {
							Theme.counterTotal = menuList.itemCount;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				SoftKeyBar.leftSoftKeyText = "Select";
				SoftKeyBar.rightSoftKeyText = "Home";
				// The right key reads Exit on the main menu because command 2000 in state 40 exits
				// the app.
				if (screenState == 40) {
					SoftKeyBar.rightSoftKeyText = "Exit";
				}
				break;
			// Counters are set inside the try, so an error leaves them at -1, but the soft-key
			// labels below are still set.
			case 70:
			case 90:
				drawHeader(g);
				if (menuList != null) {
					try {
						menuList.paintItems(g, 0, contentTop);
						// Marker rows are numbered -1, so they pass this check and give
						// counterIndex -1.
						if (menuList.items[menuList.selectedIndex].number <= listItems.length) {
							Theme.counterIndex = (menuList.items[menuList.selectedIndex].number
									- 1) >= 0 ? (menuList.items[menuList.selectedIndex].number - 1) : -1;
						}
						if (screenState == 90) {
							Theme.counterTotal = listItems.length;
						} else {
							Theme.counterTotal = menuList.itemCount;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				SoftKeyBar.leftSoftKeyText = "Select";
				SoftKeyBar.rightSoftKeyText = "Back";
				break;
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Enters state 10, loads the logo and splash image, and starts a timer that first fires after
	 * 1 s and then every 500 ms. The timer reads MainCanvas.instance, so instance must be set
	 * before then.
	 */
	private static void startSplash(int state) {
		screenState = state;
		if (screenState == 10) {
			try {
				lastKeyTime = -1L;
				if (Theme.logoImage == null) {
					Theme.logoImage = SoftKeyBar.loadImage("/drareto.png");
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
			splashStep = 0;
			Theme.splashImage = SoftKeyBar.loadImage("/splash.png");
			new Timer().schedule(new TimerTask() {
				public final void run() {
					if (CoreMidlet.isExitApp) {
						return;
					}
					// While the app is paused, ticks do nothing, and the splash waits.
					if (!CoreMidlet.isPaused) {
						// On the first tick the background tile is loaded. If a splash image
						// exists, the state moves to 20 and the next tick finishes startup.
						// Otherwise this tick cancels the timer and runs the loading sequence
						// itself, raising progress to 5 and then 6 with 500 ms pauses before
						// refresh opens the menu.
						if (MainCanvas.screenState == 10) {
							try {
								Theme.backgroundTile = SoftKeyBar.loadImage("/bg.png");
								if (Theme.splashImage != null) {
									MainCanvas.screenState = 20;
								} else {
									cancel();
									TextResources.getInstance().loadTitle();
									initItemIds();
									Thread.sleep(500L);
									progress = 5;
									CoreMidlet.midlet.sem.signal();
									splashStep = 1;
									Thread.sleep(500L);
									progress = 6;
									CoreMidlet.midlet.sem.signal();
									MainCanvas.refresh(MainCanvas.instance);
									Thread.yield();
									splashStep = 0;
								}
								// The logo is released after the first tick because later screens
								// do not draw it.
								Theme.logoImage = null;
							} catch (Throwable th) {

							}
							CoreMidlet.midlet.sem.signal();
							Thread.yield();
						} else if (MainCanvas.screenState == 20) {
							splashStep = 0;
							cancel();
							while (splashStep < 5) {
								CoreMidlet.midlet.sem.signal();
								if (splashStep == 2) {
									initItemIds();
								} else {
									try {
										Thread.sleep(500L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								splashStep++;
							}
							splashStep = 0;
							MainCanvas.refresh(MainCanvas.instance);
							Thread.yield();
						}
						System.gc();
						Runtime.getRuntime().gc();
					}
				}

				// Array elements start at 0, so the ids are 0 to n - 1; for example, 5 menu items
				// give {0, 1, 2, 3, 4}. menuItems must be set.
				private void initItemIds() {
					instance.itemIds = new int[instance.menuItems.length];
					for (int i = 1; i < instance.itemIds.length; i++) {
						instance.itemIds[i] = instance.itemIds[i - 1] + 1;
					}
				}
			}, 1000L, 500L);
		}
	}

	/**
	 * Keys are ignored within 150 ms of the last handled key and during the splash states, which
	 * are below 30. The finally block also runs for the early returns, so every handled key
	 * signals sem, runs garbage collection and updates lastKeyTime.
	 */
	public final void keyPressed(int keyCode) {
		if (System.currentTimeMillis() - lastKeyTime >= 150L && screenState >= 30) {
			int command = PlatformKeys.mapKeyCode(keyCode);
			try {
				switch (command) {
				// Commands 1000 and 3000 both act as select or forward.
				case 1000:
				case 3000:
					switch (screenState) {
					case 40:
						int selectedIndex = menuList.selectedIndex;
						// With a previous page, row 0 is the previous-page marker.
						if (hasPrevPage() && selectedIndex == 0) {
							pageOffset -= com.drareto.core.BPMidlet.ITEM_PER_PAGE;
							showState(40);
							return;
						}
						// The next-page marker is the last row, or second-last when a promo row
						// follows it; the promo row opens the code list.
						if (hasNextPage(menuItems.length)) {
							if (menuList.selectedIndex == menuList.itemCount - 1 && !com.drareto.core.BPMidlet.IS_PROMO
									|| menuList.selectedIndex == menuList.itemCount - 2
											&& com.drareto.core.BPMidlet.IS_PROMO) {
								pageOffset += com.drareto.core.BPMidlet.ITEM_PER_PAGE;
								showState(40);
								return;
							} else if (menuList.selectedIndex == menuList.itemCount - 1
									&& com.drareto.core.BPMidlet.IS_PROMO) {
								showAppsList();
								return;
							}
						} else if (com.drareto.core.BPMidlet.IS_PROMO && menuList.selectedIndex == menuList.itemCount - 1) {
							showAppsList();
							break;
						}
						// Turns the row into an absolute menu index. For example, pageOffset 8, a
						// marker present and row 3 give 8 + 3 - 1 = 10.
						lastSelected = pageOffset + menuList.selectedIndex - (hasPrevPage() ? 1 : 0);
						// Icon rows open the submenu, loading listItems on first use and starting
						// its paging at 0. With 15 items, row number 12 gives 11 < 12. The three
						// trailing rows have number -1 and fall through to the info page.
						if (menuList.items[menuList.selectedIndex].number - 1 < menuItems.length - 3
								&& menuList.items[menuList.selectedIndex].number != -1) {
							if (listItems == null) {
								TextResources.getInstance().loadSubmenu();
							}
							pageOffset = 0;
							showState(90);
							return;
						}
						showState(60);
						break;
					case 50:
						// On an entry page, select moves to the next entry, and after the last
						// entry returns to the first menu page.
						if (hasNextItem()) {
							listIndex++;
							showState(50);
							return;
						}
						resetToMenu();
						break;
					case 60:
						showState(40);
						break;
					// The code list has no marker rows, so selectedIndex is also the codeTable row
					// that openLink uses in state 80.
					case 70:
						showState(80);
						break;
					case 80:
						openLink(menuList.selectedIndex);
						break;
					case 90:
						int subMenuIndex = menuList.selectedIndex;
						if (hasPrevPage() && subMenuIndex == 0) {
							pageOffset -= com.drareto.core.BPMidlet.ITEM_PER_PAGE;
							showState(90);
							return;
						}
						// The submenu has no promo row, so the next-page marker is always the last
						// row.
						if (hasNextPage(listItems.length) && menuList.selectedIndex == menuList.itemCount - 1) {
							pageOffset += com.drareto.core.BPMidlet.ITEM_PER_PAGE;
							showState(90);
							return;
						}
						// Rows are numbered from 1 by their index in listItems.
						listIndex = menuList.items[menuList.selectedIndex].number - 1;
						// Entries are loaded only when listEntries is null; states 40 and 70 clear
						// it, so a newly chosen topic loads its entries.
						if (listEntries == null) {
							setCurrentIndex(listIndex);
						}
						showState(50);
						break;
					default:
						return;
					}
					break;
				// Command 2000 is back; on the main menu it exits.
				case 2000:
					switch (screenState) {
					case 30:
						resetToMenu();
						break;
					case 40:
						CoreMidlet.midlet.exitApp();
						break;
					case 50:
						// At the first or last entry, back returns to the submenu; otherwise it
						// steps to the previous entry. With itemCount 22, listIndex 21 goes to the
						// submenu.
						if (listIndex <= 0 || listIndex >= itemCount - 1) {
							showState(90);
						} else {
							listIndex--;
							showState(50);
						}
						break;
					case 70:
						resetToMenu();
						break;
					case 80:
						showAppsList();
						break;
					// For example, lastSelected 12 with 8 items per page gives pageOffset 12 - 4 =
					// 8.
					case 90:
						// Back to the main menu page that holds the topic.
						pageOffset = lastSelected - lastSelected % com.drareto.core.BPMidlet.ITEM_PER_PAGE;
						showState(40);
						break;
					default:
						return;
					}
					break;
				// Commands 5000 and 6000 are passed unchanged to whichever view the state shows.
				case 5000:
					switch (screenState) {
					case 30:
					case 50:
					case 60:
					case 80:
						textView.handleCommand(command);
						break;
					case 40:
					case 70:
					case 90:
						menuList.handleKey(command);
						break;
					default:
						return;
					}
					break;
				case 6000:
					switch (screenState) {
					case 30:
					case 50:
					case 60:
					case 80:
						textView.handleCommand(command);
						break;
					case 40:
					case 70:
					case 90:
						menuList.handleKey(command);
						break;
					default:
						return;
					}
					break;
				// Command 7000 moves back one page in the menus or one entry on an entry page; at
				// the start it does nothing.
				case 7000:
					switch (screenState) {
					case 30:
						if (focusIndex > 0) {
							listIndex--;
							showState(30);
						}
						break;
					case 40:
						if (hasPrevPage()) {
							pageOffset -= com.drareto.core.BPMidlet.ITEM_PER_PAGE;
							showState(40);
						}
						break;
					case 50:
						if (listIndex > 0) {
							listIndex--;
							showState(50);
						}
						break;
					case 90:
						if (hasPrevPage()) {
							pageOffset -= com.drareto.core.BPMidlet.ITEM_PER_PAGE;
							showState(90);
						}
						break;
					default:
						return;
					}
					break;
				// Command 8000 moves forward one page or entry. In state 30 it also advances the
				// list selection and loads entries for the new row's number.
				case 8000:
					switch (screenState) {
					case 30:
						if (hasNextItem()) {
							listIndex++;
							menuList.setSelectedIndex(menuList.selectedIndex + 1, true);
							setCurrentIndex(menuList.items[menuList.selectedIndex].number
									- 1);
							showState(30);
						} else {
							showState(40);
						}
						break;
					case 40:
						if (hasNextPage(menuItems.length)) {
							pageOffset += com.drareto.core.BPMidlet.ITEM_PER_PAGE;
							showState(40);
						}
						break;
					case 50:
						if (hasNextItem()) {
							listIndex++;
							showState(50);
						}
						break;
					case 90:
						if (hasNextPage(listItems.length)) {
							pageOffset += com.drareto.core.BPMidlet.ITEM_PER_PAGE;
							showState(90);
						}
						break;
					default:
						return;
					}
					break;
				}
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				CoreMidlet.midlet.sem.signal();
				System.gc();
				Runtime.getRuntime().gc();
				lastKeyTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Returns to the first main-menu page.
	 */
	private void resetToMenu() {
		pageOffset = 0;
		showState(40);
	}

	private void showAppsList() {
		pageOffset = 0;
		showState(70);
	}

	/**
	 * On entry pages the limit is itemCount - 1 (true up to listIndex 20 when itemCount is 22).
	 * Elsewhere focusIndex is compared with itemCount - 3.
	 */
	private boolean hasNextItem() {
		if (screenState == 50) {
			if (listIndex < (itemCount - 1)) {
				return true;
			}
			return false;
		}
		if (focusIndex < (itemCount - 2 - 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Runs garbage collection, rebuilds the main menu, then signals sem once more after
	 * showState's own signal.
	 */
	private void reloadMenu() {
		System.gc();
		Runtime.getRuntime().gc();
		showState(40);
		CoreMidlet.midlet.sem.signal();
	}

	public final void sizeChanged(int w, int h) {
		updateLayout();
	}

	/**
	 * Raises a header of 22 pixels or less to exactly 22 and sets the footer to 22 as well; a
	 * 30-pixel header stays 30 and leaves the footer unchanged.
	 */
	private void updateLayout() {
		if (Theme.headerHeight <= 22) {
			Theme.footerHeight = 22;
			Theme.headerHeight = 22;
		}
		SoftKeyBar.screenHeight = getHeight();
		SoftKeyBar.screenWidth = getWidth();
		// The centre values are recomputed only when the width changes; centerY is set to
		// half the height at the same time.
		if (SoftKeyBar.centerX != (SoftKeyBar.screenWidth / 2)) {
			SoftKeyBar.centerX = SoftKeyBar.screenWidth / 2;
			SoftKeyBar.centerY = SoftKeyBar.screenHeight / 2;
		}
	}

	/**
	 * Fills the screen with the highlight colour on the main menu and the shadow colour elsewhere,
	 * then draws the cached tiled background and the title image, or a header bar with
	 * state-specific text.
	 */
	private void drawHeader(Graphics g) {
		if (screenState == 40) {
			g.setColor(Theme.highlightColor);
		} else {
			g.setColor(Theme.shadowColor);
		}
		g.fillRect(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
		g.setClip(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
		// Tile the background image once into a cached full-screen image
		if (Theme.backgroundImage == null && Theme.backgroundTile != null) {
			Theme.backgroundImage = Image.createImage(SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
			this.bgGraphics = Theme.backgroundImage.getGraphics();
			// The <= bounds add one more tile past each edge, so partial tiles still cover the
			// last pixels. Anchor 20 is TOP | LEFT.
			for (int xLoop = 0; xLoop <= SoftKeyBar.screenWidth; xLoop += Theme.backgroundTile.getWidth()) {
				for (int i = 0; i <= SoftKeyBar.screenHeight; i += Theme.backgroundTile.getHeight()) {
					this.bgGraphics.drawImage(Theme.backgroundTile, xLoop, i, 20);
				}
			}
		}
		if (Theme.backgroundImage != null) {
			g.drawImage(Theme.backgroundImage, 0, 0, 0);
		}
		if (Theme.titleImage != null) {
			// Anchor 17 is TOP | HCENTER, which centres the title horizontally 1 pixel below the
			// top.
			g.drawImage(Theme.titleImage, SoftKeyBar.screenWidth / 2, 1, 17);
			return;
		}
		g.setColor(Theme.borderColor);
		g.fillRect(0, 0, SoftKeyBar.screenWidth, Theme.headerHeight);
		g.setColor(Theme.titleColor);
		if (screenState == 80 && currentItem != null) {
			BitmapFont.drawStyled(g, this.currentItem, SoftKeyBar.centerX, Theme.headerHeight / 2, 3, true);
			return;
		} else if (screenState == 50) {
			// Entry pages show the entry's list title, cut to fit by truncateText.
			BitmapFont.drawStyled(g, truncateText(listItems[listIndex]), SoftKeyBar.centerX + 2,
					Theme.headerHeight / 2, 3, true);
			return;
		} else if (screenState == 90) {
			BitmapFont.getInstance().ltrMode = true;
			BitmapFont.getInstance().setBold(true);
			// The submenu header shows the 1-based topic number, lastSelected + 1.
			BitmapFont.getInstance().drawAligned(g, new StringBuffer().append("Number ").append(lastSelected + 1).toString(), SoftKeyBar.centerX, Theme.headerHeight / 2, 3, true);
			return;
		} else {
			BitmapFont.drawStyled(g, Theme.appName, SoftKeyBar.centerX, Theme.headerHeight / 2, 3, true);
			return;
		}
	}

	/**
	 * Null or blank text is returned unchanged. Text wider than screenWidth - 15 is rebuilt
	 * character by character, starting from the width of the three-character suffix, and stops
	 * before the first character that would pass the limit. On a 176-pixel screen that limit is
	 * 161.
	 */
	public static String truncateText(String inputText) {
		if (inputText == null || inputText.trim().equals("")) {
			return inputText;
		}
		if (BitmapFont.getInstance().measureWidth(inputText, false) > SoftKeyBar.screenWidth
				- 15) {
			String tmp = new StringBuffer().append("").append(ellipsisChar)
					.append(ellipsisChar)
					.append(ellipsisChar).toString();
			int warningWidth = BitmapFont.getInstance().measureWidth(tmp, false);
			StringBuffer outBuffer = new StringBuffer();
			for (int i = 0; i < inputText.length(); i++) {
				warningWidth += BitmapFont.getInstance().measureWidth(new StringBuffer().append("").append(inputText.charAt(i)).toString(),
						false);
				if (warningWidth > SoftKeyBar.screenWidth - 15) {
					outBuffer.append(tmp);
					break;
				}
				outBuffer.append(inputText.charAt(i));
			}
			return outBuffer.toString();
		}
		return inputText;
	}

	/**
	 * Sets both focusIndex and listIndex, then loads the entries for itemIds[index] under topic
	 * lastSelected. index must be within itemIds.
	 */
	private void setCurrentIndex(int index) {
		focusIndex = index;
		listIndex = focusIndex;
		if (focusIndex == 0) {
			TextResources.getInstance().loadEntries(this.itemIds[this.focusIndex], 1,
					this.lastSelected);
		} else {
			TextResources.getInstance().loadEntries(this.itemIds[this.focusIndex], 1,
					this.lastSelected);
		}
	}

	/**
	 * The splash timer is scheduled before the canvas is shown; serviceRepaints then forces the
	 * first state-10 paint to run at once.
	 */
	public final void showSplashScreen() {
		startSplash(10);
		CoreMidlet.switchDisplay(instance);
		serviceRepaints();
		serviceRepaints();
	}

	private boolean hasPrevPage() {
		if (pageOffset > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the next page start against the length of the list being paged: menuItems.length
	 * in the main menu, listItems.length in the submenu.
	 */
	private boolean hasNextPage(int length) {
		if (pageOffset + com.drareto.core.BPMidlet.ITEM_PER_PAGE < length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * While inPlatformRequest is set, showState skips its sem.signal() call. On success the app exits
	 * 500 ms after the request. On an exception the help list is shown again.
	 */
	private void openLink(int index) {
		String link = null;
		inPlatformRequest = true;
		try {
			// Nothing happens unless codeTable column 1 and linkPrefix are both set; the request
			// URL is the prefix followed by that value.
			if ((link = Theme.codeTable[index][1]) != null && Theme.linkPrefix != null) {
				CoreMidlet.midlet.platformRequest(new StringBuffer().append(Theme.linkPrefix)
						.append(link).toString());
				// The 500 ms sleep runs on the key-handling thread before the app exits.
				Thread.sleep(500L);
				CoreMidlet.midlet.exitApp();
			}
		} catch (Exception ex) {
			inPlatformRequest = false;
			showAppsList();
		}
		inPlatformRequest = false;
	}

	/**
	 * Static entry point that lets the splash timer open the main menu on a given canvas.
	 */
	public static void refresh(MainCanvas midletCanvas) {
		midletCanvas.reloadMenu();
	}
}
