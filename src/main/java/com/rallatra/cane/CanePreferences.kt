/*
 * Keeps the app's settings and lists of storm ids in one private SharedPreferences file, through
 * typed getters and setters keyed by the string constants below. Every setter goes through a
 * private put overload, which writes with one shared editor and commits synchronously. Every
 * getter reads with a fixed default: false, 0 or an empty string. Lists of ids are stored as one
 * string joined by arraySeparator, read back with split, and rebuilt by the list setters, which
 * drop empty entries. Adding, removing or clearing selected ids, and adding or removing active
 * ids, also sets the manager and dictionary refresh flags for other code to read.
 */
package com.rallatra.cane

import android.content.Context
import android.content.SharedPreferences
import com.rallatra.cane.util.Constants
import org.json.JSONObject
import java.util.Locale

/**
 * Key names in the preferences file; changing a value orphans whatever was stored under the old
 * key.
 */
const val prefVersionId = "PREF_VERSION_ID"
const val appRunCount = "CANE_APP_RUN_COUNT"
const val instanceId = "INSTANCE_ID"
const val hasGrantedGPSPermissions = "HAS_GPS_PERMISSIONS"
const val mapPropertiesNeedsRefresh = "MAP_PROPERTIES_REFRESH"
const val managerNeedsRefresh = "MANAGER_NEEDS_REFRESH"
const val dictionaryNeedsRefresh = "DICTIONARY_NEEDS_REFRESH"
const val forceBoundsFocus = "FORCE_BOUNDS_FOCUS"
const val selectedStormIds = "SELECTED_STORM_IDS"
const val activeIds = "ACTIVE_IDS"

/**
 * The unit strings are stored as they are; getPrefUnitsIndex compares against these exact values.
 */
const val prefUnits = "PREF_UNITS"
const val prefUnitMiles = "Miles"
const val prefUnitKilometers = "Kilometers"
const val prefUnitKnots = "Knots"

const val prefShowFullTitle = "SHOW_FULL_TITLE"
const val prefShowActiveStorms = "SHOW_ACTIVE_STORMS"
const val prefShowInvests = "SHOW_INVESTS"
const val prefShowSelectedStorms = "SHOW_SELECTED_STORMS"
const val prefHighlightedStormId = "HIGHLIGHTED_STORM"
const val userLat = "USER_LAT"
const val userLng = "USER_LNG"
const val userUUID = "USER_UUID"
const val prefAllowsNotifications = "ALLOWS_NOTIFICATIONS"
const val prefShowUserLocation = "SHOW_USER_LOCATION"
const val prefShareGenericId = "SHARE_GENERIC_ID"
const val prefHybridMap = "SHOW_HYBRID_MAP"

const val prefShowIntro = "CANE_SHOW_INTRO"
const val prefIntroShowKatrina = "INTRO_SHOW_KATRINA"
const val prefIntroShowAndrew = "INTRO_SHOW_ANDREW"
const val prefIntroShowDetails = "INTRO_SHOW_DETAILS"

/**
 * Joins id lists into one stored string. An id that contains this character would be split into
 * two entries on read.
 */
const val arraySeparator = "|"

class CanePreferences {
  val context : Context

  private val pref : SharedPreferences
  /**
   * Created once and reused by every put. Each put commits at once, so no batching spans calls.
   */
  private val editor : SharedPreferences.Editor

  constructor(context: Context) {
    this.context = context
    pref = context.getSharedPreferences("CANE_PREFERENCES", Context.MODE_PRIVATE)
    editor = pref.edit()
  }

  fun setVersionId(value: String) {
    put(prefVersionId, value)
  }

  fun getVersionId(): String = getString(prefVersionId)

  fun setAppRunCount(value: Int) {
    put(appRunCount, value)
  }

  fun getAppRunCount(): Int = getInt(appRunCount)

  /**
   * Reads then writes. An unset count reads as 0, so the first call stores 1.
   */
  fun incrementAppRunCount() {
    val newCount = getAppRunCount() + 1
    put(appRunCount, newCount)
  }

  fun instanceId(): String = getString(instanceId)

  fun setInstanceId(value: String) {
    put(instanceId, value)
  }

  fun hasGrantedGPSPermissions(): Boolean = getBoolean(hasGrantedGPSPermissions)

  fun setHasGrantedGPSPermissions(value: Boolean) {
    put(hasGrantedGPSPermissions, value)
  }

  fun setManagerNeedsRefresh(value: Boolean) {
    put(managerNeedsRefresh, value)
  }

  fun getManagerNeedsRefresh(): Boolean = getBoolean(managerNeedsRefresh)

  fun setDictionaryNeedsRefresh(value: Boolean) {
    put(dictionaryNeedsRefresh, value)
  }

  fun getDictionaryNeedsRefresh(): Boolean = getBoolean(dictionaryNeedsRefresh)

  fun setMapPropertiesNeedsRefresh(value: Boolean) {
    put(mapPropertiesNeedsRefresh, value)
  }

  fun getMapPropertiesNeedsRefresh(): Boolean = getBoolean(mapPropertiesNeedsRefresh)

  fun setForceBoundsFocus(value: Boolean) {
    put(forceBoundsFocus, value)
  }

  fun forceBoundsFocus(): Boolean = getBoolean(forceBoundsFocus)

  fun setShowIntro(value: Boolean) {
    put(prefShowIntro, value)
  }

  fun showIntro() : Boolean = getBoolean(prefShowIntro)

  fun setIntroShowKatrina(value: Boolean) {
    put(prefIntroShowKatrina, value)
  }

  fun getIntroShowKatrina(): Boolean = getBoolean(prefIntroShowKatrina)

  fun setIntroShowAndrew(value: Boolean) {
    put(prefIntroShowAndrew, value)
  }

  fun getIntroShowAndrew(): Boolean = getBoolean(prefIntroShowAndrew)

  fun setIntroShowDetails(value: Boolean) {
    put(prefIntroShowDetails, value)
  }

  fun getIntroShowDetails(): Boolean = getBoolean(prefIntroShowDetails)

  fun setShowFullTitle(value: Boolean) {
    put(prefShowFullTitle, value)
  }

  fun showFullTitle(): Boolean = getBoolean(prefShowFullTitle)

  fun setShowActiveStorms(value: Boolean) {
    put(prefShowActiveStorms, value)
  }

  fun showActiveStorms(): Boolean = getBoolean(prefShowActiveStorms)

  fun setShowInvestigations(value: Boolean) {
    put(prefShowInvests, value)
  }

  fun showInvestigations(): Boolean = getBoolean(prefShowInvests)

  fun setShowSelectedStorms(value: Boolean) {
    put(prefShowSelectedStorms, value)
  }

  fun showSelectedStorms(): Boolean = getBoolean(prefShowSelectedStorms)

  fun setHighlightedStormId(value: String) {
    put(prefHighlightedStormId, value)
  }

  fun highlightedStormId(): String = getString(prefHighlightedStormId)

  fun setUserLat(value: Double) {
    put(userLat, value)
  }

  fun userLat(): Double = getDouble(userLat)

  fun setUserLng(value: Double) {
    put(userLng, value)
  }

  fun userLng(): Double = getDouble(userLng)

  fun setUserUUID(value: String) {
    put(userUUID, value)
  }

  fun userUUID(): String = getString(userUUID)

  fun setPrefUnits(value: String) {
    put(prefUnits, value)
  }

  fun getPrefUnits(): String = getString(prefUnits)

  /**
   * Maps a picker index to a unit string. Any index other than 0, 1 or 2 falls back to miles; for
   * example, 5 stores "Miles".
   */
  fun setPrefUnitsIndex(value: Int) {
    when (value) {
      0 -> setPrefUnits(prefUnitMiles)
      1 -> setPrefUnits(prefUnitKilometers)
      2 -> setPrefUnits(prefUnitKnots)
      else -> setPrefUnits(prefUnitMiles)
    }
  }

  /**
   * The reverse mapping. Both an unset value ("") and "Miles" give 0.
   */
  fun getPrefUnitsIndex(): Int {
    var index = 0
    if (getPrefUnits() == prefUnitKilometers) { index = 1 }
    else if (getPrefUnits() == prefUnitKnots) { index = 2}

    return index
  }

  fun setAllowsNotifications(value: Boolean) {
    put(prefAllowsNotifications, value)
  }

  fun allowsNotifications(): Boolean = getBoolean(prefAllowsNotifications)

  fun setShowUserLocation(value: Boolean) {
    put(prefShowUserLocation, value)
  }

  fun showUserLocation(): Boolean = getBoolean(prefShowUserLocation)

  fun setShareGenericId(value: Boolean) {
    put(prefShareGenericId, value)
  }

  fun shareGenericId(): Boolean = getBoolean(prefShareGenericId)

  fun setShowHybridMap(value: Boolean) {
    put(prefHybridMap, value)
  }

  fun showHybridMap(): Boolean = getBoolean(prefHybridMap)

  fun setSelectedStormIds(value: String) {
    put(selectedStormIds, value)
  }

  /**
   * Unlike clearActiveIds, this also sets both refresh flags.
   */
  fun clearSelectedStormIds() {
    put(selectedStormIds, "")
    setManagerNeedsRefresh(true)
    setDictionaryNeedsRefresh(true)
  }

  fun selectedStormIds(): String = getString(selectedStormIds)

  /**
   * When nothing is stored, split returns a one-element list holding an empty string, not an empty
   * list. The list setters later drop that empty entry.
   */
  fun getSelectedStormIdList(): List<String> {
    var stormArray = emptyList<String>()
    val prefString = getString(selectedStormIds)
    prefString?.let {
      stormArray = prefString.split(arraySeparator)
    }

    return stormArray
  }

  /**
   * Skips empty strings and joins the rest with the separator; for example, ["A", "", "B"] is
   * stored as "A|B".
   */
  fun setSelectedStormIdsFromList(stormList: List<String>) {
    var prefString = ""
    for (stormString in stormList) {
      if (stormString != "") {
        if (prefString == "") {
          prefString = stormString
        }
        else {
          prefString += arraySeparator.plus(stormString)
        }
      }
    }
    put(selectedStormIds, prefString)
  }

  /**
   * A case-insensitive substring test on the whole joined string, not a comparison against each
   * entry.
   */
  fun isStormSelected(stormId: String): Boolean =
    selectedStormIds().uppercase(Locale.ROOT).contains(stormId.uppercase(Locale.ROOT))

  fun clearActiveIds() {
    put(activeIds, "")
  }

  fun setActiveIds(value: String) {
    put(activeIds, value)
  }

  fun activeIds(): String = getString(activeIds)

  fun getActiveIds(): List<String> {
    var stormArray = emptyList<String>()
    val prefString = getString(activeIds)
    prefString?.let {
      stormArray = prefString.split(arraySeparator)
    }

    return stormArray
  }

  /**
   * Overload of the String version above. It joins and filters the list the same way
   * setSelectedStormIdsFromList does before storing.
   */
  fun setActiveIds(stormList: List<String>) {
    var prefString = ""
    for (stormString in stormList) {
      if (stormString != "") {
        if (prefString == "") {
          prefString = stormString
        }
        else {
          prefString += arraySeparator.plus(stormString)
        }
      }
    }
    put(activeIds, prefString)
  }

  private fun put(key: String, value: Long) {
    editor.putLong(key, value)
    editor.commit()
  }

  private fun put(key: String, value: Int) {
    editor.putInt(key, value)
    editor.commit()
  }

  /**
   * Stored as a float, so a double comes back with only float precision. getDouble reads it with
   * getFloat to match.
   */
  private fun put(key: String, value: Double) {
    editor.putFloat(key, value.toFloat())
    editor.commit()
  }

  private fun put(key: String, value: String) {
    editor.putString(key, value)
    editor.commit()
  }

  private fun put(key: String, value: Boolean) {
    editor.putBoolean(key, value)
    editor.commit()
  }

  private fun getBoolean(key: String): Boolean {
    return pref.getBoolean(key, false)
  }

  private fun getLong(key: String): Long {
    return pref.getLong(key, 0)
  }

  private fun getInt(key: String): Int {
    return pref.getInt(key, 0)
  }

  private fun getDouble(key: String): Double {
    return pref.getFloat(key, 0F).toDouble()
  }

  /**
   * The default is a non-null empty string, so the !! only matters when the stored value itself is
   * null.
   */
  private fun getString(key: String): String {
    return pref.getString(key, "")!!
  }

  /**
   * Exact, case-sensitive duplicate check. If the id is already present, nothing is written and no
   * flag is set.
   */
  fun addStormId(newStormId: String) {
    Constants.debug(Constants.debug_functions, "Func", "addStormId:$newStormId")
    var shouldAdd = true
    for (stormString in getSelectedStormIdList()) {
      if (stormString == newStormId) { shouldAdd = false }
    }
    if (shouldAdd) {
      // Builds on the freshly read list. With an empty store that list is [""], so adding "X"
      // gives ["", "X"], which is stored as "X".
      val addedList = getSelectedStormIdList().toMutableList()
      addedList.add(newStormId)

      setSelectedStormIdsFromList(addedList)
      setManagerNeedsRefresh(true)
      setDictionaryNeedsRefresh(true)
    }
  }

  /**
   * Removes every entry equal to the id. It writes back and sets the refresh flags only when at
   * least one entry matched.
   */
  fun removeStormId(stormId: String) {
    var gotIt = false
    val updatedList: MutableList<String> = mutableListOf()
    for (stormString in getSelectedStormIdList()) {
      if (stormString == stormId) { gotIt = true}
      else {
        updatedList.add(stormString)
      }
    }
    if (gotIt) {
      setSelectedStormIdsFromList(updatedList)
      setManagerNeedsRefresh(true)
      setDictionaryNeedsRefresh(true)
    }
  }

  /**
   * Same flow as addStormId, but against the active-id list.
   */
  fun addActiveId(newActiveId: String) {
    Constants.debug(Constants.debug_functions, "Func", "addActiveId:$newActiveId")
    var shouldAdd = true
    for (stormString in getActiveIds()) {
      if (stormString == newActiveId) { shouldAdd = false }
    }
    if (shouldAdd) {
      val addedList = getActiveIds().toMutableList()
      addedList.add(newActiveId)

      setActiveIds(addedList)
      setManagerNeedsRefresh(true)
      setDictionaryNeedsRefresh(true)
    }
  }

  /**
   * Same flow as removeStormId, but against the active-id list.
   */
  fun removeActiveId(activeId: String) {
    var gotIt = false
    val updatedList: MutableList<String> = mutableListOf()
    for (stormString in getActiveIds()) {
      if (stormString == activeId) { gotIt = true}
      else {
        updatedList.add(stormString)
      }
    }
    if (gotIt) {
      setActiveIds(updatedList)
      setManagerNeedsRefresh(true)
      setDictionaryNeedsRefresh(true)
    }
  }

  /**
   * True as soon as any object's stormID is not selected according to isStormSelected's substring
   * test. An empty input list gives false.
   */
  fun canAddStormFromList(listJSON: List<JSONObject>): Boolean {
    var canAddStorm = false
    for (stormObj in listJSON) {
      stormObj.optString("stormID")?.let { stormID ->
        if (!isStormSelected(stormID)) {
          canAddStorm = true
        }
      }
    }
    return canAddStorm
  }

  /**
   * The mirror of canAddStormFromList: true when any object's stormID is selected, and false for
   * an empty list.
   */
  fun canRemoveStormFromList(listJSON: List<JSONObject>): Boolean {
    var canRemoveStorm = false
    for (stormObj in listJSON) {
      stormObj.optString("stormID")?.let { stormID ->
        if (isStormSelected(stormID)) {
          canRemoveStorm = true
        }
      }
    }
    return canRemoveStorm
  }

  /**
   * A stored position of exactly (0.0, 0.0) counts as no location, because that is what getDouble
   * returns for unset keys. The display preference and the stored permission flag must both be
   * true as well.
   */
  fun userLocationEnabled(): Boolean {
    return showUserLocation() && !(userLat() == 0.0 && userLng() == 0.0)
        && hasGrantedGPSPermissions()
  }
}
