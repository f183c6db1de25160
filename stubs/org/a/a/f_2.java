// Stand-in for a library the app calls under a shrunk name that cannot be identified
// (UIApplication's constructor: f_2.a(f_2.a)): the field is the default setting and the method
// makes the given setting the current one.
package org.a.a;

public class f_2 {

    /** The default setting. */
    public static final f_2 a = new f_2();

    private static f_2 current;

    /** Makes the given setting the current one. */
    public static void a(f_2 setting) {
        current = setting;
    }
}
