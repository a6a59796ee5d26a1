package unnamed;

import com.drareto.core.CoreMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable page of wrapped text with an optional image on top.
 */
public final class TextPage
{
    
    /** The title. */
    private String title = null;
    
    /** The instance. */
    public static TextPage instance;
    
    /** The scroll index. */
    private int scrollIndex = 0;
    
    /** The top y of the content. */
    private int contentTop;
    
    /** The current drawing y. */
    private int cursorY;
    
    /** The bottom y of the content area. */
    private int bottomY = SoftKeyBar.screenHeight;
    
    /** The image height. */
    private int imageHeight;
    
    /** The lines. */
    private Vector lines = null;
    
    /** Index after the last visible line. */
    private int lastVisible;
    
    /** The header height. */
    private int headerHeight = 0;
    
    /** The top y of the body. */
    private int bodyTop;
    
    
    /**
     * Sets the top y.
     * 
     * @param y the new top y
     */
    public final void setContentTop(int y)
    {
        contentTop = y;
    }
    
    /**
     * Resets scrolling and layout.
     */
    public final void reset()
    {
        scrollIndex = 0;
        lines = null;
        contentTop = cursorY = MainCanvas.contentTop;
        bottomY = SoftKeyBar.screenHeight - Theme.footerHeight;
    }
    
    
    /**
     * Instantiates a new text page.
     */
    public TextPage()
    {
        contentTop = cursorY = MainCanvas.contentTop;
        bottomY = SoftKeyBar.screenHeight - Theme.footerHeight;
    }
    
    

    
    /** The subtitle. */
    private static String subtitle = null;
    
    /** The return screen. */
    private static Object returnScreen = null;
    
    /**
     * Gets the instance.
     * 
     * @return the instance
     */
    private static TextPage getInstance()
    {
        // Lazily creates the shared page and always rewinds it to the first line, so every caller
        // of getInstance starts at the top.
        if (instance == null)
            instance = new TextPage();
        instance.scrollIndex = 0;
        return instance;
    }
    
    /**
     * Sets the content.
     * 
     * @param aTitle the a title
     * @param aSubtitle the a subtitle
     * @param text the text to display
     * @param icon the icon
     * @param prevScreen the prev screen
     */
    public final void setContent(String aTitle, String aSubtitle, String text, Image icon, Object prevScreen)
    {
        imageHeight = 0;
        lines = new Vector();
        title = aTitle;
        subtitle = aSubtitle;
        scrollIndex = 0;
        
        returnScreen = prevScreen;
        // Only rewinds the shared static instance; this object's own fields are the ones set
        // around it.
        getInstance();
        this.title = aTitle;
        
        // The wrap height is computed from the header, footer and top offset, but wrapLines
        // ignores it and wraps by width only.
        int reservedHeight = MainCanvas.contentTop + Theme.footerHeight + Theme.headerHeight;
        // Leaves 14 pixels of horizontal margin; text is drawn at x = 3, so on a 240-wide screen
        // lines wrap at 226 pixels.
        lines = wrapLines(text, SoftKeyBar.screenWidth - 14, SoftKeyBar.screenHeight - reservedHeight);
        if (icon != null)
        {
            // The icon goes in as element 0 of the same vector as the text lines, so it scrolls
            // away like a line and counts in lines.size().
            lines.insertElementAt(icon, 0);
            // Four pixels of padding below the icon; needsScrollbar converts this height into an
            // equivalent number of text lines.
            imageHeight = icon.getHeight() + 4;
        }

    }
    
    /**
     * Draws the <code>TextPage</code> on the screen.
     * 
     */
    public final void paint(Graphics g)
    {
        paintWithSubtitle(g, subtitle);
    }
    
    /**
     * Paints the content of the object.
     * 
     * @param g        the graphics.
     * @param heading  heading.
     */
    private void paintWithSubtitle(Graphics g, String heading)
    {
        subtitle = heading;
        try
        {
            g.setColor(0);
            if (title != null)
            {
                BitmapFont.draw(g, title, SoftKeyBar.screenWidth/2, Theme.headerHeight/2, Graphics.HCENTER | Graphics.VCENTER);
                // This value is overwritten at the end of the header layout, so it has no lasting
                // effect.
                headerHeight = 2;
            }
            
            cursorY = contentTop;
            if (heading != null)
                headerHeight += 2;

            String message = null;
            if (heading != null)
            {
                message = MainCanvas.truncateText(heading);
                g.setColor(Theme.subtitleColor);
                BitmapFont.draw(g, message, SoftKeyBar.screenWidth / 2, MainCanvas.contentTop + Theme.headerHeight/2, Graphics.HCENTER | Graphics.VCENTER);
                cursorY += Theme.headerHeight;
            }
            
            bodyTop = cursorY;
            // Recomputed as the real height taken by the subtitle, 0 or Theme.headerHeight, so
            // needsScrollbar sees the current layout.
            headerHeight = cursorY - contentTop;
            int count = 0;
            int j;
            
            if (lines == null || lines.size() == 0)
                return;
            
            // Stops once the next line would not fit above bottomY; rows advance by line height
            // minus 1, so glyphs overlap by one pixel.
            for (j = scrollIndex; j < lines.size() && cursorY <= bottomY - (BitmapFont.getInstance().getLineHeight() - 1); j++)
            {
                try
                {
                    int xpos = 3;
                    
                    if (lines.elementAt(j) instanceof Image)
                    {
                        g.drawImage((Image) lines.elementAt(j), SoftKeyBar.centerX, cursorY, Graphics.TOP | Graphics.HCENTER);
                        // Combined with the common advance below, an image row moves cursorY by
                        // the image height plus 2.
                        cursorY += ((Image) lines.elementAt(j)).getHeight() - BitmapFont.getInstance().getLineHeight() + 3;
                        
                    }
                    else
                    {
                        g.setColor(Theme.textColor);
                        BitmapFont.draw(g, ((String) lines.elementAt(j)), xpos, cursorY, 0);
                        
                    }
                    
                }
                catch (Exception e)
                {
                }
                
                // Applied after every element, including images and elements whose drawing threw,
                // so a failed row still takes up space.
                cursorY += (BitmapFont.getInstance().getLineHeight() - 1);
            }
            // Index one past the last element drawn; handleCommand uses it to decide whether
            // scrolling down is allowed.
            lastVisible = j;
            
            if (needsScrollbar())
            {
                // Shows the bar only when something is hidden: either rows below the first page,
                // or the page is already scrolled.
                if ((scrollIndex == 0 && lastVisible < lines.size()) || scrollIndex > 0)
                {
                    int sbY = 0;
                    int sbHt = 0;
                    sbY = bodyTop;
                    sbHt = SoftKeyBar.screenHeight - Theme.footerHeight - bodyTop;
                    
                    // The last argument is the number of scroll positions. For example, 20 rows
                    // with rows 0 to 7 visible gives 20 - (8 - 0 - 1) = 13.
                    ListMenu.drawScrollBar(g, 0 , sbY, SoftKeyBar.screenWidth+1, sbHt, 7, scrollIndex, lines.size()-(lastVisible- scrollIndex-1));
                    
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles the user command.
     * 
     * @param command the command
     */
    public final void handleCommand(int command)
    {
        switch (command)
        {
        // Commands 1000 and 3000 both go back, and the app exits when no return screen was given.
        case 1000:
        case 3000:

            if (returnScreen != null)
            {
                CoreMidlet.switchDisplay(returnScreen);
                // Drops the wrapped text when leaving; paint then returns right after drawing the
                // header until setContent runs again.
                lines = null;
                returnScreen = null;
            }
            else
            {
                CoreMidlet.midlet.exitApp();
            }
            break;
        case 2000:
            break;
        case 5000:
            // Scroll up, clamped at the first row.
            scrollIndex--;
            if (scrollIndex < 0)
                scrollIndex = 0;
            break;
        case 6000:
            // Scroll down only while rows remain past the last one drawn. A NullPointerException
            // is thrown if this runs after lines were cleared by going back.
            if (lastVisible < lines.size())
                scrollIndex++;
            break;
        }
    }
    
    /**
     * Wrap lines.
     * 
     * @param s the s
     * @param width the width
     * @param ht the ht
     * @return the vector
     */
    private Vector wrapLines(String s, int width, int ht)
    {
        return wrapText(s, width);
    }
    
    /**
     * Split the <code>String</code> into <code>Vector</code> of lines.
     * 
     * @param string    string to be split.
     * @param maxWidth  max width of the line.
     * 
     * @return <code>Vector</code> of lines.
     */
    private Vector wrapText(String string, int maxWidth)
    {
        //Break the string into words
        int startIdx = 0, endIdx = 0;
        Vector lines = new Vector();
        int lineWidth = 0;
        
        // Each pass emits exactly one line, starting at startWordIdx, and leaves startIdx at the
        // start of the next line's text.
        while (startIdx < string.length())
        {
            try
            {
                //get the first word of the sentence
                int startWordIdx = startIdx;
                endIdx = startIdx;
                // Advances to the end of the first word, stopping at a space or newline.
                while (startIdx < string.length() && !isWordBreak(string.charAt(startIdx)))
                    startIdx++;
                
                lineWidth = 0;
                
                // check if word exceeds maximum width limit
                if ((lineWidth = BitmapFont.getInstance().stringWidth(string.substring(startWordIdx, startIdx))) > maxWidth)
                {
                    
                    
                    // Handles a word wider than maxWidth by trimming characters from its end until
                    // it fits; the remainder starts the next line.
                    do
                    {
                        
                        startIdx--;
                    }
                    while ((lineWidth -= BitmapFont.getInstance().charWidth(string.charAt(startIdx))) > maxWidth);
                    
                    endIdx = startIdx;
                    
                }
                else
                {
                    // else start appending word till maximum width limit
                    // is reached
                    
                    boolean isEnd = false;
                    do
                    {
                        int wordEnd = startIdx;
                        
                        // get the white space
                        while (startIdx < string.length() && string.charAt(startIdx) == ' ')
                            startIdx++;
                        
                        if (startIdx == string.length())
                        {
                            isEnd = true;
                            endIdx = wordEnd;
                        }
                        else
                        {
                            switch (string.charAt(startIdx))
                            {
                            // A newline ends the line and is consumed, so an empty line between
                            // two newlines yields an empty string element.
                            case '\n':
                                endIdx = wordEnd;
                                startIdx++;
                                
                                isEnd = true;
                                break;
                                
                            default:
                                String str = string.substring(startWordIdx, startIdx);
                                if (BitmapFont.getInstance().stringWidth(str) > maxWidth)
                                {
                                    isEnd = true;
                                    endIdx = wordEnd;
                                }
                                break;
                            }
                        }
                        
                        if (!isEnd)
                        {
                            // get next word of the sentence
                            wordEnd = startIdx;
                            do
                            {
                                startIdx++;
                                
                                if (startIdx < string.length() && !isWordBreak(string.charAt(startIdx)))
                                    continue;
                                break;
                            }
                            while (true);
                            
                            // The candidate line, running from line start to the end of the next
                            // word, is too wide; rewind so that word begins the next line.
                            if (BitmapFont.getInstance().stringWidth(string.substring(startWordIdx, startIdx)) > maxWidth)
                            {
                                endIdx = wordEnd;
                                startIdx = wordEnd;
                                isEnd = true;
                                
                            }
                        }
                    }
                    while (!isEnd);
                    
                }
                
                // Trailing spaces are excluded because endIdx is always a word end. Leading spaces
                // of the next line are kept, since startIdx may sit on them.
                lines.addElement(string.substring(startWordIdx, endIdx));
            }
            
            catch (Exception e)
            {
                // Errors are swallowed per line, and the outer loop retries from whatever startIdx
                // was reached.
                e.printStackTrace();
            }
        }
        
        return lines;
    }
    
    /**
     * Checks if is word break.
     * 
     * @param ch - the ch
     * 
     * @return true if character is separator.
     */
    private static boolean isWordBreak(char ch)
    {
        switch (ch)
        {
        // Only space and newline split words; tabs and other whitespace stay inside words.
        case ' ':
        case '\n':
            
            return true;
        default:
            
            return false;
        }
    }
    
    /**
     *  Returns if there is a need of a scrollbar to display all the lines.
     * 
     * @return true if we need a scrollbar and vice verse.
     */
    private boolean needsScrollbar()
    {
        
        // Rows that fit in the body, using the same step of line height minus 1 that paint uses.
        int itemsPerPage = (bottomY - contentTop - headerHeight) / (BitmapFont.getInstance().getLineHeight() - 1);
        // Adds the icon's height in text rows on top of lines.size(), which already counts the
        // icon as one element, so the icon is counted twice.
        if ((lines.size() + (imageHeight / (BitmapFont.getInstance().getLineHeight() - 1))) > itemsPerPage)
            return true;
        return false;
    }

    
}
