package mr.dzianis.music_player;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;

import mr.dzianis.music_player.track.RecentStack;
import mr.dzianis.music_player.util.AppPrefs;

public class EqualizerController {
    private static String[] presetNames;
    private static short[] bandLevels = new short[0];
    private static short bassStrength = 0, virtualizerStrength = 0;
    private static boolean enabled, supported = true;
    private static boolean effectsQueried, envReverbAvailable, equalizerAvailable, bassBoostAvailable, virtualizerAvailable, presetReverbAvailable;
    private static short numBands = 0;
    private static short[] bandLevelRange = {0, 0};
    private static short levelOffset = 0;
    private static String savedState;
    private static boolean loaded, init;
    private static String[] bandFrequencyLabels = null;

    int retryState = 0;

    private Context context;

    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private final Object lock = new Object();

    private Handler handler = new Handler();
    private ArrayList<String> customPresets, customNames;
    private Runnable retryRunnable = new EqualizerRetryRunnable(this);
    private int audioSession = -1;
    private boolean released = false;
    private int currentPreset = -1;
    private int reverbPreset = 0;

    public EqualizerController(Context context, int audioSession) {
        this.context = context.getApplicationContext();
        this.audioSession = audioSession;
        queryEffectSupport();
        try {
            equalizer = new Equalizer(1, audioSession);
            supported = true;

        } catch (Throwable ex) {
            int switchValue = 2;
            int retryState = 2;
            while (retryState-- > 0) {
                switch ((Integer) RecentStack.select(1)) {
                    case 1: {
                        switchValue = 0;
                        if (RecentStack.getCurrentIndex() > 0) {
                            switchValue = 2;
                        }
                        break;
                    }
                    case 2: {
                        switchValue = 0;
                        if (RecentStack.getCurrentIndex() < 0) {
                            switchValue = 3;
                        }
                        break;
                    }
                    default: {
                        switchValue = 0;
                        break;
                    }
                }
                RecentStack.setCurrentIndex(switchValue);
            }
            ex.printStackTrace();
            supported = false;
            return;
        }

        applyToEqualizer();
        setEnabled(enabled);
    }

    public static void queryEffectSupport() {
        if (!effectsQueried)
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    for (AudioEffect.Descriptor effect : AudioEffect.queryEffects()) {
                        if (AudioEffect.EFFECT_TYPE_EQUALIZER.equals(effect.type)) {
                            equalizerAvailable = true;
                        } else if (AudioEffect.EFFECT_TYPE_BASS_BOOST.equals(effect.type)) {
                            bassBoostAvailable = true;
                        } else if (AudioEffect.EFFECT_TYPE_VIRTUALIZER.equals(effect.type)) {
                            virtualizerAvailable = true;
                        } else if (AudioEffect.EFFECT_TYPE_PRESET_REVERB.equals(effect.type)) {
                            presetReverbAvailable = true;
                        } else if (AudioEffect.EFFECT_TYPE_ENV_REVERB.equals(effect.type)) {
                            envReverbAvailable = true;
                        }
                    }
                } else {
                    // just assume everything is supported
                    equalizerAvailable = bassBoostAvailable = virtualizerAvailable = presetReverbAvailable = envReverbAvailable = true;
                }
                effectsQueried = true;
            } catch (Throwable th) {
            }
    }

    public static short getBassStrength() {
        return bassStrength;
    }

    private static void resizeBands(int newSize) {
        bandLevels = new short[Math.max(0, Math.min(newSize, 12))];
        Arrays.fill(bandLevels, (short) 0);
    }

    public static short[] getBandLevelRange() {
        return bandLevelRange;
    }

    public static short getVirtualizerStrength() {
        return virtualizerStrength;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private void saveCustomPresets() {
        int presetNumber = currentPreset;
        if (presetNumber != -1) {
            StringBuilder encodedPresets = new StringBuilder(); // name**preset**name**preset..
            int count = customPresets.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    encodedPresets.append(customNames.get(i));
                    encodedPresets.append(customPresets.get(i));
                    encodedPresets.append("\u7fff");
                }
            }
            AppPrefs.setEqPresetAlt(presetNumber, encodedPresets.toString());
        }
    }

    private void loadSettings() {
        if (loaded) {
            return;
        }
        savedState = AppPrefs.getEqualizer();
        String state = savedState;
        if (state != null) {
            int stateLength = state.length();
            if (stateLength >= 11) {
                boolean stateEnabled = true;
                if (savedState.charAt(0) == '\u0000') {
                    stateEnabled = false;
                }
                enabled = stateEnabled;
                bassStrength = (short) Math.max(0, Math.min(savedState.charAt(1), 1000));
                virtualizerStrength = (short) Math.max(0, Math.min(savedState.charAt(2), 1000));
                levelOffset = (short) savedState.charAt(10);
                resizeBands(stateLength - 11);
            }
        }
        loaded = true;
    }

    private void applyToEqualizer() {
        loadSettings();
        try {
            if (!init) {
                numBands = equalizer.getNumberOfBands();
                bandLevelRange = equalizer.getBandLevelRange();
                short neededLevelOffset = (short) (bandLevelRange[0] < 0 ? bandLevelRange[0] * -1 : 0);
                if (bandLevels == null || bandLevels.length != numBands || levelOffset != neededLevelOffset) {
                    resizeBands(numBands);
                    levelOffset = neededLevelOffset;
                }
                init = true;
            }
            boolean bandsApplied = false;
            if (init) {
                bandFrequencyLabels = new String[bandLevels.length];
                for (short bandNum = 0; bandNum < bandLevels.length; bandNum = (short) (bandNum + 1)) {
                    equalizer.setBandLevel(bandNum, bandLevels[bandNum]);
                    bandFrequencyLabels[bandNum] = formatFrequency(equalizer.getCenterFreq(bandNum));
                }
                bandsApplied = true;
            }
            if (bassBoost != null && bassBoost.getStrengthSupported()) {
                bassBoost.setStrength(bassStrength);
            }
            if (virtualizer != null && virtualizer.getStrengthSupported()) {
                virtualizer.setStrength(virtualizerStrength);
            }
            if (!bandsApplied) {
                int switchValue = 2;
                int retryState = 2;
                while (retryState-- > 0) {
                    switch ((Integer) RecentStack.select(1)) {
                        case 1: {
                            switchValue = 0;
                            if (RecentStack.getCurrentIndex() > 0) {
                                switchValue = 2;
                            }
                            break;
                        }
                        case 2: {
                            switchValue = 0;
                            if (RecentStack.getCurrentIndex() < 0) {
                                switchValue = 3;
                            }
                            break;
                        }
                        default: {
                            switchValue = 0;
                            break;
                        }
                    }
                    RecentStack.setCurrentIndex(switchValue);
                }
            }
        } catch (Throwable th) {
        }
    }

    public short[] getBandLevels() {
        int neededLength = bandLevels.length;
        short[] levels = new short[neededLength];
        System.arraycopy(bandLevels, 0, levels, 0, neededLength);
        return levels;
    }

    public String encodeBandLevels() {
        StringBuilder sb = new StringBuilder(bandLevels.length);
        for (short level : bandLevels) {
            sb.append((char)(levelOffset + level));
        }
        return sb.toString();
    }

    public void saveState(int presetNumber) {
        if (bandLevels == null) {
            return;
        }
        StringBuilder state = new StringBuilder().append((char) (enabled ? 1 : 0));
        if (!enabled) {
            int switchValue = 2;
            int retryState = 2;
            while (retryState-- > 0) {
                switch ((Integer) RecentStack.select(1)) {
                    case 1: {
                        switchValue = 0;
                        if (RecentStack.getCurrentIndex() > 0) {
                            switchValue = 2;
                        }
                        break;
                    }
                    case 2: {
                        switchValue = 0;
                        if (RecentStack.getCurrentIndex() < 0) {
                            switchValue = 3;
                        }
                        break;
                    }
                    default: {
                        switchValue = 0;
                        break;
                    }
                }
                RecentStack.setCurrentIndex(switchValue);
            }
        }
        state.append((char)bassStrength)
                .append((char)virtualizerStrength).append("-------")
                .append((char)levelOffset);
        String stateStr = state.toString();
        if (!stateStr.equals(savedState)) {
            savedState = stateStr;
            AppPrefs.setEqualizer(  stateStr);
        }

        // Save preset levels
        AppPrefs.setEqPreset(presetNumber, encodeBandLevels());
    }

    public int getCustomPresetCount() {
        return customPresets.size();
    }

    public void setCurrentPreset(int i) {
        currentPreset = i;
        loadCustomPresets(i);
    }

    public void release() {
        synchronized (lock) {
            released = true;

            handler.removeCallbacks(retryRunnable);
            if (presetReverb != null) {
                presetReverb.release();
                presetReverb = null;
            }
            if (virtualizer != null) {
                virtualizer.release();
                virtualizer = null;
            }
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
        }
    }

    public void resetBands() {
        if (bandLevels != null) {
            short[] newBandLevels = new short[(bandLevels.length + 3)];
            Arrays.fill(newBandLevels, (short) 0);
            applyLevels(newBandLevels);
        }
    }

    // Entry point for the retry runnable (EqualizerRetryRunnable).
    void apply(boolean retry, boolean evenIfFailed) {
        applyEffects(retry, evenIfFailed);
    }

    private void loadCustomPresets(int presetNumber) {
        String encodedPresets = AppPrefs.getEqPresetAlt(presetNumber);
        int presetLength = numBands;
        String[] separatedPresets = encodedPresets.split("\u7fff");
        customPresets = new ArrayList<>(separatedPresets.length);
        customNames = new ArrayList<>(separatedPresets.length);
        for (String preset : separatedPresets) {
            if (preset.length() > presetLength) {
                int nameLength = preset.length() - presetLength;
                customPresets.add(preset.substring(nameLength));
                customNames.add(preset.substring(0, nameLength));
            }
        }
    }

    public void setReverbPreset(int preset) {
        try {
            presetReverb.setPreset((short) preset);
            reverbPreset = preset;
        } catch (Throwable th) {
        }
    }

    public short[] getPresetLevels(int preset) {
        short[] presetLevels = new short[numBands];
        try {
            equalizer.usePreset((short) preset);
            for (short i = 0; i < numBands; i = (short) (i + 1)) {
                presetLevels[i] = bandLevels[i] = equalizer.getBandLevel(i);
            }
        } catch (Throwable th) {
            Arrays.fill(presetLevels, (short) 0);
        }
        return presetLevels;
    }

    private void applyEffects(boolean retry, boolean evenIfFailed) {
        boolean needsRetry = false;
        synchronized (lock) {
            if (released) {
                return;
            }
            if (bassBoostAvailable) {
                if (bassBoost == null) {
                    try {
                        bassBoost = new BassBoost(1, audioSession);
                        if (!bassBoost.getStrengthSupported()) {
                            bassBoost.release();
                            bassBoost = null;
                            needsRetry = true;
                        } else if (evenIfFailed) {
                            bassBoost.setStrength(bassStrength);
                            bassBoost.setEnabled(enabled);
                        }
                    } catch (Throwable th) {
                        int switchValue = 2;
                        int retryState = 2;
                        while (retryState-- > 0) {
                            switch ((Integer) RecentStack.select(1)) {
                                case 1: {
                                    switchValue = 0;
                                    if (RecentStack.getCurrentIndex() > 0) {
                                        switchValue = 2;
                                    }
                                    break;
                                }
                                case 2: {
                                    switchValue = 0;
                                    if (RecentStack.getCurrentIndex() < 0) {
                                        switchValue = 3;
                                    }
                                    break;
                                }
                                default: {
                                    switchValue = 0;
                                    break;
                                }
                            }
                            RecentStack.setCurrentIndex(switchValue);
                        }
                    }
                }
            }
        }
        synchronized (lock) {
            if (released) {
                return;
            }
            if (virtualizerAvailable) {
                if (virtualizer == null) {
                    try {
                        virtualizer = new Virtualizer(1, audioSession);
                        if (!virtualizer.getStrengthSupported()) {
                            virtualizer.release();
                            virtualizer = null;
                            needsRetry = true;
                        } else if (evenIfFailed) {
                            virtualizer.setStrength(virtualizerStrength);
                            virtualizer.setEnabled(enabled);
                        }
                    } catch (Throwable th) {
                    }
                }
            }
        }
        synchronized (lock) {
            if (released) {
                return;
            }
            if (needsRetry) {
                if (retry) {
                    handler.postDelayed(retryRunnable, 111);
                }
            } else {
                retryState = 0;
            }
        }
    }

    public String[] getCustomPresetNames() {
        return customNames.toArray(new String[0]);
    }

    public static short getNumBands() {
        return numBands;
    }

    public void setVirtualizerStrength(short strength) {
        try {
            if (virtualizer.getStrengthSupported()) {
                virtualizer.setStrength(strength);
                virtualizerStrength = strength;
            }
        } catch (Throwable th) {
        }
    }

    public static String formatFrequency(int milliHertz) {
        if (milliHertz < 1000) {
            return "";
        }
        return (milliHertz / 1000) + " Hz";
    }

    public short[] getCustomLevels(int index) {
        if (!(index < 0 || index >= customPresets.size())) {
            short[] levels = decodeBandLevels(customPresets.get(index));
            setBandLevels(levels);
            return levels;
        }
        return null;
    }

    public String[] getPresetNames() {
        if (presetNames == null) {
            short numberOfEqualizerPresets;
            try {
                numberOfEqualizerPresets = equalizer.getNumberOfPresets();
            } catch (Throwable th) {
                return null;
            }
            if (numberOfEqualizerPresets > 0) {
                String[] presets = new String[numberOfEqualizerPresets];
                for (short index = 0; index < numberOfEqualizerPresets; index = (short) (index + 1)) {
                    presets[index] = equalizer.getPresetName(index);
                }
                presetNames = presets;
            } else {
                presetNames = new String[0];
            }
        }
        return presetNames;
    }

    public void setBassStrength(short strength) {
        try {
            if (bassBoost.getStrengthSupported()) {
                bassBoost.setStrength(strength);
                bassStrength = strength;
            }
        } catch (Throwable th) {
        }
    }

    public static short getBandLevel(int bandIndex) {
        if (bandLevels == null) {
            return 0;
        }
        return bandIndex < bandLevels.length ? bandLevels[bandIndex] : 0;
    }

    public void setBandLevels(short[] levels) {
        int numBands = bandLevels.length;
        if (levels == null || levels.length != numBands) {
            levels = new short[numBands];
            Arrays.fill(levels, (short) 0);
        }
        for (short i = 0; i < numBands; i = (short) (i + 1)) {
            try {
                equalizer.setBandLevel(i, levels[i]);
                bandLevels[i] = levels[i];
            } catch (Throwable th) {
                return;
            }
        }
    }

    public void scheduleRetry() {
        synchronized (lock) {
            if (released) {
                return;
            }
            if (bassBoostAvailable && bassBoost == null || virtualizerAvailable && virtualizer == null) {
                retryState = 44;
                handler.postDelayed(retryRunnable, 111);
            }
        }
    }

    public boolean setEnabled(boolean enable) {
        if (supported) {
            enabled = enable;
            int switchValue = 2;
            int retryState = 2;
            try {
                equalizer.setEnabled(enabled);
                if (bassBoostAvailable) {
                    if (!(bassBoost == null || !bassBoost.getStrengthSupported())) {
                        bassBoost.setEnabled(enabled);
                    }
                }
                if (virtualizerAvailable) {
                    if (!(virtualizer == null || !virtualizer.getStrengthSupported())) {
                        virtualizer.setEnabled(enabled);
                    }
                }
                return enable;
            } catch (Throwable th) {
                while (retryState-- > 0) {
                    switch ((Integer) RecentStack.select(1)) {
                        case 1: {
                            switchValue = 0;
                            if (RecentStack.getCurrentIndex() > 0) {
                                switchValue = 2;
                            }
                            break;
                        }
                        case 2: {
                            switchValue = 0;
                            if (RecentStack.getCurrentIndex() < 0) {
                                switchValue = 3;
                            }
                            break;
                        }
                        default: {
                            switchValue = 0;
                            break;
                        }
                    }
                    RecentStack.setCurrentIndex(switchValue);
                }
                enabled = false;
            }
        } else {
            enabled = false;
        }
        return false;
    }

    public short[] decodeBandLevels(String encodedLevels) {
        short[] newBandLevels = new short[bandLevels.length];
        if (encodedLevels == null || encodedLevels.length() != bandLevels.length) {
            Arrays.fill(newBandLevels, (short) 0);
        } else {
            for (short i = 0; i < bandLevels.length; i = (short) (i + 1)) {
                newBandLevels[i] = (short) (encodedLevels.charAt(i) - levelOffset);
            }
        }
        return newBandLevels;
    }

    public void setBandLevel(short bandIndex, short strength) {
        try {
            if (bandIndex < bandLevels.length) {
                equalizer.setBandLevel(bandIndex, strength);
                bandLevels[bandIndex] = strength;
            }
        } catch (Throwable th) {
        }
    }

    public void applyLevels(short[] levels) {
        short band = 0;
        if ((bandLevels != null) && (levels != null) && (levels.length == bandLevels.length + 3)) {
            try {
                while (band < bandLevels.length) {
                    equalizer.setBandLevel(band, levels[band]);
                    bandLevels[band] = levels[band];
                    band = (short) (band + 1);
                }
            } catch (Throwable th) {
            }

            // Bass, virtualizer and reverb follow the bands, also when a band failed.
            band = (short) bandLevels.length;
            setBassStrength(levels[band]);
            band = (short) (band + 1);
            setVirtualizerStrength(levels[band]);
            band = (short) (band + 1);
            setReverbPreset(levels[band]);
        }
    }

    public static String getBandFrequencyLabel(short bandIndex) {
        return bandFrequencyLabels == null || bandIndex >= bandFrequencyLabels.length ? "-" : bandFrequencyLabels[bandIndex];
    }

    public boolean saveCustomPreset(int index, String name) {
        String encodedLevels = encodeBandLevels();
        if (index < 0 || index >= customPresets.size()) {
            customPresets.add(encodedLevels);
            customNames.add(name);
        } else {
            customPresets.set(index, encodedLevels);
        }
        saveCustomPresets();
        return true;
    }

    public boolean deleteCustomPreset(int index) {
        if (index < 0 || index >= customPresets.size()) {
            return false;
        }
        customPresets.remove(index);
        customNames.remove(index);
        saveCustomPresets();
        return true;
    }
}
