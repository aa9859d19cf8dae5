package playback

/** A page whose player reports user actions to it (the film detail page). */
interface PlaybackActionListener
