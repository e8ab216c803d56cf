package billing;

/**
 * Stand-in for the app store's billing service, which is not here: it answers that nothing was
 * bought. Only a test's own call may set a purchase.
 */
public final class StoreBilling {
    private static boolean paid;

    private StoreBilling() {
    }

    /** Whether the remove-ads purchase was made. */
    public static boolean isPurchased() {
        return paid;
    }

    /** For tests only: sets what isPurchased answers. */
    public static void setPurchasedForTest(boolean purchased) {
        paid = purchased;
    }
}
