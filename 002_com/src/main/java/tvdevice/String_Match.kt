/*
 * How a KnownTvDevices model entry is compared with Build.MODEL.
 */
package tvdevice

enum class String_Match { Default, Prefix, Contain, Regex }
