/*
 * Holds the screen size, center and the two soft key labels as statics, and draws the footer with
 * those labels and a position counter. It also loads images without throwing and draws the filled
 * triangles used by the scroll bar buttons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar {
   public static int screenWidth;
   public static int screenHeight;
   public static int centerX;
   public static int centerY;
   public static String leftSoftKeyText = "";
   public static String rightSoftKeyText = "";

   /**
    * Returns null when the image cannot be created, whatever the exception.
    */
   public static Image loadImage(String path) {
      Image image = null;
      try {
         image = Image.createImage(path);
      } catch (Exception exception) {
      }
      return image;
   }

   /**
    * An empty label draws nothing. The footer band and counter appear only when a label is set and
    * Theme.borderColor is above -1, and the counter is left out while the left label reads
    * "Select"; the previous color is restored at the end.
    */
   public static void drawSoftKeys(Graphics graphics) {
      int previousColor = graphics.getColor();
      if ((!leftSoftKeyText.equals("") || !rightSoftKeyText.equals("")) && Theme.borderColor > -1) {
         graphics.setColor(Theme.borderColor);
         graphics.fillRect(0, screenHeight - Theme.footerHeight + 1, screenWidth, Theme.footerHeight);
         // A counterIndex of -1 turns the counter off; it shows counterIndex + 1 over counterTotal,
         // so counterIndex 0 and counterTotal 5 prints "1/5".
         if (Theme.counterIndex != -1 && !leftSoftKeyText.equals("Select")) {
            graphics.setColor(Theme.buttonColor);
            BitmapFont.getInstance().ltrMode = true;
            BitmapFont.drawStyled(
               graphics, new StringBuffer().append(Theme.counterIndex + 1).append("/").append(Theme.counterTotal).toString(),
               centerX, screenHeight - Theme.footerHeight / 2, 3, true
            );
         }
      }

      if (!leftSoftKeyText.equals("")) {
         graphics.setColor(Theme.buttonColor);
         BitmapFont.getInstance().ltrMode = true;
         // The left label starts 2 px from the left edge; the right label ends 2 px from the right
         // edge, placed using its measured width.
         BitmapFont.drawStyled(graphics, leftSoftKeyText, 2, screenHeight - Theme.footerHeight / 2, 6, true);
      }

      if (!rightSoftKeyText.equals("")) {
         graphics.setColor(Theme.buttonColor);
         BitmapFont.getInstance().ltrMode = true;
         BitmapFont.drawStyled(
            graphics, rightSoftKeyText, screenWidth - 2 - BitmapFont.getInstance().measureWidth(rightSoftKeyText, true),
            screenHeight - Theme.footerHeight / 2, 6, true
         );
      }

      graphics.setColor(previousColor);
   }

   /**
    * With flipVertical false the apex is at the top center, so the triangle points up; true makes
    * it point down.
    */
   public static void drawTriangle(Graphics graphics, int x, int y, int width, int height, boolean flipVertical) {
      int centerX = x + width / 2;
      if (!flipVertical) {
         graphics.fillTriangle(centerX, y, x, y + height, x + width, y + height);
      } else {
         graphics.fillTriangle(x, y, centerX, y + height, x + width, y);
      }
   }
}
