// Stand-in for the payment gateway that PaymentActivity pays a package through (no gateway is rebuilt here).
// It answers unpaid; only a test's own call to setPaidForTest(true) makes it answer paid.
package billing;

import java.util.UUID;

public final class BillingStandIn {

    private static volatile boolean paid = false;

    private BillingStandIn() {
    }

    // Only tests call this.
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    // Pays for the package; returns the payment's id when paid, null when unpaid.
    public static String pay(String packageId) {
        if (!paid) {
            return null;
        }
        return "PAY-" + packageId + "-" + UUID.randomUUID().toString();
    }
}
