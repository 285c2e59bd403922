package com.belrevex.moca.view.base;

/**
 * Base of the screens that show no PaoDao overlay: everything of AbstractActivity (mediators,
 * feedback, kick-out handling) without what the Runway bases add.
 */
public class NoRunwayAbstractActivity extends AbstractActivity {
}
