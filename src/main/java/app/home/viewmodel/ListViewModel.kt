/*
 * Declares a ViewModel subclass that adds no state or behavior.
 */
package app.home.viewmodel

import androidx.lifecycle.ViewModel

class ListViewModel : ViewModel(){
}
