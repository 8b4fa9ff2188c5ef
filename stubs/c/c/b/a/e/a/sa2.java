// Stand-in for the ads SDK, which is not served: its initializer, which does nothing.
package c.c.b.a.e.a;

import android.content.Context;

public class sa2 {
    public static sa2 a() {
        return new sa2();
    }

    public void a(Context context, String appId, Object listener) {
    }
}
