/*
 * Checks that the first start shows a GameCanvas with hintCount at 1, and that a pause followed by
 * startApp raises hintCount by exactly one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MainJletTest
{
    @Test
    public void startShowsTheCanvasAndCountsEachStartAndResume() throws Exception
    {
        GameCanvas canvas = Host.start();
        assertNotNull(canvas);
        assertEquals(1, Host.hintCountAtStart);
        int before = canvas.hintCount;
        Host.midlet.pauseApp();
        Host.midlet.startApp();
        assertEquals(before + 1, canvas.hintCount);
    }
}
