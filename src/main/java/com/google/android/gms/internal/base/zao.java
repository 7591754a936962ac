/*
 * Supplies an ExecutorService backed by a fixed pool of two threads from the given factory; zaa
 * ignores both int arguments.
 */
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class zao implements zal {
    public zao() {
    }

    @Override
    public final ExecutorService zaa(int i, ThreadFactory threadFactory, int i2) {
        return Executors.newFixedThreadPool(2, threadFactory);
    }

    public zao(zan ignored) {
        this();
    }
}
