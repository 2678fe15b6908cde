/*
 * Formats a coordinate pair as "first,second". For example, Pair(41.0, 29.5) gives "41.0,29.5".
 */
package com.pelrelix.sofor

internal object IslerimFragmentShowRotaDialogWaypoints : (Pair<Double, Double>) -> CharSequence {

            override fun invoke(pair: Pair<Double, Double>): CharSequence {
                return pair.first.toString() + "," + pair.second
            }
        }
