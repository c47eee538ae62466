// Stand-in for AppLog's OAID observer.
package com.bytedance.applog;

public interface i {
    void a(a_2 result);

    /** The OAID result; a is the OAID. */
    class a_2 {
        public String a;

        public a_2(String oaid) {
            this.a = oaid;
        }
    }
}
