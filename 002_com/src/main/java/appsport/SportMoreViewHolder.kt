/*
 * One row of the phone home's more-sports list (SelectionAdapter mode 3): a sport's icon, name and match count.
 */
package appsport

import androidx.recyclerview.widget.RecyclerView
import appdatabinding.SportMoreItemBinding

class SportMoreViewHolder(@JvmField val binding: SportMoreItemBinding) : RecyclerView.ViewHolder(binding.root)
