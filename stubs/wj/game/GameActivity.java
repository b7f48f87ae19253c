// Stand-in for the game engine's activity: forwards its lifecycle to ModuleProvider and its back
// key, the game's quit request, to MainModule.
package wj.game;

import android.app.Activity;
import android.os.Bundle;

import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModuleProvider.get().onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ModuleProvider.get().onActivityResume();
    }

    @Override
    protected void onDestroy() {
        ModuleProvider.get().onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ModuleProvider.get().getGameModule(MainModule.class).exitGame();
    }
}
