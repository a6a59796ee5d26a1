package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One list row; a number of -1 means no badge is drawn.
 */
public final class ListItem {
   public Image icon;
   public String primaryText;
   public String secondaryText;
   public int number;
   public boolean unselectable;
   public boolean centered;
}
