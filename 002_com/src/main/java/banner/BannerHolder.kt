/*
 * The home list's banner slots: MatchAdapter places one empty slot at each entry's index among the match rows.
 */
package banner

class BannerHolder {
    val list = ArrayList<Entity>()

    class Entity(val index: Int)
}
