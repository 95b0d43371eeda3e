// Stand-in for the ad service's banner size (an ad service is not rebuilt here).
package com.google.ads;

public final class f {
    public static final f a = new f();
}
