package mr.dzianis.music_player;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import mr.dzianis.music_player.util.AppPrefs;

class LanguageChoiceListener implements AdapterView.OnItemClickListener {
    final SettingsFragment owner;
    final int initialIndex;

    LanguageChoiceListener(SettingsFragment owner, int initialIndex) {
        this.owner = owner;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Picking the current language is a no-op. Otherwise the code is saved and the activity
        // restarts so every screen is built again in the new language.
        if (position != initialIndex) {
            AppPrefs.setLocale(SettingsFragment.languageCodes[position].toString());
            owner.activity.restart((Intent) null);
        }
    }
}
