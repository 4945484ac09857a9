// Stand-in for RevenueCat's canMakePayments connection callback (a compiled Kotlin lambda): answers
// once whether the billing client connected and supports every requested feature.
package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.Callback;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PurchasesOrchestrator$Companion$canMakePayments$2$1 {
    @SuppressWarnings("unchecked")
    public static void a(AtomicBoolean answered, C3.l setup, Callback<?> callback, C3.c_2 client, List<?> features) {
        if (answered.getAndSet(true)) return;
        boolean supported = setup.a == 0;
        for (Object feature : features) supported = supported && client.isFeatureSupported(String.valueOf(feature)).a == 0;
        client.endConnection();
        ((Callback<Boolean>) callback).onReceived(supported);
    }
}
