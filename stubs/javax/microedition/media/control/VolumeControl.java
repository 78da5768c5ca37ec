/*
 * Stand-in for the phone's sound device: MMAPI's VolumeControl with only the members the game calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    int setLevel(int level);

    int getLevel();
}
