package com.belrevex.moca.util.audio;

/**
 * The name the chat list uses for {@link com.belrevex.moca.util.volume.AudioPlayer}: the same
 * player, speaker mode and recorder.
 */
public class AudioPlayer extends com.belrevex.moca.util.volume.AudioPlayer {
}
