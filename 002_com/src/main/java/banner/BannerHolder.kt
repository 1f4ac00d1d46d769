/*
 * The home list's banner slots: MatchAdapter places one empty slot at each entry's index among the match rows.
 * Its second shape carries a home dialog's pick to where it goes (kind 10: first holds the language dialog,
 * second the phone home; kind 11: first is the phone home, second the more-sports dialog).
 */
package banner

class BannerHolder() {
    val list = ArrayList<Entity>()
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null

    constructor(first: Any?, kind: Int, second: Any?) : this() {
        this.first = first
        this.second = second
    }

    class Entity(val index: Int)
}
