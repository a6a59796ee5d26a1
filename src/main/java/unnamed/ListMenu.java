/*
 * Keeps up to capacity ListItem rows, a selected index and an inclusive window
 * firstVisible..lastVisible of rows to paint, and draws them with a title, badges, icons and a
 * scroll bar. Key codes 5000 and 6000 move the selection with wraparound; handleKey, removeItem
 * and both geometry setters then call adjustVisibleRange so the window holds the selection. A
 * selected row too wide to fit is rendered once into the static popupImage, and a ScrollTask on
 * scrollTimer shifts scrollX while later paints draw the image there. Key presses and
 * stopScrolling null popupImage and cancel refreshTask, forcing a rebuild on the next paint.
 */
package unnamed;

import com.drareto.core.CoreMidlet;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu {
   private Image selectedIcon;
   private Image normalIcon;
   /**
    * Marquee image of the selected row's text; null means the next paint decides afresh whether to
    * build one. Being static, it is shared by all menus.
    */
   public static Image popupImage = null;
   /**
    * Graphics of popupImage, written to while that image is being built.
    */
   public Graphics popupGraphics = null;
   public int width;
   public int height;
   /**
    * Limit checked by appendItem; the items array is sized from it once, when the field is
    * initialized.
    */
   public int capacity = 100;
   public int rowSpacing;
   public int headerHeight;
   public String title;
   public int itemCount = 0;
   public int selectedIndex = 0;
   /**
    * Slots 0 to itemCount - 1 hold rows; later slots stay null.
    */
   public ListItem[] items = new ListItem[this.capacity];
   /**
    * With lastVisible, an inclusive index range of painted rows kept inside 0..itemCount - 1.
    */
   public int firstVisible = 0;
   public int lastVisible = 0;
   /**
    * Font line height; each row is itemHeight + rowSpacing pixels tall.
    */
   public int itemHeight;
   /**
    * Whole rows that fit under the header; a list with more items than this gets a scroll bar and
    * narrower rows.
    */
   public int visibleRows;
   /**
    * Any value above -1 lets the selected row use drawScrollingText; -1 or less draws it as plain
    * text.
    */
   public int marqueeEnabled = 1;
   public Timer scrollTimer;
   private String titleSuffix = "";
   public static String prevPageText = "\u063c\u063c\u063c \u0650\u0672\u0665\u0676\u0669\u066f\u0675\u0673";
   /**
    * A row whose primary text equals nextPageText is drawn anchored to the right instead of after
    * its icon.
    */
   public static String nextPageText = "\u064e\u0665\u0678\u0674 \u063e\u063e\u063e";
   public boolean hideTitle;
   /**
    * Shared by all menus; drawScrollingText replaces it with a newly scheduled task.
    */
   public static ScrollTask refreshTask;
   /**
    * Primary text the current popupImage was built for; a different text at the next paint
    * discards the image.
    */
   public static String lastScrollText;
   /**
    * Read by ScrollTask: 0 moves scrollX 5 px left per tick, 1 moves it 5 px right.
    */
   public int scrollDirection;
   /**
    * Left edge where popupImage is drawn; it starts at scrollBaseX + 5.
    */
   public int scrollX;
   public int scrollBaseX;
   /**
    * Width of the wider of the row's two texts, which is the popupImage width less 5.
    */
   public int scrollTextWidth;
   /**
    * Right edge of the marquee area; ScrollTask turns right once the text's end reaches 10 px
    * short of it.
    */
   public int scrollLimit;
   /**
    * Clip captured when popupImage is built and restored after each draw of it.
    */
   public int savedClipX;
   public int savedClipY;
   public int savedClipWidth;
   public int savedClipHeight;

   /**
    * Height leaves out the footer, and visibleRows counts whole rows below the header: height 300,
    * header 30, line height 14 and spacing 6 give (300 - 30) / 20 = 13.
    */
   public ListMenu(String menuTitle) {
      this.title = menuTitle;
      this.width = SoftKeyBar.screenWidth;
      this.height = SoftKeyBar.screenHeight - Theme.footerHeight;
      this.headerHeight = CoreMidlet.HEADER_HEIGHT;
      this.itemHeight = BitmapFont.getInstance().getLineHeight();
      this.rowSpacing = 6;
      this.visibleRows = (this.height - this.headerHeight) / (this.itemHeight + this.rowSpacing);
      this.scrollTimer = new Timer();
      // Not scheduled here; it only gives handleKey and stopScrolling a task to cancel before any
      // marquee has started.
      refreshTask = new ScrollTask(this, null);
   }

   /**
    * Moves the window so it contains selectedIndex, keeping visibleRows rows when it can. With
    * visibleRows 5 and window 0..4, selecting 7 gives 3..7, and then selecting 1 gives 1..5; a
    * window shorter than visibleRows grows one row upward per call. The clamps keep lastVisible
    * below itemCount and firstVisible at 0 or more, so an empty list ends with lastVisible at -1.
    */
   private void adjustVisibleRange() {
      if (this.selectedIndex < this.firstVisible) {
         this.firstVisible = this.selectedIndex;
         this.lastVisible = this.firstVisible + this.visibleRows - 1;
      } else if (this.selectedIndex > this.lastVisible) {
         this.lastVisible = this.selectedIndex;
         this.firstVisible = this.lastVisible - this.visibleRows + 1;
      } else if (this.lastVisible - this.firstVisible < this.visibleRows - 1) {
         this.firstVisible--;
      }

      if (this.lastVisible >= this.itemCount) {
         this.lastVisible = this.itemCount - 1;
      }

      if (this.firstVisible < 0) {
         this.firstVisible = 0;
      }
   }

   /**
    * Acts on 5000 and 6000, which PlatformKeys.mapKeyCode returns for the up and down keys, and
    * ignores every key on an empty list. A move onto an unselectable row skips exactly one more
    * row in the same direction.
    */
   public final void handleKey(int keyCode) {
      if (this.itemCount >= 1) {
         switch (keyCode) {
            case 5000:
               // Dropping the image and stopping the task makes drawScrollingText rebuild the
               // marquee for the newly selected row.
               popupImage = null;
               refreshTask.cancel();
               if (this.selectedIndex > 0) {
                  if (this.itemCount > 0) {
                     // Since selectedIndex > 0 here this is simply one less, e.g. 3 with 10 items
                     // gives ((2 % 10) + 10) % 10 = 2.
                     this.selectedIndex = ((this.selectedIndex - 1) % this.itemCount + this.itemCount) % this.itemCount;
                     this.adjustVisibleRange();
                  }
               } else {
                  // Up from the first row wraps to the last.
                  this.selectedIndex = this.itemCount - 1;
                  this.adjustVisibleRange();
               }

               if (this.items[this.selectedIndex].unselectable) {
                  // Java's % keeps the dividend's sign, so from index 0 with 10 items this gives
                  // ((-1 % 10) + 10) % 10 = 9, the last row.
                  this.selectedIndex = ((this.selectedIndex - 1) % this.itemCount + this.itemCount) % this.itemCount;
                  this.adjustVisibleRange();
                  return;
               } else if (this.selectedIndex > 0
                  && this.selectedIndex == this.firstVisible
                  && this.items[this.selectedIndex - 1].unselectable
                  && this.firstVisible > 0) {
                  this.firstVisible--;
                  this.lastVisible--;
                  return;
               }
               break;
            case 6000:
               popupImage = null;
               refreshTask.cancel();
               if (this.selectedIndex < this.itemCount - 1) {
                  if (this.itemCount > 0) {
                     // The last index never reaches this line; it takes the else branch and wraps
                     // to 0.
                     this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
                     this.adjustVisibleRange();
                  }
               } else {
                  this.selectedIndex = 0;
                  this.adjustVisibleRange();
               }

               // Moves down past an unselectable row, wrapping to the top at the end of the list.
               if (this.items[this.selectedIndex].unselectable) {
                  this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
                  this.adjustVisibleRange();
               }
         }
      }
   }

   /**
    * Unlike the constructor and setRowSpacing, this also subtracts CoreMidlet.FOOTER_HEIGHT when
    * counting visibleRows. The window then grows by at most one row, lastVisible is capped at
    * visibleRows - 1 as an absolute index (3 for four rows), and adjustVisibleRange moves the
    * window back to the selection.
    */
   public final void setHeaderHeight(int newHeaderHeight) {
      this.headerHeight = newHeaderHeight;
      this.visibleRows = (this.height - this.headerHeight - CoreMidlet.FOOTER_HEIGHT) / (this.itemHeight + this.rowSpacing);
      if (this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
         this.lastVisible++;
      }

      if (this.lastVisible >= this.visibleRows) {
         this.lastVisible = this.visibleRows - 1;
      }

      this.adjustVisibleRange();
   }

   /**
    * Recounts visibleRows for the new spacing: 270 px under the header with line height 14 gives
    * 270 / 20 = 13 rows at spacing 6 and 270 / 24 = 11 at spacing 10. The window then grows by one
    * row before being realigned.
    */
   public final void setRowSpacing(int spacing) {
      this.rowSpacing = spacing;
      this.visibleRows = (this.height - this.headerHeight) / (this.itemHeight + this.rowSpacing);
      if (this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
         this.lastVisible++;
      }

      this.adjustVisibleRange();
   }

   /**
    * Paints the title and rows firstVisible..lastVisible from y downward, then a scroll bar when
    * items exceed visibleRows. Colour and clip are saved first and restored at the end, any
    * exception is printed rather than passed on, and garbage collection is requested after every
    * paint.
    */
   public final void paintItems(Graphics graphics, int x, int y) {
      try {
         int currentY = y;
         int originalColor = graphics.getColor();
         int clipLeft = graphics.getClipX();
         int clipTop = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         // Rows are clipped to the menu width and to the height left below y.
         graphics.setClip(x, y, this.width, this.height - y);
         if (this.title != null && !this.hideTitle) {
            graphics.setColor(Theme.titleColor);
            BitmapFont.drawStyled(
               graphics, new StringBuffer().append(this.title).append(this.titleSuffix).toString(), SoftKeyBar.centerX,
               currentY + 1, 17, true
            );
            // The title takes a fixed 16 px before the first row.
            currentY += 16;
         }

         if (this.itemCount > 0) {
            for (int i = this.firstVisible; i <= this.lastVisible; i++) {
               int cursorX = x;
               // Badge and icon drawing change the clip, so each row starts again from the menu
               // clip.
               graphics.setClip(x, y, this.width, this.height - y);
               int drawWidth = SoftKeyBar.screenWidth;
               // With a scroll bar shown, the row background stops 8 px short of the screen edge.
               if (this.itemCount > this.visibleRows) {
                  drawWidth = SoftKeyBar.screenWidth - 8;
               }

               // The selected row is filled whatever the theme; other rows are filled only when
               // Theme.backgroundImage is null, so an image can show through.
               if (this.selectedIndex == i) {
                  graphics.setColor(Theme.selectedRowColor);
                  graphics.fillRect(0, currentY, drawWidth, this.rowSpacing - 1 + this.itemHeight);
               } else {
                  graphics.setColor(Theme.highlightColor);
                  if (Theme.backgroundImage == null) {
                     graphics.fillRect(0, currentY, drawWidth, this.rowSpacing - 1 + this.itemHeight);
                  }
               }

               // Bevel frame with accent lines on the top and left and two rowEdgeColor lines at
               // the bottom and right. With line height 14 and spacing 6 the row is 20 px tall,
               // and the bottom lines sit at currentY + 17 and + 18.
               graphics.setColor(Theme.accentColor);
               graphics.drawLine(0, currentY, drawWidth, currentY);
               graphics.drawLine(0, currentY, 0, currentY + this.itemHeight + this.rowSpacing - 1);
               graphics.setColor(Theme.rowEdgeColor);
               graphics.drawLine(
                  0,
                  currentY + this.itemHeight + this.rowSpacing - 1 - 2,
                  drawWidth,
                  currentY + this.itemHeight + this.rowSpacing - 1 - 2
               );
               graphics.drawLine(
                  0,
                  currentY + this.itemHeight + this.rowSpacing - 1 - 1,
                  drawWidth,
                  currentY + this.itemHeight + this.rowSpacing - 1 - 1
               );
               graphics.drawLine(
                  drawWidth - 2, currentY, drawWidth - 2, currentY + this.itemHeight + this.rowSpacing - 1 - 2
               );
               graphics.drawLine(
                  drawWidth - 1, currentY, drawWidth - 1, currentY + this.itemHeight + this.rowSpacing - 1 - 2
               );
               // The badge needs a number other than -1 and no row icon; its background is
               // selectedIcon or normalIcon, and nothing is drawn when that image is null.
               if (this.items[i].number != -1 && this.items[i].icon == null) {
                  if (i == this.selectedIndex) {
                     if (this.selectedIcon != null) {
                        // The badge sits at the screen's left edge, so the clip is widened to
                        // start at x 0.
                        graphics.setClip(0, y, SoftKeyBar.screenWidth, this.height - y);
                        // Anchor 3 is HCENTER | VCENTER, so the badge image and the number drawn
                        // over it share one center; for a 16 px image that center is at x 10.
                        graphics.drawImage(
                           this.selectedIcon,
                           2 + this.selectedIcon.getWidth() / 2,
                           currentY + (this.itemHeight + this.rowSpacing - 1) / 2,
                           3
                        );
                        // Text then starts past the badge: a 16 px image moves cursorX by 19.
                        cursorX += 1 + this.selectedIcon.getWidth() + 2;
                        graphics.setColor(Theme.selectedColor);
                        BitmapFont.getInstance().ltrMode = true;
                        BitmapFont.draw(
                           graphics,
                           new StringBuffer().append("").append(this.items[i].number).toString(),
                           2 + this.selectedIcon.getWidth() / 2,
                           currentY + (this.itemHeight + this.rowSpacing - 1) / 2,
                           3
                        );
                     }
                  } else if (this.normalIcon != null) {
                     graphics.setClip(0, y, SoftKeyBar.screenWidth, this.height - y);
                     graphics.drawImage(
                        this.normalIcon,
                        2 + this.normalIcon.getWidth() / 2,
                        currentY + (this.itemHeight + this.rowSpacing - 1) / 2,
                        3
                     );
                     graphics.setColor(Theme.badgeTextColor);
                     BitmapFont.getInstance().ltrMode = true;
                     BitmapFont.draw(
                        graphics,
                        new StringBuffer().append("").append(this.items[i].number).toString(),
                        2 + this.normalIcon.getWidth() / 2,
                        currentY + (this.itemHeight + this.rowSpacing - 1) / 2,
                        3
                     );
                     cursorX += 1 + this.normalIcon.getWidth() + 2;
                  }
               }

               // Returns to the menu clip for the icon and the text.
               graphics.setClip(x, y, this.width, this.height - y);
               if (this.items[i].icon != null) {
                  // Anchor 6 is LEFT | VCENTER, so the icon is centered on the full row height;
                  // the text after it starts 2 px past its right side.
                  graphics.drawImage(this.items[i].icon, cursorX, currentY + (this.itemHeight + this.rowSpacing) / 2, 6);
                  cursorX += this.items[i].icon.getWidth() + 2;
               }

               if (this.itemCount > this.visibleRows) {
                  // Text is clipped 5 px short of the menu width, and 7 px more when a scroll bar
                  // is shown.
                  graphics.setClip(x, y, this.width - 5 - 7, this.height - y);
               } else {
                  graphics.setClip(x, y, this.width - 5, this.height - y);
               }

               cursorX += 3;
               // Only the selected row scrolls, and only when marqueeEnabled is above -1 and the
               // row is not centered; the height passed is the row height less one.
               if (this.selectedIndex == i
                  && this.marqueeEnabled > -1
                  && !this.items[i].centered) {
                  this.drawScrollingText(
                     graphics,
                     this.items[i].primaryText,
                     this.items[i].secondaryText,
                     Theme.selectedRowColor,
                     Theme.whiteColor,
                     cursorX,
                     currentY + 1,
                     this.width - cursorX,
                     this.itemHeight + this.rowSpacing - 1
                  );
               } else {
                  graphics.setColor(Theme.rowTextColor);
                  if (this.items[i].centered) {
                     // Centered rows use 0x0000FF text. With Theme.globeImage, drawX starts half
                     // the text width, half the image width and 6 px left of centerX: text 60 and
                     // image 12 give centerX - 42, and the text then starts at centerX - 24.
                     graphics.setColor(255);
                     int drawX;
                     if (Theme.globeImage != null) {
                        drawX = SoftKeyBar.centerX
                           - BitmapFont.getInstance().stringWidth(this.items[i].primaryText) / 2
                           - Theme.globeImage.getWidth() / 2
                           - 6;
                        graphics.drawImage(Theme.globeImage, drawX, currentY + (this.itemHeight + this.rowSpacing - 1) / 2, 6);
                        drawX += Theme.globeImage.getWidth() + 6;
                     } else {
                        drawX = SoftKeyBar.centerX - BitmapFont.getInstance().stringWidth(this.items[i].primaryText) / 2;
                     }

                     BitmapFont.draw(
                        graphics, this.items[i].primaryText, drawX, currentY + (this.itemHeight + this.rowSpacing - 1) / 2, 6
                     );
                  } else if (this.items[i].primaryText.equals(nextPageText)) {
                     // The next-page row is right-anchored at width - 2 * cursorX, moved 7 px
                     // further left when a scroll bar is shown.
                     if (this.itemCount > this.visibleRows) {
                        BitmapFont.draw(
                           graphics,
                           this.items[i].primaryText,
                           this.width - cursorX - 7 - cursorX,
                           currentY + (this.itemHeight + this.rowSpacing - 1) / 2,
                           10
                        );
                     } else {
                        BitmapFont.draw(
                           graphics,
                           this.items[i].primaryText,
                           this.width - cursorX - cursorX,
                           currentY + (this.itemHeight + this.rowSpacing - 1) / 2,
                           10
                        );
                     }
                  } else {
                     BitmapFont.draw(
                        graphics, this.items[i].primaryText, cursorX, currentY + (this.itemHeight + this.rowSpacing - 1) / 2, 6
                     );
                  }
               }

               // Advances by the full row height.
               currentY += this.itemHeight + this.rowSpacing;
            }
         }

         // The scroll bar lies outside the menu clip, so the whole screen is opened for it.
         graphics.setClip(0, 0, SoftKeyBar.screenWidth, SoftKeyBar.screenHeight);
         if (this.itemCount > this.visibleRows) {
            // It spans from Theme.headerHeight to the top of the footer with 7 px buttons, and its
            // thumb follows selectedIndex rather than the window.
            drawScrollBar(
               graphics,
               x,
               Theme.headerHeight,
               this.width + 1,
               SoftKeyBar.screenHeight - Theme.footerHeight - Theme.headerHeight,
               7,
               this.selectedIndex,
               this.itemCount
            );
         }

         graphics.setColor(originalColor);
         graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         // Requested after every paint, including one that threw.
         System.gc();
         Runtime.getRuntime().gc();
      }
   }

   /**
    * Appends through appendItem; when the list is already full, the row is dropped without any
    * error.
    */
   public final void addItem(String primaryText, String secondaryText, Image iconImage, int badgeCount) {
      this.addItemInternal(primaryText, secondaryText, iconImage, badgeCount, -1, false);
   }

   private void addItemInternal(
      String primaryText, String secondaryText, Image iconImage, int badgeCount, int unused1, boolean unused2
   ) {
      this.appendItem(primaryText, secondaryText, iconImage, badgeCount);
   }

   /**
    * Items past the capacity are not added.
    */
   private void appendItem(String label, String tertiaryText, Image iconImage, int badgeCount) {
      if (this.itemCount == this.capacity) {
         return;
      }

      // A fresh row is selectable and not centered, since both booleans default to false.
      this.items[this.itemCount] = new ListItem();
      this.items[this.itemCount].primaryText = label;
      this.items[this.itemCount].secondaryText = tertiaryText;
      this.items[this.itemCount].icon = iconImage;
      this.items[this.itemCount].number = badgeCount;
      this.itemCount++;
      // The window grows by one row while it is shorter than visibleRows: with visibleRows 3, the
      // second and third items raise lastVisible to 1 and then 2, and the fourth leaves it at 2.
      if (this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
         this.lastVisible++;
      }
   }

   /**
    * The index is not range-checked. Visibility is adjusted for the requested index before the
    * unselectable check, so any step to index + 1 comes after the window is set; the last row is
    * never skipped this way.
    */
   public final void setSelectedIndex(int index, boolean adjustVisibility) {
      this.selectedIndex = index;
      if (adjustVisibility) {
         this.adjustVisibleRange();
      }

      if (index < this.itemCount - 1 && this.items[index].unselectable) {
         this.selectedIndex = index + 1;
      }
   }

   /**
    * Indices at or past itemCount are ignored.
    */
   private void removeItem(int index) {
      if (index < this.itemCount && this.itemCount > 0) {
         // Shifts later items down by one and clears the last slot.
         for (int i = index; i < this.itemCount - 1; i++) {
            this.items[i] = this.items[i + 1];
         }

         this.items[this.itemCount - 1] = null;
         this.itemCount--;
         // The selection steps back only when it now points past the end, is not 0 and was the
         // last visible row; removing row 4 of 5 while row 4 is selected and shown last moves the
         // selection to 3.
         if (this.selectedIndex >= this.itemCount && this.selectedIndex != 0 && this.lastVisible == this.selectedIndex) {
            this.selectedIndex--;
         }

         this.adjustVisibleRange();
      }
   }

   /**
    * Works from the last index down, so each removal empties the current last slot and no rows
    * shift.
    */
   public final void clearItems() {
      int totalItems = this.itemCount;

      for (int i = totalItems - 1; i >= 0; i--) {
         this.removeItem(i);
      }
   }

   /**
    * The index must be below itemCount, since later slots are null.
    */
   public final String getItemText(int index) {
      return this.items[index].primaryText;
   }

   /**
    * Indices at or past itemCount are ignored.
    */
   public final void setItemCentered(int index) {
      if (index < this.itemCount) {
         this.items[index].centered = true;
      }
   }

   /**
    * Draws an up button at the top, a down button at the bottom and a track between them, in a
    * buttonHeight-wide column ending at x + width; totalItems must be above 0 because it divides
    * the track. With height 280 and buttonHeight 7, the track starts 6 px down and is 266 px tall,
    * 20 items give a 13 px thumb at 13 * index + 1, and the last index pins the thumb at 253.
    */
   public static void drawScrollBar(
      Graphics graphics, int x, int y, int width, int height, int buttonHeight, int currentIndex, int totalItems
   ) {
      int arrowHeight = buttonHeight - 2;
      graphics.setColor(Theme.backColor);
      graphics.fillRect(x + width - buttonHeight - 1, y, buttonHeight, buttonHeight);
      graphics.setColor(Theme.scrollBarBorderColor);
      graphics.drawRect(x + width - buttonHeight - 2, y, buttonHeight, buttonHeight);
      graphics.setColor(0);
      SoftKeyBar.drawTriangle(
         graphics,
         x + width - arrowHeight - (buttonHeight - arrowHeight),
         y,
         arrowHeight,
         arrowHeight,
         false
      );
      graphics.setColor(Theme.backColor);
      graphics.fillRect(x + width - buttonHeight - 1, y + height - buttonHeight - 1, buttonHeight, buttonHeight);
      graphics.setColor(Theme.scrollBarBorderColor);
      graphics.drawRect(x + width - buttonHeight - 2, y + height - buttonHeight - 1, buttonHeight, buttonHeight);
      graphics.setColor(0);
      SoftKeyBar.drawTriangle(
         graphics,
         x + width - arrowHeight - (buttonHeight - arrowHeight),
         y + height - arrowHeight - 1,
         arrowHeight,
         arrowHeight,
         true
      );
      int trackStart = y + (arrowHeight + 1);
      int trackHeight = height - (arrowHeight + 2) * 2;
      int thumbRange = trackHeight;
      int thumbHeight = trackHeight / totalItems;
      graphics.setColor(Theme.backColor);
      graphics.fillRect(x + width - buttonHeight - 1, trackStart, buttonHeight, thumbRange);
      graphics.setColor(Theme.scrollBarBorderColor);
      graphics.drawRect(x + width - buttonHeight - 2, trackStart, buttonHeight, thumbRange);
      int thumbY = thumbHeight * currentIndex + 1 + trackStart;
      if (totalItems - 1 == currentIndex) {
         thumbY = thumbRange - thumbHeight + trackStart;
      }

      int thumbX = x + width - buttonHeight;
      graphics.setColor(Theme.panelColor);
      graphics.fillRect(thumbX - 1, thumbY, buttonHeight - 1, thumbHeight);
      graphics.setColor(0);
      graphics.drawRect(thumbX - 1, thumbY - 1, buttonHeight - 1, thumbHeight + 1);
      if (thumbHeight > 5) {
         // three grip lines across the middle of the thumb
         int indicatorWidth = (buttonHeight - 2) / 2;
         int indicatorCenter = thumbY + thumbHeight / 2;
         int indicatorInset = buttonHeight - indicatorWidth - (buttonHeight - indicatorWidth) / 2;
         graphics.drawLine(thumbX + indicatorInset / 2, indicatorCenter - 2, thumbX + indicatorInset / 2 + indicatorWidth, indicatorCenter - 2);
         graphics.drawLine(thumbX + indicatorInset / 2, indicatorCenter, thumbX + indicatorInset / 2 + indicatorWidth, indicatorCenter);
         graphics.drawLine(thumbX + indicatorInset / 2, indicatorCenter + 2, thumbX + indicatorInset / 2 + indicatorWidth, indicatorCenter + 2);
      }
   }

   /**
    * Either draws the text in place when it fits or builds the marquee image; while popupImage is
    * non-null, each call draws it at scrollX.
    */
   private void drawScrollingText(
      Graphics graphics,
      String primaryText,
      String secondaryText,
      int backgroundColor,
      int foregroundColor,
      int startX,
      int y,
      int availableWidth,
      int lineHeight
   ) {
      // A scroll bar takes 3 px from the available width.
      if (this.itemCount > this.visibleRows) {
         availableWidth -= 3;
      }

      // A different row's text invalidates the cached image.
      if (!primaryText.equals(lastScrollText)) {
         popupImage = null;
      }

      // Two-line rows are measured by the wider of their two lines.
      if (secondaryText != null
         && BitmapFont.getInstance().stringWidth(primaryText) < BitmapFont.getInstance().stringWidth(secondaryText)) {
         this.scrollTextWidth = BitmapFont.getInstance().stringWidth(secondaryText);
      } else {
         this.scrollTextWidth = BitmapFont.getInstance().stringWidth(primaryText);
      }

      // A new image is built only when none is cached and the text would come within 10 px of the
      // right edge; with width 240 and startX 30, any text 200 px or wider scrolls.
      if (popupImage == null && this.scrollTextWidth + startX >= this.width - 10) {
         this.scrollBaseX = startX;
         this.scrollX = startX;
         // The marquee starts 5 px right of the text's normal position.
         this.scrollX += 5;
         this.savedClipX = graphics.getClipX();
         this.savedClipY = graphics.getClipY();
         this.savedClipWidth = graphics.getClipWidth();
         this.savedClipHeight = graphics.getClipHeight();
         // Right limit for ScrollTask's turn, 8 px smaller when a scroll bar is shown.
         this.scrollLimit = availableWidth + startX;
         if (this.itemCount > this.visibleRows) {
            this.scrollLimit -= 8;
         }

         this.scrollDirection = 0;
         // The image is one font line high, with 5 spare pixels on the right.
         popupImage = Image.createImage(this.scrollTextWidth + 5, BitmapFont.getInstance().getLineHeight());
         this.popupGraphics = popupImage.getGraphics();
         this.popupGraphics.setColor(backgroundColor);
         this.popupGraphics.fillRect(0, 0, this.scrollTextWidth + 5, popupImage.getHeight());
         int offset = 0;

         // Each pass moves the origin right by screenWidth and fills a text-wide rectangle there
         // until offset reaches scrollTextWidth; a 300 px text on a 240 px screen takes two
         // passes, and the translate after the loop moves back by 480.
         do {
            this.popupGraphics.translate(SoftKeyBar.screenWidth, 0);
            this.popupGraphics.fillRect(0, 0, this.scrollTextWidth, lineHeight);
            offset += SoftKeyBar.screenWidth;
         } while (offset < this.scrollTextWidth);

         this.popupGraphics.translate(-offset, 0);
         this.popupGraphics.setColor(foregroundColor);
         // With a second line, the primary text goes at the top and the secondary near the bottom
         // of lineHeight; otherwise a single line is centered vertically in the image.
         if (secondaryText != null) {
            BitmapFont.drawStyled(this.popupGraphics, primaryText, 0, 1, 20, true);
            BitmapFont.drawStyled(this.popupGraphics, secondaryText, 0, lineHeight - 2, 36, true);
         } else {
            BitmapFont.draw(this.popupGraphics, primaryText, 0, popupImage.getHeight() / 2, 6);
         }

         // A cancelled TimerTask cannot be scheduled again, so a new one is made; it first runs
         // after 500 ms and then every 150 ms.
         refreshTask.cancel();
         refreshTask = new ScrollTask(this, null);
         this.scrollTimer.schedule(refreshTask, 500L, 150L);
         lastScrollText = primaryText;
         // Puts back the clip captured above, before the image is drawn below.
         graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
      } else if (popupImage == null) {
         graphics.setColor(foregroundColor);
         if (primaryText.equals(nextPageText)) {
            // The next-page row is right-anchored, 7 px in from availableWidth when a scroll bar
            // is shown.
            if (this.itemCount > this.visibleRows) {
               BitmapFont.draw(
                  graphics,
                  primaryText,
                  availableWidth - 7,
                  y + (lineHeight - 2 - BitmapFont.getInstance().getLineHeight()) / 2,
                  24
               );
            } else {
               BitmapFont.draw(
                  graphics,
                  primaryText,
                  availableWidth - startX,
                  y + (lineHeight - 2 - BitmapFont.getInstance().getLineHeight()) / 2,
                  24
               );
            }
         } else {
            BitmapFont.draw(
               graphics, primaryText, startX, y + (lineHeight - 2 - BitmapFont.getInstance().getLineHeight()) / 2, 20
            );
         }

         stopScrolling();
      }

      if (popupImage != null) {
         // The image is clipped to the row's text area, inset 2 px from startX and half the row
         // spacing from the top, and 8 px narrower with a scroll bar.
         if (this.itemCount > this.visibleRows) {
            graphics.setClip(
               startX + 2, y + this.rowSpacing / 2 - 1, availableWidth - 5 - 8, lineHeight - this.rowSpacing - 1
            );
         } else {
            graphics.setClip(
               startX + 2, y + this.rowSpacing / 2 - 1, availableWidth - 5, lineHeight - this.rowSpacing - 1
            );
         }

         // Anchor 6 is LEFT | VCENTER, so the image is centered on the row's middle.
         graphics.drawImage(popupImage, this.scrollX, y + lineHeight / 2 - 1, 6);
         // Restores the clip captured when the image was built, not the one in force at this call.
         graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
      }
   }

   /**
    * Static, so it ends the marquee for every menu.
    */
   private static void stopScrolling() {
      popupImage = null;
      refreshTask.cancel();
   }
}
