// Stand-in for MVVMLin's NoViewModel (com.aleyn.mvvm): the view model of a screen that needs none.
package com.aleyn.mvvm.base

class NoViewModel : BaseViewModel()
