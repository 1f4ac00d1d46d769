/*
 * A TV sport row's click state: the sport picked last, so that picking it again toggles the P2P switch
 * (ItemClickListener kind 2).
 */
package tvsport

import com.fenletra.common.proto.common.PBSportType

class SportMoreAdapterItem {
    @JvmField var selectedType: PBSportType? = null
}
