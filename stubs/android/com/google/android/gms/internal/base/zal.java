// Stand-in for the play-services-base internal executor factory interface
// com.google.android.gms.internal.base.zal (not in play-services-basement 18.1.0), which the
// app's own com.google.android.gms.internal.base.zao implements.
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface zal {
    ExecutorService zaa(int i, ThreadFactory threadFactory, int i2);
}
