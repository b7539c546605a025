/*
 * Plays one of three bundled MIDI resources through one shared static Player, replacing it on each
 * play call so only one track sounds at a time. play reads the volume and enabled fields.
 * setVolume adjusts the current player and stops it at zero or below, and stop or release close it
 * and clear the shared reference.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    /**
     * Level applied after each start; VolumeControl levels run from 0 to 100.
     */
    public static int volume = 40;
    private static String[] tracks = {
            "0.mid", "1.mid", "2.mid"
    };
    private static String type = "audio/midi";
    /// 游戏总音乐开关
    public static boolean enabled = true;
    public static Player player = null;
    /// 设置音量，音量不大于0时停止播放
    public static void setVolume(int v)
    {
        if(player != null)
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(Math.max(v,0));
        if(v<=0) stop();
    }
    /// 释放
    public static void release(){
        try {
            if (player != null) {
                System.out.println("releaseMusic====");
                player.deallocate();
                player.close();
                player=null;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * 播放暂停释放
     */
    private static void stopPlayer(Player player) throws Exception {
        if (player != null) {
            System.out.println("player_stop ====");
            try{
            player.stop();
            player.deallocate();
            player.close();
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * 播放声音
     * @param index 音乐下标
     * @param loop 是否循环
     */
    public static void play(int index, boolean loop)
    {
        // An out-of-range index returns at once and leaves any current track playing.
        if ((index < 0) || (index >= tracks.length))
        {
            return;
        }

        if(!enabled)
        {
            return;
        }

        try {
            stopPlayer(player);
            player = null;
            System.out.println("/"+tracks[index]);
            // Resources are read from the jar root, so index 1 opens "/1.mid".
            player = Manager.createPlayer("a".getClass ().getResourceAsStream ("/"+tracks[index]),type);
            player.realize();
            VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
            player.prefetch();
            System.out.println("sound play =========");
            if (loop) {
                // A loop count of -1 repeats without end; otherwise the track plays once.
                player.setLoopCount(-1);
            }
            player.start();
            volumeControl.setLevel(volume);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public static void stop() {
        try {
            stopPlayer(player);
            // Clearing the reference makes setVolume and release skip the closed player.
            player = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
