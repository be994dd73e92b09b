/**
 * Base class of the sound players.
 */
abstract class SoundBase {
}
