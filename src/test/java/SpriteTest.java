/*
 * Tests the sprite as GameCanvas shows it. The canvas is painted into an image, and pixel colours
 * are read at fixed offsets from the sprite's origin. Before each test the game loop is stopped
 * and the sequence is reset, so only the test's own calls to advance move the sprite. The last
 * test calls SpriteDataLoader directly. It checks that a null builder is refused and that, when
 * grids are off, the builder's placeholder is stored for each group.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest
{
    // The canvas places the sprite's origin at (width / 2, 40); the offsets are sprite.bin's.
    private static final int GREY = 0x808080, RED = 0xff0000, BLUE = 0x0000ff, GREEN = 0x00ff00, YELLOW = 0xffff00;
    private GameCanvas canvas;
    private int x;

    @Before
    public void stopTheLoopAtTheSequenceStart() throws Exception
    {
        canvas = Host.start();
        // If the loop kept running, its advance every 100 ms would race the test's own calls.
        Host.stopLoop(canvas);
        x = canvas.getWidth() / 2;
        // Puts the sprite back at the first entry of sequence 0, which each test counts its
        // advances from.
        canvas.m_Sprite.setSequence(0);
    }

    @Test
    public void canvasPaintsTheImageCellAndShapesThenTheNextPartAfterTheFirstHold() throws Exception
    {
        Image image = Host.paint(canvas);
        // Grey at y 32 and white at y 22, both 12 px left of the origin, show that the drawn cell
        // ends between those two rows.
        assertEquals(GREY, Host.rgb(image, x - 12, 32));
        assertEquals(0xffffff, Host.rgb(image, x - 12, 22));
        assertEquals(RED, Host.rgb(image, x + 12, 32));
        assertEquals(BLUE, Host.rgb(image, x, 48));
        // A hold of 2 keeps the first entry for 3 calls.
        canvas.m_Sprite.advance();
        canvas.m_Sprite.advance();
        assertEquals(GREY, Host.rgb(Host.paint(canvas), x - 12, 32));
        // The third advance after the reset moves to the next entry. Green and yellow replace grey
        // and red, and the blue at (x, 48) is gone.
        canvas.m_Sprite.advance();
        image = Host.paint(canvas);
        assertEquals(GREEN, Host.rgb(image, x - 12, 32));
        assertEquals(YELLOW, Host.rgb(image, x + 12, 32));
        assertEquals(0xffffff, Host.rgb(image, x, 48));
    }

    @Test
    public void laterEntriesHoldForTheirCountAndTheLastWrapsToOffsetZero() throws Exception
    {
        Sprite sprite = canvas.m_Sprite;
        for(int i = 0; i < 3; i++)
            sprite.advance();
        // The third call reaches offset 1 and the fourth keeps it. The fifth then wraps back to
        // offset 0, so this entry lasts two calls.
        assertEquals(1, sprite.getOffset());
        sprite.advance();
        assertEquals(1, sprite.getOffset());
        sprite.advance();
        assertEquals(0, sprite.getOffset());
    }

    @Test
    public void leftMirrorsShapesAboutTheOriginAndRightTurnsThemBack() throws Exception
    {
        for(int i = 0; i < 3; i++)
            canvas.m_Sprite.advance();
        // LEFT sets flip mode 1, which swaps the colours 12 px either side of the origin; RIGHT
        // sets mode 0 and swaps them back.
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        Image image = Host.paint(canvas);
        assertEquals(GREEN, Host.rgb(image, x + 12, 32));
        assertEquals(YELLOW, Host.rgb(image, x - 12, 32));
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(GREEN, Host.rgb(Host.paint(canvas), x - 12, 32));
    }

    @Test
    public void loaderRefusesANullBuilderAndStoresPlaceholdersWithoutGrids() throws Exception
    {
        try
        {
            // A null GridBuilder must end in IllegalArgumentException; reaching fail means no
            // exception was thrown.
            SpriteDataLoader.loadSpriteData("/sprite.bin", true, null);
            fail();
        }
        catch(IllegalArgumentException expected)
        {
        }
        final int[][][] placeholder = new int[0][][];
        // With grids off, createGrid must never be called. Each group's entry in frameMaps must be
        // this same placeholder array, which the test checks by identity.
        SpriteData data = SpriteDataLoader.loadSpriteData("/sprite.bin", false, new GridBuilder()
        {
            public int[][] createGrid(int group, short x, short y, short width, short height)
            {
                throw new AssertionError("createGrid called");
            }

            public int[][][] createPlaceholder()
            {
                return placeholder;
            }
        });
        assertEquals(data.groupStarts.length, data.frameMaps.size());
        for(int i = 0; i < data.frameMaps.size(); i++)
            assertSame(placeholder, data.frameMaps.elementAt(i));
    }
}
