/*
 * Lists the app's navigation targets, each with the label and icon resource its navigation item
 * shows.
 */
package de.galvefen.mpl1001remote

enum class AppDestinations(val label: String, val icon: Int)
{
    OPERATE("Operate", R.drawable.ic_operate),
    CHECK("Check", R.drawable.ic_check),
    SETTINGS("Settings", R.drawable.ic_settings),
}
