package com.belrevex.moca.util.media;

/**
 * The name the chat input bar uses for {@link com.belrevex.moca.util.volume.AudioPlayer}: the
 * same player, speaker mode and recorder.
 */
public class AudioPlayer extends com.belrevex.moca.util.volume.AudioPlayer {
}
