import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布。
 */
public final class GameCanvas
        extends Canvas
{
    /**
     * The Graphics being painted, which drawImageClipped draws on.
     */
    private static Graphics m_Graphics;

    /**
     * Raised by MainJlet on each start and resume.
     */
    public int hintCount;

    public GameCanvas(MainJlet midlet)
    {
    }

    protected final void paint(Graphics g)
    {
        m_Graphics = g;
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void hideNotify()
    {
    }

    /**
     * Draws the width x height cell at (sx, sy) of the image with its top-left corner at (x, y),
     * cut out by the clip; the caller restores the clip.
     */
    public static void drawImageClipped(Image image, int sx, int sy, int width, int height, int x, int y)
    {
        m_Graphics.clipRect(x, y, width, height);
        m_Graphics.drawImage(image, x - sx, y - sy, 20);
    }
}
