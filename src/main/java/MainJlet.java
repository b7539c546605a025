/*
 * MIDlet entry point: builds the game canvas and keeps the Display in a static field, shows the
 * canvas and bumps its hintCount on every start, forwards pause to hideNotify, and releases
 * MusicPlayer before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏启动类。
 *
 *
 */
public class MainJlet
        extends MIDlet
{
    private GameCanvas canvas;

    public static Display display;

    public MainJlet()
    {
        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    public final void pauseApp()
    {
        canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional)
    {
        MusicPlayer.release();
        notifyDestroyed();
    }

    protected final void startApp()
            throws MIDletStateChangeException
    {
        display.setCurrent(canvas);
        canvas.hintCount++;
    }
}
