// Stand-in for the ads SDK, which is not served: the ad request. It carries nothing.
package c.c.b.a.a;

public class d_2 {
    public d_2(Object builder, Object extras) {
    }

    public static Object a() {
        return null;
    }
}
