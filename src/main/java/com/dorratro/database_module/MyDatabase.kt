/*
 * Abstract Room database class that declares no DAO accessors of its own.
 */
package com.dorratro.database_module

import androidx.room.RoomDatabase

abstract class MyDatabase : RoomDatabase() {
}
