package mr.dzianis.music_player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mr.dzianis.music_player.ui.TouchDispatcher;

/**
 * The main screen: the library pages, the now-playing panel and the overlay screens on one root.
 */
public class ActivityMain extends AppCompatActivity {
    TouchDispatcher root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.activeCount++;
        setContentView(R.layout.a_main);
        root = findViewById(R.id.root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.activeCount--;
        App.post(new AppStartupRunnable());
    }
}
