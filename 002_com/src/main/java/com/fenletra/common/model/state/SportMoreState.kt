/*
 * A sport in the home's more-sports list: its type, icon, name and number of matches.
 */
package com.fenletra.common.model.state

import android.graphics.drawable.Drawable
import com.fenletra.common.proto.common.PBSportType

class SportMoreState(val type: PBSportType, val iconDrawable: Drawable?, val title: String, val count: Int)
