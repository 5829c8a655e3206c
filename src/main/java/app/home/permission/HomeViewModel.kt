package app.home.permission

import androidx.lifecycle.ViewModel

/**
 * App主页的数据模型
 */
class HomeViewModel : ViewModel() {

}
