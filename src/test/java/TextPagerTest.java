/*
 * Tests TextPager both as GameCanvas uses it for the help text and on its own with pager.txt. The
 * canvas test paints the whole screen and counts black text pixels inside and outside the text
 * area at (4, 72), scrolling with DOWN and UP. The other tests load sections of pager.txt, chosen
 * by the second argument of load. They draw them through Lines, a Graphics that records each
 * drawChars call as x, y and text instead of painting. Wrapping, line ends, pages and alignment
 * can then be checked as plain strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextPagerTest
{
    private static Font font;

    /**
     * Records each line that drawPage draws as "x,y:text".
     */
    private static final class Lines extends Graphics
    {
        final List<String> drawn = new ArrayList<String>();

        /**
         * drawPage asks this Graphics for its font, so it returns the same default font the pagers
         * are loaded with.
         */
        public Font getFont()
        {
            return font;
        }

        public void setClip(int x, int y, int width, int height)
        {
        }

        public void drawChars(char[] data, int offset, int length, int x, int y, int anchor)
        {
            drawn.add(x + "," + y + ":" + new String(data, offset, length));
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Host.start();
        font = Font.getDefaultFont();
    }

    private static List<String> draw(TextPager pager, int page)
    {
        Lines g = new Lines();
        // Drawing at (0, 0) makes the recorded coordinates relative to the page's top-left corner.
        pager.drawPage(g, page, 0, 0);
        return g.drawn;
    }

    /**
     * Counts the black pixels of the text inside and outside the canvas's text area.
     */
    private static int[] blackInAndOut(Image image, TextPager help)
    {
        int counts[] = new int[2];
        for(int y = 0; y < image.getHeight(); y++)
            for(int x = 0; x < image.getWidth(); x++)
                if(Host.rgb(image, x, y) == 0)
                    counts[y >= 72 && y < 72 + help.m_PageHeight && x >= 4 && x < image.getWidth() - 4 ? 0 : 1]++;
        return counts;
    }

    private static int[] textArea(Image image, TextPager help)
    {
        int width = image.getWidth() - 8;
        int pixels[] = new int[width * help.m_PageHeight];
        // Reads the text area row by row into a buffer of that width, so two paints can be
        // compared as arrays.
        image.getRGB(pixels, 0, width, 4, 72, width, help.m_PageHeight);
        return pixels;
    }

    @Test
    public void canvasDrawsTheHelpInItsTextAreaAndScrollsItToTheEndAndBack() throws Exception
    {
        GameCanvas canvas = Host.start();
        TextPager help = canvas.m_Help;
        assertTrue(new String(help.m_Text).startsWith("Keys:"));
        Image top = Host.paint(canvas);
        int counts[] = blackInAndOut(top, help);
        assertTrue(counts[0] > 0);
        // No black pixel outside the area shows that the text is kept within it.
        assertEquals(0, counts[1]);
        for(int i = 0; i < 50; i++)
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        // Fifty steps of one font height overshoot the text, so the offset stops at its limit,
        // here m_TotalHeight less m_PageHeight less 10.
        assertEquals(help.m_TotalHeight - help.m_PageHeight - 10, help.m_ScrollOffset);
        Image end = Host.paint(canvas);
        assertEquals(0, blackInAndOut(end, help)[1]);
        // The text area at the end must differ from the top, showing that the scroll moved the
        // drawn text.
        assertFalse(Arrays.equals(textArea(top, help), textArea(end, help)));
        for(int i = 0; i < 50; i++)
            canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        // Scrolling back up stops at offset 0.
        assertEquals(0, help.m_ScrollOffset);
    }

    @Test
    public void modeZeroWrapsWithinTheWidthAndNeverStartsALineWithPunctuation()
    {
        // Room for four 'a' plus one pixel, so a fifth 'a' would not fit on the line.
        int width = 4 * font.charWidth('a') + 1;
        TextPager pager = new TextPager(10);
        pager.load("/pager.txt", 1, null, font, 0, width, 1000);
        // The expected lines are 13 px apart with this font.
        assertEquals(Arrays.asList("0,0:aaaa", "0,13:aaaa", "0,26:aa"), draw(pager, 1));
        pager.load("/pager.txt", 2, null, font, 0, width, 1000);
        // In section 2 the comma stays at the end of the first line, even though it goes past four
        // letters, rather than starting the next line.
        assertEquals(Arrays.asList("0,0:aaaa,", "0,13:aaa"), draw(pager, 1));
    }

    @Test
    public void escapesEndLinesAndPagesAndPagedAlignmentsDrawTheAskedPage()
    {
        TextPager pager = new TextPager(10);
        pager.load("/pager.txt", 3, null, font, 0, 200, 1000);
        // Section 3 makes two pages; the page argument of drawPage counts from 1.
        assertEquals(2, pager.m_PageCount);
        assertEquals(Arrays.asList("0,0:ab", "0,13:cd"), draw(pager, 1));
        assertEquals(Arrays.asList("0,0:ef", "0,13:gh"), draw(pager, 2));
        pager.load("/pager.txt", 3, null, font, 3, 200, 1000);
        // With alignment 3 each line is centred. Its x is the leftover width, 200 less the line's
        // width, halved.
        assertEquals(Arrays.asList((200 - font.stringWidth("ef")) / 2 + ",0:ef", (200 - font.stringWidth("gh")) / 2 + ",13:gh"), draw(pager, 2));
    }

    @Test
    public void aMissingFileIsAnIllegalArgumentAndTagFiveAddsTheAppender()
    {
        try
        {
            // A resource that does not exist makes load throw IllegalArgumentException.
            new TextPager(10).load("/missing.txt", 0, null, font, 0, 200, 1000);
            fail();
        }
        catch(IllegalArgumentException expected)
        {
        }
        TextPager pager = new TextPager(10);
        // Section 5 is loaded with the third argument "1", and its text comes out as "one".
        pager.load("/pager.txt", 5, "1", font, 0, 200, 1000);
        assertEquals("one", new String(pager.m_Text));
    }
}
