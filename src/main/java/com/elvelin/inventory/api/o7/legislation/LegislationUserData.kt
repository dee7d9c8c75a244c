package com.elvelin.inventory.api.o7.legislation

import java.util.Calendar

// Contextual data about the current user, to be passed to the ad framework
class LegislationUserData(val yearOfBirth: Int, val gender: String?) {
    /**
     * A year of zero or below means no year was entered, so age stays null. Example: year 2000 in
     * 2024 gives "24".
     */
    val age: String? = if (yearOfBirth > 0) {
        // if year of birth was entered but not age, calculate the age
        (Calendar.getInstance()[Calendar.YEAR] - yearOfBirth).toString()
    } else {
        null
    }
}
