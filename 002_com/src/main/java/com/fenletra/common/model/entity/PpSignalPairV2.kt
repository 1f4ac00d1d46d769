/*
 * The signal servers of the user's region: the main list and the backup list.
 */
package com.fenletra.common.model.entity

data class PpSignalPairV2(val mainList: List<String>, val backupList: List<String>)
