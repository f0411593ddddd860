package com.syterel.videopeganna;

/**
 * The two edges a corner handle moves: the primary follows the touch, the secondary is derived
 * from it through the aspect ratio.
 */
class EdgePair {

    Edge primary;
    Edge secondary;

    EdgePair(Edge primary, Edge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
