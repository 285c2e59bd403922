package com.belrevex.moca.view.base;

/**
 * Fragment-hosting base of the screens that show no PaoDao overlay.
 */
public class NoRunwayAbstractFragmentActivity extends AbstractFragmentActivity {
}
