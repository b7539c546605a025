/*
 * Tests the music and settings keys of GameCanvas through MusicPlayer and RmsStore, on the game
 * that Host starts once. resumed brings each test to the same state: the music on at volume 40,
 * with a track started by a pause and then startApp. The tests then call keyPressed on the canvas
 * directly and read MusicPlayer's static fields. Those fields and the settings store are shared by
 * every test in the JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest
{
    /**
     * Waits for the track that the host's event thread starts on showNotify.
     */
    private static Player playing() throws InterruptedException
    {
        // Polls every 10 ms for at most 500 tries, about five seconds, then returns whatever
        // player is there, which may be null or not started; the caller's assertion decides.
        for(int i = 0; i < 500 && (MusicPlayer.player == null || MusicPlayer.player.getState() != Player.STARTED); i++)
            Thread.sleep(10);
        return MusicPlayer.player;
    }

    /**
     * The music on at volume 40, started as a resume starts it.
     */
    private static GameCanvas resumed() throws Exception
    {
        GameCanvas canvas = Host.start();
        MusicPlayer.enabled = true;
        MusicPlayer.volume = 40;
        Host.midlet.pauseApp();
        // pauseApp must leave no player, so the started player found after startApp comes from
        // this resume.
        assertNull(MusicPlayer.player);
        Host.midlet.startApp();
        // showNotify starts the track through callSerially on the host's event thread, so the test
        // polls for it rather than reading it at once.
        assertEquals(Player.STARTED, playing().getState());
        return canvas;
    }

    @Test
    public void trackPlaysWhileShownStopsOnPauseAndFireSwitchesIt() throws Exception
    {
        GameCanvas canvas = resumed();
        int fire = canvas.getKeyCode(Canvas.FIRE);
        // The first FIRE turns the music off and drops the player; the second turns it on and
        // starts a track again.
        canvas.keyPressed(fire);
        assertFalse(MusicPlayer.enabled);
        assertNull(MusicPlayer.player);
        canvas.keyPressed(fire);
        assertTrue(MusicPlayer.enabled);
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
    }

    @Test
    public void volumeKeysStepByTenWithinRangeZeroStopsTheTrackAndNoTrackIsNoError() throws Exception
    {
        GameCanvas canvas = resumed();
        // From 40, seven steps of 10 would reach 110, so the clamp in keyPressed holds the volume
        // at 100.
        for(int i = 0; i < 7; i++)
            canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(100, MusicPlayer.volume);
        assertNotNull(MusicPlayer.player);
        // Eleven steps of -10 from 100 would reach -10 and are clamped to 0; at volume 0 there
        // must be no player.
        for(int i = 0; i < 11; i++)
            canvas.keyPressed(Canvas.KEY_STAR);
        assertEquals(0, MusicPlayer.volume);
        assertNull(MusicPlayer.player);
        // Raising the volume while no player exists must not throw, and it steps 0 to 10.
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(10, MusicPlayer.volume);
    }

    @Test
    public void settingsMadeWithTheKeysAreReadBackByANewCanvas() throws Exception
    {
        GameCanvas canvas = resumed();
        // FIRE turns the music off and * lowers 40 to 30, and each key saves the settings. The
        // fields are then overwritten, so only a read from the store can bring back false and 30.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.keyPressed(Canvas.KEY_STAR);
        MusicPlayer.enabled = true;
        MusicPlayer.volume = 40;
        new GameCanvas(Host.midlet);
        assertFalse(MusicPlayer.enabled);
        assertEquals(30, MusicPlayer.volume);
        // Leaves the music on for the tests that follow.
        MusicPlayer.enabled = true;
    }

    @Test
    public void anIndexOutOfRangeLeavesTheCurrentTrackPlaying() throws Exception
    {
        resumed();
        Player player = MusicPlayer.player;
        // Both indexes must leave the current player in place and still started.
        MusicPlayer.play(3, true);
        MusicPlayer.play(-1, true);
        assertSame(player, MusicPlayer.player);
        assertEquals(Player.STARTED, player.getState());
    }

    @Test
    public void recordStoreReadsTheFirstRecordAndNullWhenEmptyOrMissing() throws Exception
    {
        Host.start();
        // Deleted first, so a store left by an earlier run cannot make an open without create
        // succeed.
        RmsStore.deleteStore("test");
        RmsStore store = new RmsStore();
        assertFalse(store.open("test", false));
        assertTrue(store.open("test", true));
        // A newly created store has no records, so readRecord returns null.
        assertNull(store.readRecord());
        store.writeRecord(new byte[] {1});
        store.writeRecord(new byte[] {2});
        // With two records written, readRecord returns the first one.
        assertEquals(1, store.readRecord()[0]);
        store.close();
        RmsStore.deleteStore("test");
    }
}
