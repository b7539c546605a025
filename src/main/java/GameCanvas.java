import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布。
 */
public final class GameCanvas
        extends Canvas
        implements GridBuilder, Runnable
{
    /**
     * The Graphics being painted, which drawImageClipped draws on.
     */
    private static Graphics m_Graphics;

    /**
     * Raised by MainJlet on each start and resume.
     */
    public int hintCount;

    /**
     * The game's sprite, placed at the middle of the screen's width, 40 px down. It faces right
     * (flip mode 0) or left (flip mode 1).
     */
    Sprite m_Sprite;
    private byte m_FlipMode;

    /**
     * The help text, drawn scrolled in the text area below the sprite: from (4, 72) to 4 px from
     * the right and bottom edges.
     */
    private Font m_Font = Font.getDefaultFont();
    TextPager m_Help = new TextPager(m_Font.getHeight());

    /**
     * The music settings, on or off and the volume, are kept in this record store between runs.
     */
    private static final String SETTINGS = "settings";

    /**
     * The game loop runs while this is its thread: from showNotify to hideNotify.
     */
    Thread m_Loop;

    public GameCanvas(MainJlet midlet)
    {
        try
        {
            SpriteData spriteData = SpriteDataLoader.loadSpriteData("/sprite.bin", true, this);
            Image images[] = new Image[spriteData.groupStarts.length];
            for(int i = 0; i < images.length; i++)
                images[i] = Image.createImage("/sprite" + i + ".png");
            m_Sprite = new Sprite(spriteData, images)
            {
                protected int getOriginX()
                {
                    return getWidth() / 2;
                }

                protected int getOriginY()
                {
                    return 40;
                }

                protected byte getFlipMode()
                {
                    return m_FlipMode;
                }
            };
            m_Sprite.setSequence(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        m_Help.load("/text.txt", 0, null, m_Font, 5, getWidth() - 8, getHeight() - 76);
        RmsStore store = new RmsStore();
        if(store.open(SETTINGS, false))
        {
            byte settings[] = store.readRecord();
            store.close();
            if(settings != null)
            {
                MusicPlayer.enabled = settings[0] == 1;
                MusicPlayer.volume = settings[1];
            }
        }
    }

    /**
     * writeRecord adds a record and readRecord reads the first, so the store is written anew.
     */
    private static void saveSettings()
    {
        RmsStore.deleteStore(SETTINGS);
        RmsStore store = new RmsStore();
        store.open(SETTINGS, true);
        store.writeRecord(new byte[] {(byte)(MusicPlayer.enabled ? 1 : 0), (byte)MusicPlayer.volume});
        store.close();
    }

    /**
     * A frame has one variant: its group's image and its cell there.
     */
    public final int[][] createGrid(int group, short x, short y, short width, short height)
    {
        return new int[][] {{group, x, y, width, height}};
    }

    public final int[][][] createPlaceholder()
    {
        return new int[0][][];
    }

    protected final void paint(Graphics g)
    {
        m_Graphics = g;
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        m_Sprite.paint(g);
        g.setColor(0);
        g.setFont(m_Font);
        m_Help.drawPage(g, 1, 4, 72);
    }

    public final void run()
    {
        while(m_Loop == Thread.currentThread())
        {
            m_Sprite.advance();
            repaint();
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
            }
        }
    }

    /**
     * MicroEmulator follows the showNotify of a canvas that is set current again, as startApp does
     * on a resume, with its hideNotify; the loop starts after that queued call.
     */
    protected final void showNotify()
    {
        MainJlet.display.callSerially(new Runnable()
        {
            public void run()
            {
                m_Loop = new Thread(GameCanvas.this);
                m_Loop.start();
                MusicPlayer.play(0, true);
            }
        });
    }

    public final void hideNotify()
    {
        m_Loop = null;
        MusicPlayer.stop();
    }

    /**
     * FIRE switches the music on or off; * and # lower and raise its volume by 10 within 0..100.
     */
    protected final void keyPressed(int keyCode)
    {
        if(keyCode == KEY_STAR || keyCode == KEY_POUND)
        {
            MusicPlayer.volume = Math.max(0, Math.min(100, MusicPlayer.volume + (keyCode == KEY_STAR ? -10 : 10)));
            MusicPlayer.setVolume(MusicPlayer.volume);
            saveSettings();
            return;
        }
        switch(getGameAction(keyCode))
        {
            case LEFT:
                m_FlipMode = 1;
                break;
            case RIGHT:
                m_FlipMode = 0;
                break;
            case UP:
                m_Help.scrollUp(m_Font.getHeight());
                break;
            case DOWN:
                m_Help.scrollDown(m_Font.getHeight());
                break;
            case FIRE:
                MusicPlayer.enabled = !MusicPlayer.enabled;
                if(MusicPlayer.enabled)
                    MusicPlayer.play(0, true);
                else
                    MusicPlayer.stop();
                saveSettings();
                break;
        }
    }

    /**
     * Draws the width x height cell at (sx, sy) of the image with its top-left corner at (x, y),
     * cut out by the clip; the caller restores the clip.
     */
    public static void drawImageClipped(Image image, int sx, int sy, int width, int height, int x, int y)
    {
        m_Graphics.clipRect(x, y, width, height);
        m_Graphics.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
    }
}
