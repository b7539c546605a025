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
        }
        for(int i = 0; i < 500 && MainJlet.display.getCurrent() == null; i++)
            Thread.sleep(10);
        GameCanvas canvas = (GameCanvas)MainJlet.display.getCurrent();
        if(hintCountAtStart == 0)
            hintCountAtStart = canvas.hintCount;
        return canvas;
    }
}
