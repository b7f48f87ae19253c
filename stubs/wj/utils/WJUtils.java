// Stand-in for the game engine's native bridge: logs each message to the game and keeps it.
package wj.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WJUtils {
    public static final List<String> MESSAGES = new ArrayList<>();

    public static void sendMessageToCpp(int what, String value) {
        Log.i("WJUtils", "to game: " + what + " " + value);
        MESSAGES.add(what + ":" + value);
    }
}
