// Stand-in for NineOldAndroids (obfuscated com.nineoldandroids.a): p is the type evaluator; a(fraction, start, end) gives the value in between.
package com.nineoldandroids.a;

public interface p<T> {
    T a(float fraction, T startValue, T endValue);
}
