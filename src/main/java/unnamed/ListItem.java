package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One list row; a badgeCount of -1 means no badge is drawn.
 */
public final class ListItem {
   public Image icon;
   public String primaryText;
   public String secondaryText;
   public int badgeCount;
   public boolean unselectable;
   public boolean centered;
}
