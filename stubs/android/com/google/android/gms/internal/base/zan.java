// Stand-in for com.google.android.gms.internal.base.zan (see zal.java): an empty value that
// zao's constructor takes and ignores.
package com.google.android.gms.internal.base;

public class zan {
    public zan() {
    }
}
