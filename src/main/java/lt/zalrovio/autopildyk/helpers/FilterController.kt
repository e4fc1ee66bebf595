/*
 * Decides whether a charging station passes the user's map filters. Outlet-type and option flags
 * and outlet-state flags are loaded from SettingsController when initialize builds the single
 * instance, and getInstance then returns that instance. initialize must run first, because reading
 * the unset lateinit field throws. isValid walks the option flags, rejecting the station on the
 * exclusive options and recording whether any enabled outlet type matches. It then accepts the
 * station only if some outlet's status matches an enabled state. checkAll resets the flags in
 * memory only.
 */
package lt.zalrovio.autopildyk.helpers

import android.content.Context
import android.util.Log

import lt.zalrovio.autopildyk.R
import lt.zalrovio.autopildyk.api.models.Outlet
import lt.zalrovio.autopildyk.api.models.Station

class FilterController private constructor(context: Context) {

    //OPTIONS
    var options: MutableMap<Type, Boolean> = HashMap<Type, Boolean>().also {
        for (opt in Type.values()) {
            // Each flag is loaded with the enum constant's name as its key, together with that
            // constant's default.
            it[opt] = SettingsController.load(opt.name, opt.defaultValue, context)
        }
    }
    /**
     * The order of the constants matters. isValid compares ordinal plus one with Outlet.type, so
     * CCSCombo2 matches type 1 and TeslaUS matches type 8. Reordering the constants changes which
     * outlets match.
     */
    enum class Type(
        val nameStringId: Int,
        val imageRes: Int = R.drawable.filter_round,
        val defaultValue: Boolean = true,
        val showUpLine: Boolean = false,
        val topPadding: Boolean = false
    )  {
        CCSCombo2(R.string.css_combo_type, R.drawable.outlet_ccs),
        CHAdeMO(R.string.chademo, R.drawable.outlet_shademo),
        Type2cable(R.string.type_2_cable, R.drawable.outlet_type2cable),
        Type232A(R.string.type_2_32a, R.drawable.outlet_type2),
        Type1cable(R.string.type_1_cable, R.drawable.outlet_type1cable),
        Type132A(R.string.type_1_32a, R.drawable.outlet_type1),
        CCSCombo1(R.string.ccs_combo_1, R.drawable.outlet_ccs),
        TeslaUS(R.string.tesla_us, R.drawable.outlet_teslasuper),
        AutoPildykOnly(
            R.string.only_autopildyk,
            defaultValue = false,
            showUpLine = false,
            topPadding = true
        ),
        AvailableOnly(R.string.only_available, defaultValue = false, showUpLine = true),
        DCChargersOnly(R.string.only_dc_charges, defaultValue = false, showUpLine = true)
    }

    //STATES
    enum class State(val nameStringId: Int,  val defaultValue: Boolean = true){
        /**
         * Ordinals 0 to 3 are compared directly with Outlet.status in isValid, so reordering the
         * constants changes which status each state matches.
         */
        Free(R.string.state_free),
        Busy(R.string.state_busy),
        Charging(R.string.state_charging),
        Broken(R.string.state_broken);

        companion object {
            /**
             * This list leaves out Charging, while State.values() still returns all four states.
             */
            val values: Array<State>
                get() = arrayOf(Free, Busy, Broken)
        }
    }

    /**
     * Charging is loaded too, but isValid reads only the Busy flag for charging outlets.
     */
    var states: MutableMap<State, Boolean> = HashMap<State, Boolean>().also {
        for (opt in State.values()) {
            it[opt] = SettingsController.load(opt.name, opt.defaultValue, context)
        }
    }


    fun isValid(station: Station): Boolean {

        // Becomes true once any enabled outlet type matches one of the station's outlets, and
        // stays true after that.
        var containOutlet = false

        // The options are visited in HashMap order. Each exclusive option rejects the station on
        // its own, so the order does not change the result.
        for (opt in options) {
            Log.d(TAG, "checkingOption: $opt")
            // Disabled flags are skipped. With every outlet type off, containOutlet stays false
            // and the station is rejected.
            if (!opt.value) continue
            when (opt.key){
                Type.AutoPildykOnly    ->{
                    // Only a station whose name is "autopildyk", ignoring case, passes.
                    val filter = station.name.equals("autopildyk", ignoreCase = true)
                    Log.d(TAG, "autopildykOnly : ${station.name} == autopildyk ?? $filter")
                    if (!filter) {
                        Log.d(TAG, "#1 valid false ")
                        return false
                    }
                }
                Type.DCChargersOnly    ->{
                    // The list holds the ordinals 0, 7, 1 and 6.
                    val dcTypes = listOf(
                            Type.CCSCombo2.ordinal,
                            Type.TeslaUS.ordinal,
                            Type.CHAdeMO.ordinal,
                            Type.CCSCombo1.ordinal
                    )
                    val outlets: List<Outlet>? = station.outlets
                    // A station with null outlets passes this check but is rejected later, because
                    // containOutlet cannot become true for it.
                    if (outlets != null) {
                        // The first outlet decides whether the station counts as a DC charger
                        val firstOutlet = outlets.firstOrNull()
                        // Subtracting 1 turns the outlet type back into a Type ordinal. A DC
                        // station goes on to the remaining checks.
                        if (firstOutlet == null || !dcTypes.contains(firstOutlet.type - 1)) {
                            Log.d(TAG, "#3 valid false ")
                            return false
                        }
                    }
                }
                Type.AvailableOnly     ->{
                    if (!station.isAvailable) {
                        Log.d(TAG, "#2 valid false ")
                        return false
                    }
                }
                else ->{
                    // For example, with Type232A enabled (ordinal 3), an outlet of type 4 sets
                    // containOutlet.
                    for (outlet in station.outlets ?: emptyList()){
                        if (outlet.type == opt.key.ordinal + 1 || containOutlet){
                            containOutlet = true
                        }
                    }
                }
            }
        }
        // This point is reached only if no exclusive option rejected the station. The station
        // still needs at least one enabled outlet type among its outlets.
        if (!containOutlet) {
            Log.d(TAG, "#4 valid false ")
            return false
        }
        // Accepts the station at the first outlet whose status equals the ordinal of an enabled
        // Free, Busy or Broken state. For example, status 1 passes when Busy is on.
        for (outlet in station.outlets ?: emptyList()){
            for (v in states){
                when (v.key){
                    State.Free,
                    State.Busy,
                    State.Broken    ->{
                        Log.d(TAG, "stateValue[${v.key}] = ${v.value}")
                        if (v.value && v.key.ordinal == outlet.status)
                            return true

                    }
                    State.Charging    ->{
                        // A charging outlet (status 2) passes whenever Busy is enabled, and the
                        // Charging flag itself is never read.
                        if ((states[State.Busy] == true) && (State.Charging.ordinal == outlet.status))
                            return true
                    }
                }
            }
        }

        Log.d(TAG, "#5 valid true ")
        return false
    }


    /**
     * Turns every state and every outlet type on and the three exclusive options off, which
     * matches the enum defaults.
     */
    fun checkAll(){
        states.entries.forEach { s -> s.setValue(true) }
        options.entries.forEach { s -> if (s.key in listOf(Type.AutoPildykOnly, Type.DCChargersOnly, Type.AvailableOnly)){s.setValue(false)} else{s.setValue(true)}}
    }
    companion object{
        /**
         * Set only by initialize. Reading it through getInstance before that throws.
         */
        private lateinit var filterControllerInstance: FilterController

        fun getInstance() = filterControllerInstance

        fun initialize(context: Context){
            // Calling this again replaces the instance and reloads the flags from settings,
            // dropping any in-memory changes made to the old instance.
            filterControllerInstance = FilterController(context)
        }
    }
}
