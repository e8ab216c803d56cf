package mr.dzianis.music_player.util.license;

/**
 * Stands for the app's hidden-string decoder, which is not provided here: decrypt always answers
 * null, so every caller takes its failure branch.
 */
public final class LicenseStore {
    private LicenseStore() {
    }

    public static String decrypt(String cipherText, byte[] key) {
        return null;
    }
}
