package com.evlenia.niannian.app.ui.avatar

import kotlin.math.abs

/** Pose targets the engine steers toward; everything an idle pose can do to the rig. */
class Params(
    var tilt: Float = 0f,    // head tilt
    var sx: Float = 1f,      // squash & stretch
    var sy: Float = 1f,
    var lift: Float = 0f,
    var dx: Float = 0f,
    var mouthOpen: Float = 0f,
    var marker: Float = 0f,
    var arcs: Float = 0f,
    var lit: Float = 0f,
    var lean: Float = 0f,    // lean toward the listener
    var trailX: Float = 0f,  // thought-trail reach from the tail anchor
    var trailY: Float = 0f,
    var bob: Float = 0f,     // speaking bob depth
) {
    fun set(o: Params) {
        tilt = o.tilt; sx = o.sx; sy = o.sy; lift = o.lift; dx = o.dx; mouthOpen = o.mouthOpen
        marker = o.marker; arcs = o.arcs; lit = o.lit
        lean = o.lean; trailX = o.trailX; trailY = o.trailY; bob = o.bob
    }

    /** Chase [t] by factor [k]. */
    fun approach(t: Params, k: Float) {
        // Each field moves the fraction k of its remaining gap: tilt 0 chasing 10 with k 0.2
        // becomes 2, then 3.6, closing geometrically.
        tilt += (t.tilt - tilt) * k
        sx += (t.sx - sx) * k
        sy += (t.sy - sy) * k
        lift += (t.lift - lift) * k
        dx += (t.dx - dx) * k
        mouthOpen += (t.mouthOpen - mouthOpen) * k
        marker += (t.marker - marker) * k
        arcs += (t.arcs - arcs) * k
        lit += (t.lit - lit) * k
        lean += (t.lean - lean) * k
        trailX += (t.trailX - trailX) * k
        trailY += (t.trailY - trailY) * k
        bob += (t.bob - bob) * k
    }

    /**
     * Tilt gets a looser 0.05 tolerance; every other field must lie within EPS (0.003) of the
     * target.
     */
    fun settled(t: Params): Boolean =
        abs(tilt - t.tilt) <= 0.05f && abs(sx - t.sx) <= EPS && abs(sy - t.sy) <= EPS &&
            abs(lift - t.lift) <= EPS && abs(dx - t.dx) <= EPS && abs(mouthOpen - t.mouthOpen) <= EPS &&
            abs(marker - t.marker) <= EPS && abs(arcs - t.arcs) <= EPS && abs(lit - t.lit) <= EPS &&
            abs(lean - t.lean) <= EPS && abs(trailX - t.trailX) <= EPS && abs(trailY - t.trailY) <= EPS &&
            abs(bob - t.bob) <= EPS

    private companion object {
        const val EPS = 0.003f
    }
}
