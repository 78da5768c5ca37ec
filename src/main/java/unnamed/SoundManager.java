/*
 * Plays MIDI background music through one shared Player and ten WAV sound effects through
 * preloaded Players, all gated by soundEnabled and sharing one volume level. loadEffects has to
 * run before playEffect can make any sound. A music player has to exist before restartMusic,
 * stopMusic or changeVolume is called, since they read its state directly.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    /**
     * Indexed by the effect ids in the uris list of loadEffects; a slot left null is skipped by
     * playEffect.
     */
    private static Player[] effectPlayers = new Player[10];
    private static Player musicPlayer;
    /**
     * Filled alongside effectPlayers; changeVolume sets every entry to the music level.
     */
    static VolumeControl[] effectVolumes = new VolumeControl[10];
    static VolumeControl musicVolumeControl;
    static boolean soundEnabled;
    /**
     * Applied to each newly started music player and updated by changeVolume.
     */
    static int musicVolume;


    /**
     * Sets musicPlayer to null first, so a failure leaves it null and only prints the error; on
     * success it holds a realized, prefetched MIDI player read from a resource under /res/.
     */
    static void createMusicPlayer(int musicId)
    {
        String paths[] =
        {
            "menu.mid", "game.mid"
        };
        String papp = "";
        try
        {
            musicPlayer = null;
            InputStream inputStream = "".getClass().getResourceAsStream(
                    new StringBuffer().append("/res/").append(paths[0]).toString());
            musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            // The stream is closed only after the player has been realized and prefetched from it.
            if ((musicPlayer != null) && (inputStream != null))
            {
                inputStream.close();
                System.gc();
            }
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("set music err is ").append(ex)
                    .append("   papp   ==== ").append(papp).append("  bug = ").append(0)
                    .toString());
        }
    }

    static void loadEffects()
    {
        try
        {
            String uris[] =
            {
                "beat", "cow", "dead", "explode", "kill", "start", "evil", "crack", "lifeup", "rise"
            };
            // Only empty slots are filled, so a repeat call keeps existing players; an exception
            // stops the loop and leaves the later slots null.
            for (int i = 0; i < effectPlayers.length; i++)
                if (effectPlayers[i] == null)
                {
                    effectPlayers[i] = Manager.createPlayer(
                            "".getClass().getResourceAsStream(
                            new StringBuffer().append("/res/soundeffect/").append(uris[i]).append(".wav").toString()),
                            "audio/x-wav");
                    effectPlayers[i].realize();
                    effectVolumes[i] = ((VolumeControl) effectPlayers[i].getControl("VolumeControl"));
                    effectPlayers[i].prefetch();
                }
            return;
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer().append("load sound effect ex = ").append(ex)
                    .toString());
        }
    }

    static void playEffect(int effect_id)
    {
        if (!soundEnabled)
            return;
        // A request while the same effect is still playing is dropped, not restarted. Ids index
        // the uris list in loadEffects, so 7 is "crack".
        if ((effectPlayers[effect_id] != null)
                && (effectPlayers[effect_id].getState() != Player.STARTED))
        {
            // Loop count 1 plays the clip once per request.
            effectPlayers[effect_id].setLoopCount(1);
            try
            {
                effectPlayers[effect_id].prefetch();
                effectPlayers[effect_id].start();
            }
            catch (Exception ex)
            {
                System.err.println(new StringBuffer()
                        .append("play sound effect err: ").append(ex).append(" ")
                        .append(effect_id).toString());
            }
        }
    }

    /**
     * Id 9 leaves music as it is. Otherwise, with sound on, the current player is stopped,
     * rewound, freed and closed, a new one is built, and it starts looping without end (loop count
     * -1) at musicVolume.
     */
    static void restartMusic(int musicId)
    {
        if (musicId == 9)
            return;
        try
        {
            if (!soundEnabled)
                return;
            if (musicPlayer.getState() == Player.STARTED)
            {
                musicPlayer.stop();
                musicPlayer.setMediaTime(0L);
            }
            musicPlayer.deallocate();
            musicPlayer.close();
            createMusicPlayer(0);
            if (musicPlayer.getState() != Player.STARTED)
            {
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
                musicVolumeControl = ((VolumeControl) musicPlayer.getControl("VolumeControl"));
                musicVolumeControl.setLevel(musicVolume);
            }
        }
        catch (Exception ex)
        {
            System.out.println(new StringBuffer()
                    .append(" start music er:").append(ex).toString());
        }
    }

    static void stopMusic()
    {
        if (musicPlayer.getState() == Player.STARTED)
            try
        {
            musicPlayer.stop();
            musicPlayer.setMediaTime(0L);
        }
        catch (MediaException ex)
        {
            System.out.println(new StringBuffer()
                    .append(" stop music er: ").append(ex).toString());
        }
    }

    /**
     * Adds volume_level to the current music level. VolumeControl.setLevel clamps to 0 to 100 and
     * returns the level it set, so 95 plus 10 stores 100, and that level goes to every effect
     * control as well. Nothing changes while music is not playing.
     */
    static void changeVolume(int volume_level)
    {
        if (musicPlayer.getState() == Player.STARTED)
        {
            if (musicVolumeControl != null)
                musicVolume = musicVolumeControl.getLevel();
            musicVolume += volume_level;
            musicVolume = musicVolumeControl.setLevel(musicVolume);
            for (int i = 0; i < effectVolumes.length; i++)
                effectVolumes[i].setLevel(musicVolume);
        }
    }
}
