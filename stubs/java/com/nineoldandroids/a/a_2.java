// Stand-in for NineOldAndroids (obfuscated com.nineoldandroids.a): a_2 is the animator base; it carries the listener type a_3.
package com.nineoldandroids.a;

public abstract class a_2 {

    /** Animator listener: a = start, b = end, c = cancel, d = repeat. */
    public interface a_3 {
        void a(a_2 animator);

        void b(a_2 animator);

        void c(a_2 animator);

        void d(a_2 animator);
    }
}
