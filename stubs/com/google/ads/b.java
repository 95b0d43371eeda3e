// Stand-in for the ad service's listener (an ad service is not rebuilt here): a() says an ad
// arrived, b() that it was closed.
package com.google.ads;

public interface b {
    void a();

    void b();
}
