/*
 * The views of one home match row (layout item_home_match), as MatchAdapter looks them up.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class MatchItemBinding(
    private val rootView: ConstraintLayout,
    val ivAwayFirst: ImageView, val ivAwaySecond: ImageView, val ivBanner: ImageView, val ivFavorite: ImageView,
    val ivHomeFirst: ImageView, val ivHomeSecond: ImageView, val ivLive: ImageView, val ivLiveStream: ImageView,
    val ivMinute: ImageView, val llyDescribe: LinearLayout, val llyLeague: LinearLayout, val tvAwayName: TextView,
    val tvDay: TextView, val tvDescribe: TextView, val tvGameName: TextView, val tvHomeName: TextView,
    val tvLiveTime: TextView, val tvScoreFirst: TextView, val tvScoreSecond: TextView, val tvTime: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
