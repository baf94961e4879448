// Stand-in for the channel-source decryption, whose key can't be had here: it decodes nothing,
// and channel source lists are taken as the server sends them.
package hdp.player;

public class DecryUtils {

	public static String unlockMessage(String message) {
		return message;
	}
}
