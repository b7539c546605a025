import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator with no window, as the host starts it, and
 * waits for the display to show what startApp set.
 */
final class Host
{
    static MainJlet midlet;

    /**
     * hintCount as the first start left it, before any test paused or resumed the MIDlet.
     */
    static int hintCountAtStart;

    static synchronized GameCanvas start() throws InterruptedException
    {
        if(midlet == null)
        {
            Headless.main(new String[] {"--appclassloader", "system", "MainJlet"});
            midlet = (MainJlet)MIDletBridge.getCurrentMIDlet();
            for(int i = 0; i < 500 && (MainJlet.display.getCurrent() == null || ((GameCanvas)MainJlet.display.getCurrent()).m_Loop == null); i++)
                Thread.sleep(10);
        }
        GameCanvas canvas = (GameCanvas)MainJlet.display.getCurrent();
        if(hintCountAtStart == 0)
            hintCountAtStart = canvas.hintCount;
        return canvas;
    }

    /**
     * Stops the game loop, as pauseApp does, so that only the test moves the sprite.
     */
    static void stopLoop(GameCanvas canvas) throws InterruptedException
    {
        Thread loop = canvas.m_Loop;
        canvas.hideNotify();
        if(loop != null)
            loop.join();
    }

    /**
     * Paints the canvas into an image on the host's event thread, after the paints it has queued.
     */
    static Image paint(final GameCanvas canvas) throws Exception
    {
        final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        FutureTask<Void> painted = new FutureTask<Void>(() -> canvas.paint(image.getGraphics()), null);
        MainJlet.display.callSerially(painted);
        painted.get(5, TimeUnit.SECONDS);
        return image;
    }

    static int rgb(Image image, int x, int y)
    {
        int pixel[] = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }
}
