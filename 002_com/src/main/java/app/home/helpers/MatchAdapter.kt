/*
 * Builds the home match list by placing banner slots among match rows. banners.list fixes which
 * adapter positions are banner slots, and every other position maps to an entry of data after
 * subtracting the banners before it. Banner slots get an empty FrameLayout holder, and match slots
 * get a MatchViewHolder assembled from the inflated layout. Binding fills names, logos, date,
 * score and live indicators, and hides the league header when a row shares its league with the
 * previous match. Both data and banners must be set before the list asks for its count.
 */
package app.home.helpers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.home.helpers.MatchViewHolder.Companion.bindTeamLogo
import banner.BannerHolder
import com.fenletra.app.R
import com.fenletra.common.model.state.HomeMatchState
import com.fenletra.common.proto.common.PBMatchStatus
import com.fenletra.common.proto.common.PBSportType
import com.fenletra.common.utils.Strings
import com.fenletra.common.utils.image.GlideEngine
import databinding.MatchItemBinding
import presenter.FavoriteMatchPresenter
import kotlin.math.max

class MatchAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var data: ArrayList<Any>? = null
    var listener: FavoriteMatchPresenter? = null
    lateinit var banners: BannerHolder
    override fun getItemCount(): Int {
        // Each banner adds one slot on top of the matches, so 10 matches and 2 banners give 12
        // rows; a null data or an uninitialized banners throws here.
        return data!!.size + banners.list.size
    }

    override fun getItemViewType(position: Int): Int {
        var index = 0
        var pos = -1
        // A position equal to any banner's index is a banner slot, even when several banners share
        // that index; every other position is a match row.
        for (entity in banners.list) {
            if (entity.index == position) {
                index++
                pos = position
            }
        }
        if (index > 0 && pos > -1) return TYPE_ITEM_BANNER
        return TYPE_ITEM_MATCH
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Banner slots get a bare FrameLayout with no content of its own.
        if (TYPE_ITEM_BANNER == viewType) {
            val layout: FrameLayout = FrameLayout(parent.getContext())
            return EmptyViewHolder(layout)
        }
        val view: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_home_match, parent, false)

        // Every child of the layout is required; the first missing one is reported by its resource name
        fun requireChild(id: Int): View {
            val child: View? = view.findViewById(id)
            return child ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )
        }

        // Each cast assumes the id names that widget type in the layout; a different type fails
        // here with ClassCastException.
        val ivAwayFirst = requireChild(R.id.iv_away_first) as ImageView
        val ivAwaySecond = requireChild(R.id.iv_away_second) as ImageView
        val ivBanner = requireChild(R.id.iv_banner) as ImageView
        val ivFavorite = requireChild(R.id.iv_favorite) as ImageView
        val ivHomeFirst = requireChild(R.id.iv_home_first) as ImageView
        val ivHomeSecond = requireChild(R.id.iv_home_second) as ImageView
        val ivLive = requireChild(R.id.iv_live) as ImageView
        val ivLiveStream = requireChild(R.id.iv_live_stream) as ImageView
        val ivMinute = requireChild(R.id.iv_minute) as ImageView
        // These containers are checked for presence but not kept, since MatchItemBinding takes no
        // field for them.
        requireChild(R.id.lly_away)
        requireChild(R.id.lly_container)
        requireChild(R.id.lly_date)
        val llyDescribe = requireChild(R.id.lly_describe) as LinearLayout
        requireChild(R.id.lly_home)
        val llyLeague = requireChild(R.id.lly_league) as LinearLayout
        requireChild(R.id.lly_match_name)
        val tvAwayName = requireChild(R.id.tv_away_name) as TextView
        val tvDay = requireChild(R.id.tv_day) as TextView
        val tvDescribe = requireChild(R.id.tv_describe) as TextView
        val tvGameName = requireChild(R.id.tv_game_name) as TextView
        val tvHomeName = requireChild(R.id.tv_home_name) as TextView
        val tvLiveTime = requireChild(R.id.tv_live_time) as TextView
        val tvScoreFirst = requireChild(R.id.tv_score_first) as TextView
        val tvScoreSecond = requireChild(R.id.tv_score_second) as TextView
        val tvTime = requireChild(R.id.tv_time) as TextView
        // The root is cast to ConstraintLayout, so the layout's top-level view must be one.
        return MatchViewHolder(
            this,
            MatchItemBinding(
                view as ConstraintLayout,
                ivAwayFirst, ivAwaySecond, ivBanner, ivFavorite, ivHomeFirst,
                ivHomeSecond, ivLive, ivLiveStream, ivMinute, llyDescribe,
                llyLeague, tvAwayName, tvDay, tvDescribe, tvGameName,
                tvHomeName, tvLiveTime, tvScoreFirst, tvScoreSecond, tvTime
            )
        )
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops the pulse when a match row leaves the window so it does not keep changing alpha
        // off screen.
        if (holder is MatchViewHolder) {
            holder.pulseAnimator.cancel()
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Starts the pulse again when a match row returns to the window while it still shows a
        // live indicator.
        if (holder is MatchViewHolder) {
            val binding: MatchItemBinding = holder.binding
            if (binding.ivMinute.visibility == View.VISIBLE || binding.ivLive.visibility == View.VISIBLE) {
                holder.pulseAnimator.start()
            }
        }
    }

    override fun onBindViewHolder(_holder: RecyclerView.ViewHolder, position: Int) {
        var index: Int = 0
        if (_holder is MatchViewHolder) {

            // Banners placed at or before this position shift the match data index
            for (i in banners.list.indices) {
                val entity = banners.list[i]
                if (entity.index <= position) {
                    index++
                } else break
            }
            val dataPosition: Int = max(0, position - index)
            val item = data!!.get(dataPosition) as HomeMatchState
            val holder: MatchViewHolder = _holder
            holder.matchState = item
            val binding: MatchItemBinding = holder.binding
            binding.tvGameName.text = item.matchName
            // matchLogo, contenderList, date, time and streamStatus must be non-null here, because
            // each is read with !!.
            binding.ivBanner.setVisibility(if (item.matchLogo!!.length > 0) View.VISIBLE else View.GONE)
            GlideEngine.loadImage(binding.root.context, binding.ivBanner, item.matchLogo)
            binding.ivFavorite.isSelected = item.favorite
            // The contender count picks the layout: four or more shows paired teams, two or three
            // a head-to-head, and fewer than two a description line instead.
            val size: Int = item.contenderList!!.size
            binding.ivHomeFirst.setVisibility(if (size >= 2) View.VISIBLE else View.GONE)
            binding.ivHomeSecond.setVisibility(if (size >= 4) View.VISIBLE else View.GONE)
            binding.ivAwayFirst.setVisibility(if (size >= 2) View.VISIBLE else View.GONE)
            binding.ivAwaySecond.setVisibility(if (size >= 4) View.VISIBLE else View.GONE)
            binding.tvHomeName.setVisibility(if (size >= 2) View.VISIBLE else View.GONE)
            binding.tvAwayName.setVisibility(if (size >= 2) View.VISIBLE else View.GONE)
            binding.llyDescribe.setVisibility(if (size >= 2) View.GONE else View.VISIBLE)
            // Contenders alternate sides: entries 0 and 2 form the home pair and entries 1 and 3
            // the away pair, shown as "A/C" against "B/D".
            if (item.contenderList!!.size >= 4) {
                binding.tvHomeName.text =
                    item.contenderList!!.get(0).name + "/" + item.contenderList!!.get(2).name
                binding.tvAwayName.text =
                    item.contenderList!!.get(1).name + "/" + item.contenderList!!.get(3).name
                bindTeamLogo(
                    item.sportType,
                    binding.ivHomeFirst,
                    item.contenderList!!.get(0).logo
                )
                bindTeamLogo(
                    item.sportType,
                    binding.ivHomeSecond,
                    item.contenderList!!.get(2).logo
                )
                bindTeamLogo(
                    item.sportType,
                    binding.ivAwayFirst,
                    item.contenderList!!.get(1).logo
                )
                bindTeamLogo(
                    item.sportType,
                    binding.ivAwaySecond,
                    item.contenderList!!.get(3).logo
                )
            } else if (item.contenderList!!.size >= 2) {
                binding.tvHomeName.text = item.contenderList!!.get(0).name
                binding.tvAwayName.text = item.contenderList!!.get(1).name
                bindTeamLogo(
                    item.sportType,
                    binding.ivHomeFirst,
                    item.contenderList!!.get(0).logo
                )
                bindTeamLogo(
                    item.sportType,
                    binding.ivAwayFirst,
                    item.contenderList!!.get(1).logo
                )
            } else {
                // Every sport sets the description, even to an empty secondName.
                binding.tvDescribe.text = item.secondName
            }
            binding.tvDay.setVisibility(if (item.date!!.length > 0) View.VISIBLE else View.GONE)
            binding.tvTime.setVisibility(if (item.time!!.length > 0) View.VISIBLE else View.GONE)
            binding.tvDay.text = item.date
            binding.tvTime.text = item.time
            // Scores appear only for football head-to-heads, and only once the status is no longer
            // MS_COMING.
            if (item.sportType == PBSportType.ST_FOOTBALL && item.contenderList!!.size >= 2) {
                binding.tvScoreFirst.setVisibility(if (item.matchStatus != PBMatchStatus.MS_COMING) View.VISIBLE else View.GONE)
                binding.tvScoreSecond.setVisibility(if (item.matchStatus != PBMatchStatus.MS_COMING) View.VISIBLE else View.GONE)
                binding.tvScoreFirst.text = "" + item.homeScore
                binding.tvScoreSecond.text = "" + item.awayScore
            } else {
                binding.tvScoreFirst.setVisibility(View.GONE)
                binding.tvScoreSecond.setVisibility(View.GONE)
            }
            // Cancelling first stops any pulse left running from the item this recycled holder
            // showed before.
            holder.pulseAnimator.cancel()
            binding.ivLiveStream.setVisibility(if (item.streamStatus!!) View.VISIBLE else View.GONE)
            // Football counts as in play when its status enum ordinal lies strictly between
            // MS_COMING and MS_FINISH: the minute text shows, and the minute icon pulses unless it
            // is half time.
            if (item.sportType == PBSportType.ST_FOOTBALL && item.matchStatus.compareTo(
                    PBMatchStatus.MS_COMING
                ) > 0 && item.matchStatus.compareTo(PBMatchStatus.MS_FINISH) < 0
            ) {
                binding.ivLive.setVisibility(View.GONE)
                binding.tvLiveTime.setVisibility(View.VISIBLE)
                binding.ivMinute.setVisibility(if (item.isHT) View.GONE else View.VISIBLE)
                binding.tvLiveTime.text = item.liveTime
                if (!item.isHT) holder.pulseAnimator.start()
            } else {
                // Outside live football, the live icon pulses only when a stream is available;
                // otherwise all live indicators are hidden.
                if (!item.streamStatus!!) {
                    binding.ivLive.setVisibility(View.GONE)
                    binding.tvLiveTime.setVisibility(View.GONE)
                    binding.ivMinute.setVisibility(View.GONE)
                    holder.pulseAnimator.cancel()
                } else {
                    binding.ivLive.setVisibility(View.VISIBLE)
                    binding.tvLiveTime.setVisibility(View.GONE)
                    binding.ivMinute.setVisibility(View.GONE)
                    holder.pulseAnimator.start()
                }
            }
            holder.showLeague = true
            // The header shows for the first match. Later matches hide it when both league names
            // are non-empty and equal, or else when both league ids are non-zero and equal. The
            // comparison uses dataPosition - 1, so a banner between two matches of the same league
            // does not bring the header back.
            if (dataPosition <= 0) {
                holder.showLeague = true
            } else {
                val item1 = data!!.get(dataPosition) as HomeMatchState
                val item2 = data!!.get(dataPosition - 1) as HomeMatchState
                if (Strings.isNotEmpty(item1.leagueName) &&
                    Strings.isNotEmpty(item2.leagueName) &&
                    Strings.isEquals(item2.leagueName, item1.leagueName)
                ) {
                    holder.showLeague = false
                } else if (item1.leagueId != 0L && item2.leagueId != 0L && item2.leagueId == item1.leagueId) {
                    holder.showLeague = false
                }
            }
            binding.llyLeague.setVisibility(if (holder.showLeague) View.VISIBLE else View.GONE)
        } else if (_holder is EmptyViewHolder) {
            // A banner holder bound at a position that no banner claims is hidden rather than left
            // as an empty gap.
            val view: View = _holder.itemView
            var find = false
            for (entity in banners.list) {
                if (entity.index == position) {
                    find = true
                    break
                }
            }
            if (!find) view.setVisibility(View.GONE)
        }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched again in onCreateViewHolder.
         */
        private const val TYPE_ITEM_MATCH = 1
        private const val TYPE_ITEM_BANNER = 2
    }
}
