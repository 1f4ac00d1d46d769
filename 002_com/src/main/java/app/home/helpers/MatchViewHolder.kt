/*
 * Holds one match row's views and its bound HomeMatchState, and routes row and favorite taps to
 * the adapter's listener. The adapter sets matchState on every bind, so both handlers act on the
 * latest item. The adapter starts and cancels the pulse animator as rows are bound and detached.
 */
package app.home.helpers

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.home.select.ItemClickListener
import com.fenletra.common.R
import com.fenletra.common.model.state.HomeMatchState
import com.fenletra.common.proto.common.PBSportType
import com.fenletra.common.utils.image.GlideEngine
import databinding.MatchItemBinding

class MatchViewHolder(val adapter: MatchAdapter, val binding: MatchItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    @JvmField var matchState: HomeMatchState? = null
    @JvmField var showLeague:Boolean = true
    val pulseAnimator: ValueAnimator

    init {
        adapter.apply {
            // A tap on the favorite icon reaches the listener only for a non-favorite item; a null
            // state returns early. The index passed is the item's place in data, not the adapter
            // position that also counts banners.
            binding.ivFavorite.setOnClickListener(View.OnClickListener { v ->
                if ((matchState?.favorite ?: return@OnClickListener)) return@OnClickListener

                matchState?.let {
                    listener?.onFavoriteClick(it, data?.indexOf(it))
                }
            })
            // The home screens' rows toggle the favourite both ways (ItemClickListener kind 1 on TV, kind 5 on the
            // phone); the rebind shows it.
            val toggle = if (listener is com.fenletra.tv.ui.home.HomeActivity) 1 else if (listener is com.fenletra.app.ui.home.HomeActivity) 5 else null
            if (toggle != null) binding.ivFavorite.setOnClickListener { v ->
                ItemClickListener(this@MatchViewHolder, toggle, this).onClick(v)
                notifyItemChanged(bindingAdapterPosition)
            }
        }
        // 创建属性动画，控制透明度变化
        pulseAnimator = ValueAnimator.ofFloat(0.4f, 1.0f, 0.4f).apply {
            duration = 1000                  // 一次闪烁的时间
            repeatCount = ValueAnimator.INFINITE  // 无限循环
            addUpdateListener {
                binding.ivLive.alpha = it.animatedValue as Float  // 更新透明度
                binding.ivMinute.alpha = it.animatedValue as Float
            }
        }
        // A row tap before the first bind does nothing because matchState is still null.
        binding.root.setOnClickListener(View.OnClickListener {
            matchState?.let {
                adapter.listener?.onMatchClick(it)
            }
        })
    }

    companion object {
        /**
         * The background is cleared for non-tennis items because a recycled image view may still
         * carry the player background.
         */
        fun bindTeamLogo(type: PBSportType?, imageView: ImageView, url: String?) {
            if (type == PBSportType.ST_TENNIS) {
                GlideEngine.loadCircleImage(imageView.context, imageView, url)
                imageView.setBackgroundResource(R.drawable.shape_player_background)
            } else {
                GlideEngine.loadImage(imageView.context, imageView, url)
                imageView.background = null
            }
        }
    }
}
