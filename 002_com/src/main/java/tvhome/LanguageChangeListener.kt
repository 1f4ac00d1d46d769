/*
 * Carries the TV language dialog's pick to where it goes: dialogHolder holds the open dialog, activity the
 * TV home screen (ItemClickListener kind 0 reads both).
 */
package tvhome

class LanguageChangeListener(@JvmField val dialogHolder: Any, @JvmField val activity: Any)
